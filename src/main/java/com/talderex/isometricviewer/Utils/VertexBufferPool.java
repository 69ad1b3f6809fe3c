/*
 * A pooled scratch buffer in direct memory, sized for the largest 2D or 3D vertex page. It is
 * paired with a map from grid position to the spot where that grid's vertices sit in the buffer.
 * reset zeroes the memory, rewinds both views and empties the map for reuse. Only dispose frees
 * the memory, and it must be called separately.
 */
package com.talderex.isometricviewer.Utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.PagedVertexBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class VertexBufferPool implements Pool.Poolable {
  // positions in vertex buffer where different grids are located (for upload)
  // key is not changing
  private final HashMap<GridPoint, GridPoint> map = new HashMap<>();

  /**
   * This capacity is in bytes, while positions set on the float view are in floats.
   */
  private final int capacity;
  private final ByteBuffer byteBuffer;
  private final FloatBuffer floatBuffer;

  public VertexBufferPool(int dimension) {
    int size;
    // The size in floats is the page's maximum vertex count times the floats per vertex; any other
    // dimension value throws.
    if (dimension == ChunksRenderer.THREE_DIMENSIONAL) {
      size = PagedVertexBuffer.maxVertices * PagedVertexBuffer.FLOATS_PER_VERTEX_3D;
    } else if (dimension == ChunksRenderer.TWO_DIMENSIONAL) {
      size = PagedVertexBuffer.maxVertices * PagedVertexBuffer.FLOATS_PER_VERTEX_2D;
    } else {
      throw new GdxRuntimeException("Wrong dimension!");
    }
    // Four bytes per float.
    capacity = 4 * size;
    // Unsafe buffers are not freed by garbage collection, hence dispose.
    byteBuffer = BufferUtils.newUnsafeByteBuffer(capacity);
    // The float view shares memory with the byte buffer but keeps its own position, which is why
    // reset rewinds both.
    floatBuffer = byteBuffer.asFloatBuffer();
  }

  public void dispose() {
    try {
      BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
    } catch (IllegalArgumentException e) {
      Gdx.app.error("tester", "dispose tempBuf: " + e.getMessage());
    }
  }

  public void setMappedY(GridPoint point, int y) {
    // This throws NullPointerException if the point has no mapping; lookups with GridPoint.of work
    // because keys compare by value.
    map.get(point).setY(y);
  }

  public HashMap<GridPoint, GridPoint> getMap() {
    return map;
  }

  public FloatBuffer getFloatBuffer() {
    return floatBuffer;
  }

  public void setBufferPosition(int pos) {
    ((Buffer) floatBuffer).position(pos);
  }

  public void putMapping(GridPoint pos, int start) {
    // The key is copied so a shared GridPoint.of instance can be passed in. Both fields start at
    // start, and setMappedY later replaces y.
    map.put(new GridPoint(pos.x, pos.y), new GridPoint(start, start));
  }

  @Override
  public void reset() {
    if (byteBuffer != null) {
      // This zeroes all capacity bytes, which also clears the float view's contents.
      BufferUtils.clear(byteBuffer, capacity);
      ((Buffer) byteBuffer).position(0);
    }
    if (floatBuffer != null)
      ((Buffer) floatBuffer).position(0);
    map.clear();
  }
}
