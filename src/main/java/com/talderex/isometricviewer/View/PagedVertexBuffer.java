/*
 * Shares one fixed-size OpenGL array buffer and its CPU-side float copy among owners keyed by
 * GridPoint. copyIntoRange writes floats at a cursor and records each written span under its key;
 * when the current region is used up it moves to the lowest freed span, and releaseRange returns a
 * key's spans to that free list, merging touching ones. Writes mark the buffer dirty, and the next
 * bind uploads the whole copy before pointing the position, texture and shade attributes at it.
 * numVertices follows the highest span end.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.VertexData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talderex.isometricviewer.Utils.GridPoint;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Wraps a buffer for use with OpenGL ES 2.0
 */
public class PagedVertexBuffer implements VertexData {

    /**
     * Read only when a buffer is constructed, so enableLargeBuffers affects buffers built
     * afterwards, not existing ones.
     */
    public static int maxVertices = 64800;

    private static final int POSITION_SIZE_2D = 2;
    private static final int POSITION_SIZE_3D = 3;
    // floats per vertex: 3 position + 2 texture coordinates + 1 shade
    public static final int FLOATS_PER_VERTEX_3D = 6;
    private static final int TEXCOORD_SIZE = 2;
    // floats per vertex: 2 position + 2 texture coordinates + 1 shade
    public static final int FLOATS_PER_VERTEX_2D = 5;
    public int numVertices = maxVertices;
    /**
     * Size of one page in floats.
     */
    private int pageFloatCount;
    private int floatsPerVertex;
    /**
     * Spans written for each key, as GridPoints whose x is the first float and y the end float,
     * exclusive; one key owns several spans when a write is split.
     */
    private final HashMap<GridPoint, Array<GridPoint>> allocations = new HashMap<GridPoint, Array<GridPoint>>();
    private final ArrayList<GridPoint> freeRanges = new ArrayList<GridPoint>();
    private final ArrayList<GridPoint> removedRanges = new ArrayList<GridPoint>();
    private int position = 0;
    private int limit = 0;
    private VertexAttributes attributes;
    private FloatBuffer floatBuffer;
    private ByteBuffer byteBuffer;
    /**
     * Set by writes and by getBuffer; the next bind uploads the whole buffer and clears it.
     */
    private boolean dirty = false;
    private int bufferHandle;
    private boolean bound = false;
    private int usage;
    private int byteCapacity;

    @Override
    public void bind(ShaderProgram shader) {
        bind(shader, null);
    }

    @Override
    public void unbind(ShaderProgram shader) {
        unbind(shader, null);
    }

    /**
     * Binds the buffer, uploads it when dirty, then enables each attribute the shader has,
     * skipping negative locations. A 3D vertex is 24 bytes with position at offset 0, texture
     * coordinates at 12 and shade at 20; a 2D vertex is 20 bytes with offsets 0, 8 and 16.
     */
    @Override
    public void bind(ShaderProgram shader, int[] locations) {
        final GL20 gl = Gdx.gl20;
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, bufferHandle);

        if (dirty) {
            gl.glBufferData(GL20.GL_ARRAY_BUFFER, byteCapacity, byteBuffer, usage);
            dirty = false;
        }

        final int numAttributes = attributes.size();
        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                final VertexAttribute attribute = attributes.get(i);
                final int location = shader.getAttributeLocation(attribute.alias);
                if (location < 0) {
                    continue;
                }
                shader.enableVertexAttribute(location);
                shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized,
                        attributes.vertexSize, attribute.offset);
            }
        } else {
            for (int i = 0; i < numAttributes; i++) {
                final VertexAttribute attribute = attributes.get(i);
                final int location = locations[i];
                if (location < 0) {
                    continue;
                }
                shader.enableVertexAttribute(location);

                shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized,
                        attributes.vertexSize, attribute.offset);
            }
        }
        bound = true;
    }

    @Override
    public void unbind(ShaderProgram shader, int[] locations) {
        final GL20 gl = Gdx.gl20;
        final int numAttributes = attributes.size();
        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                shader.disableVertexAttribute(attributes.get(i).alias);
            }
        } else {
            for (int i = 0; i < numAttributes; i++) {
                final int location = locations[i];
                if (location < 0) {
                    continue;
                }
                shader.disableVertexAttribute(location);
            }
        }
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        bound = false;
    }

    /**
     * dim must be one of the two ChunksRenderer dimension constants, otherwise it throws; it calls
     * GL, so a current GL context is needed.
     */
    public PagedVertexBuffer(int dim) {
        switch (dim) {
            case ChunksRenderer.TWO_DIMENSIONAL:
                attributes = new VertexAttributes(
                        new VertexAttribute(VertexAttributes.Usage.Position, POSITION_SIZE_2D, ShaderProgram.POSITION_ATTRIBUTE),
                        new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, TEXCOORD_SIZE, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                        new VertexAttribute(VertexAttributes.Usage.Normal, 1, "a_shade"));

                pageFloatCount = maxVertices * FLOATS_PER_VERTEX_2D;
                floatsPerVertex = FLOATS_PER_VERTEX_2D;
                break;
            case ChunksRenderer.THREE_DIMENSIONAL:
                attributes = new VertexAttributes(
                        new VertexAttribute(VertexAttributes.Usage.Position, POSITION_SIZE_3D, ShaderProgram.POSITION_ATTRIBUTE),
                        new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, TEXCOORD_SIZE, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                        new VertexAttribute(VertexAttributes.Usage.Normal, 1, "a_shade"));

                // With the default maxVertices a 3D page is 64800 × 6 = 388800 floats, or 1555200
                // bytes.
                pageFloatCount = maxVertices * FLOATS_PER_VERTEX_3D;
                floatsPerVertex = FLOATS_PER_VERTEX_3D;
                break;
            default:
                throw new GdxRuntimeException("Wrong dimension!");
        }

        limit = pageFloatCount;
        byteCapacity = limit * 4;
        bufferHandle = Gdx.gl20.glGenBuffer();
        byteBuffer = BufferUtils.newUnsafeByteBuffer(byteCapacity);
        floatBuffer = byteBuffer.asFloatBuffer();

        setUsage(GL20.GL_STATIC_DRAW);
    }

    /**
     * Takes the largest span end over all keys and converts floats to vertices, e.g. spans ending
     * at 600 and 1200 floats in 3D give 1200 / 6 = 200.
     */
    private void updateNumVertices() {
        int highestPoint = 0;
        for (Array<GridPoint> array : allocations.values())
            for (GridPoint p : array) {
                if (p.y > highestPoint) {
                    highestPoint = p.y;
                }
            }
        this.numVertices = highestPoint / floatsPerVertex;
    }

    public static void enableLargeBuffers() {
        maxVertices = 259200;
    }

    /**
     * Copies up to length floats from buffer's current position under key p and returns the number
     * copied; when the region is full and no span is free it copies nothing and returns length
     * unchanged.
     */
    public int copyIntoRange(GridPoint p, FloatBuffer buffer, int length) {
        if (position >= limit) {
            if (freeRanges.isEmpty()) {
                return length;
            }
            GridPoint range = freeRanges.get(0);
            freeRanges.remove(0);
            position = range.x;
            limit = range.y;
            // BufferUtils.copy leaves the destination limit at the end of the last write, so the
            // limit is restored before the cursor jumps to a span that may start past it.
            floatBuffer.limit(pageFloatCount);
        }
        if (!allocations.containsKey(p)) {
            allocations.put(new GridPoint(p.x, p.y), new Array<GridPoint>());
        }
        floatBuffer.position(position);
        // Truncates to the room left, e.g. position 388000, limit 388800 and length 1200 copy 800
        // floats; the other 400 need another call, which then moves to a freed span.
        if (position + length >= limit) {
            length = limit - position;
        }
        allocations.get(p).add(new GridPoint(position, position + length));
        position += length;
        // copy leaves buffer's position unchanged, so a source split across calls must be advanced
        // between them.
        BufferUtils.copy(buffer, floatBuffer, length);
        dirty = true;
        updateNumVertices();
        return length;
    }

    protected int getUsage() {
        return usage;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Deletes the GL buffer, frees the native memory and drops all spans; BufferUtils throws
     * IllegalArgumentException for memory already freed, which is ignored here.
     */
    @Override
    public void dispose() {
        GL20 gl = Gdx.gl20;
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        gl.glDeleteBuffer(bufferHandle);
        bufferHandle = 0;
        try {
            BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
        } catch (IllegalArgumentException e) {
        }
        allocations.clear();
        freeRanges.clear();
        removedRanges.clear();
    }

    public boolean hasFreeSpace() {
        return position < limit || !freeRanges.isEmpty();
    }

    public boolean containsRange(GridPoint p) {
        return allocations.containsKey(p);
    }

    /**
     * p must own spans, since an unknown key makes allocations.get return null. Freed floats keep
     * their contents until copyIntoRange reuses them.
     */
    public void releaseRange(GridPoint p) {
        for (GridPoint t : allocations.get(p)) {
            freeRanges.add(t);
        }
        Collections.sort(freeRanges, new Comparator<GridPoint>() {
            @Override
            public int compare(GridPoint o1, GridPoint o2) {
                return o1.x < o2.x ? -1 : 1;
            }
        });
        // merge adjacent free ranges
        for (GridPoint range : freeRanges) {
            for (GridPoint next : freeRanges) {
                // A span ending where another starts is widened to cover both, e.g. [0,600) and
                // [600,1200) become [0,1200); absorbed spans are removed after the loops rather
                // than during iteration.
                if (range.y == next.x) {
                    range.setY(next.y);
                    removedRanges.add(next);
                }
            }
        }
        freeRanges.removeAll(removedRanges);
        removedRanges.clear();
        allocations.remove(p);
    }

    @Override
    public void setVertices(float[] vertices, int offset, int count) {
    }

    @Override
    public void updateVertices(int targetOffset, float[] vertices, int sourceOffset, int count) {
    }

    @Override
    public VertexAttributes getAttributes() {
        return attributes;
    }

    /**
     * Callers may write through the returned buffer, so the next bind must upload it.
     */
    @Override
    public FloatBuffer getBuffer() {
        dirty = true;
        return floatBuffer;
    }

    /**
     * E.g. a 3D buffer built before enableLargeBuffers still reports 388800 / 6 = 64800.
     */
    @Override
    public int getNumMaxVertices() {
        // From this buffer's own page, as maxVertices may have changed since it was built.
        return pageFloatCount / floatsPerVertex;
    }

    @Override
    public int getNumVertices() {
        return numVertices;
    }

    public int getRangeCount() {
        return allocations.size();
    }

    /**
     * Takes a new GL buffer name and marks the buffer dirty, so the next bind refills it from the
     * CPU copy, as is needed after the GL context is lost.
     */
    @Override
    public void invalidate() {
        bufferHandle = Gdx.gl20.glGenBuffer();
        dirty = true;
    }

    protected void setUsage(int value) {
        if (bound) {
            throw new GdxRuntimeException("Cannot change usage while VBO is bound");
        }
        usage = value;
    }


}
