/*
 * Builds and draws chunk geometry written by native code. addChunkToRender has native code write a
 * chunk's vertices into the current pooled temp buffer and records the chunk's start and end
 * vertex positions there. getFloatBuffer returns that buffer and starts a new one once the native
 * position reaches vertexLimit. createMeshesFromTempBuffers posts a task to the GL thread that
 * copies each chunk's range into PagedVertexBuffers with free space and clears the temp buffers,
 * while the calling thread waits on the shared lock. render draws every PagedVertexBuffer, and
 * removeChunkFromRendering releases a chunk's ranges and drops meshes left empty.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Pool;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.GridPoint;
import com.talderex.isometricviewer.Utils.NativeObject;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.Utils.VertexBufferPool;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class ChunksRenderer extends NativeObject {
    /**
     * Filled in by isAnisotropySupported; stays at the defaults until a GL context exists.
     */
    private static float maxAnisotropySupported = 1f;
    /**
     * Cached by isAnisotropySupported so the extension query runs once.
     */
    private static boolean anisotropySupported;
    private static boolean checkComplete;
    /**
     * Buffer native code writes into; null between batches, set by startBuildingChunk or
     * getFloatBuffer.
     */
    private VertexBufferPool currentTempBuffer;
    /**
     * Reuses temp buffers across batches; newObject also records each one in allTempBuffers so
     * dispose can free them all.
     */
    private Pool<VertexBufferPool> tempBuffersPool;
    /**
     * Buffers filled since the last clear, in fill order; the copy task walks these.
     */
    private Array<VertexBufferPool> tempBuffersToRender;
    private Array<VertexBufferPool> allTempBuffers;
    /**
     * GPU meshes drawn by render; one mesh can hold ranges of several chunks.
     */
    private Array<PagedVertexBuffer> vboMeshes;
    private FutureTask<Boolean> task;
    private Texture texture;
    private ShaderProgram shaderProgram;
    private int dimension;
    /**
     * Concurrent set of chunks whose geometry has been built; holds copies made by
     * addToRenderedChunksList.
     */
    public final Set<GridPoint> renderedChunks;
    /**
     * Y range passed to the native 3D build; defaults to -64..383 until a constructor or setter
     * changes it.
     */
    private int bottomY;
    private int topY;
    private GridPoint currentChunkCoordinates;
    /**
     * Computed on the first call to getPlayerPixelCoordinatesVector and then reused.
     */
    private Vector3 playerPosition;
    private final int vertexLimit;
    public static final int TWO_DIMENSIONAL = 0;
    public static final int THREE_DIMENSIONAL = 1;
    /**
     * Static, so it is shared by all renderers: a copy task of one blocks the waiting builders of
     * any other while it runs.
     */
    private static final Object lock = new Object();
    private static final String u_projViewTrans = "u_projViewTrans";
    private static final String u_cameraPosition = "u_cameraPosition";
    private static final String u_playerRadius = "u_playerRadius";
    private static final String u_diffuseTexture = "u_diffuseTexture";
    private static final String u_fogColor = "u_fogColor";


    private native int nativeGetVertexPosition(long ptr);

    private native void nativeSetVertexPosition(long ptr, int vertexPosition);

    private native int nativeGetPlayerChunkX(long ptr);

    private native int nativeGetPlayerChunkZ(long ptr);

    private native int nativeGetPlayerChunkY(long ptr);

    private native float nativeGetPlayerX(long ptr);

    private native float nativeGetPlayerY(long ptr);

    private native float nativeGetPlayerZ(long ptr);

    private native void nativeBuildChunk2D(long ptr, int x, int z) throws IOException;

    private native void nativeBuildChunk3D(long ptr, int x, int z, int bottomY, int topY) throws IOException;

    private native int nativeGetTopY(long ptr);

    private native int nativeGetWorldBottom(long ptr);

    private native int nativeGetWorldTop(long ptr);

    private native void nativeSetVertexLimit(long ptr, int vertexLimit);

    private native void nativeSetMaxBlock(long ptr, int maxBlock);

    private native void nativeDispose(long ptr);

    private PagedVertexBuffer newMesh() {
        PagedVertexBuffer mesh = new PagedVertexBuffer(dimension);
        vboMeshes.add(mesh);
        return mesh;
    }

    /**
     * Returns the first mesh with free space in list order, else appends a new one.
     */
    private PagedVertexBuffer getMeshWithFreeSpace() {
        for (PagedVertexBuffer mesh : vboMeshes) {
            if (mesh.hasFreeSpace()) {
                return mesh;
            }
        }

        return newMesh();
    }

    private void removeEmptyMeshes() {
        for (int i = 0; i < vboMeshes.size; i++) {
            final PagedVertexBuffer vertexBuffer = vboMeshes.get(i);
            if (vertexBuffer.getRangeCount() == 0) {
                vboMeshes.removeValue(vertexBuffer, true);
                vertexBuffer.dispose();
                // The next mesh has moved into this index.
                i--;
            }
        }
    }

    private ChunksRenderer(String vertexShader, String fragmentShader, int chunksDimension) {
        vboMeshes = new Array<>();
        dimension = chunksDimension;
        // Limit on the native vertex position per temp buffer: 6 * maxVertices - 18 for 3D and 5 *
        // maxVertices - 15 for 2D.
        vertexLimit = chunksDimension == THREE_DIMENSIONAL ? PagedVertexBuffer.FLOATS_PER_VERTEX_3D * PagedVertexBuffer.maxVertices - 18 : PagedVertexBuffer.FLOATS_PER_VERTEX_2D * PagedVertexBuffer.maxVertices - 15;
        tempBuffersPool = new Pool<VertexBufferPool>() {
            @Override
            protected VertexBufferPool newObject() {
                VertexBufferPool vboMesh = new VertexBufferPool(dimension);
                allTempBuffers.add(vboMesh);
                return vboMesh;
            }
        };
        tempBuffersToRender = new Array<>();
        // Assigned after the pool exists but before any obtain, so newObject never sees it null.
        allTempBuffers = new Array<>();
        renderedChunks = Collections.newSetFromMap(new ConcurrentHashMap<GridPoint, Boolean>());
        bottomY = -64;
        topY = 64 * 6 - 1;
        currentChunkCoordinates = new GridPoint();
        texture = ResourceManager.getInstance().getBlocksTexture();

        // With pedantic off, setting a uniform the shader lacks does not throw.
        ShaderProgram.pedantic = false;
        shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
        // A failed compile is only logged; the renderer is still built.
        if (!shaderProgram.isCompiled()) {
            Gdx.app.error("tester", "shader not compiled: " + shaderProgram.getLog());
        }
    }

    /**
     * mPtr must be set before the native setup calls; bottomY starts at the world bottom.
     */
    public ChunksRenderer(String vertexShader, String fragmentShader, int chunksDimension, long ptr) {
        this(vertexShader, fragmentShader, chunksDimension);
        mPtr = ptr;
        nativeSetVertexLimit(mPtr, vertexLimit);
        setBottomY(nativeGetWorldBottom(mPtr));
    }

    /**
     * Overrides both bounds after the world-bottom default from the other constructor.
     */
    public ChunksRenderer(String vertexShader, String fragmentShader, int chunksDimension, long ptr, int bottomY, int topY) {
        this(vertexShader, fragmentShader, chunksDimension, ptr);
        this.topY = topY;
        this.bottomY = bottomY;
    }

    public void render(PerspectiveCamera perspectiveCamera, int playerPointerPixelRadius) {
        render(perspectiveCamera, playerPointerPixelRadius, ViewerConstants.CLEAR_RED, ViewerConstants.CLEAR_GREEN, ViewerConstants.CLEAR_BLUE, 1.0f);
    }

    /**
     * Depth test and culling are enabled only for this draw and disabled again at the end.
     */
    public void render(PerspectiveCamera perspectiveCamera, int playerPointerPixelRadius, float fogColorR, float fogColorG, float fogColorB, float fogDensity) {
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        //culling unseen objects
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_BACK);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);

        shaderProgram.begin();
        shaderProgram.setUniformMatrix(u_projViewTrans, perspectiveCamera.combined);
        //1.1881f = 1.09f * 1.09f
        shaderProgram.setUniformf(u_cameraPosition, perspectiveCamera.position.x, perspectiveCamera.position.y, perspectiveCamera.position.z, 1.1881f / (perspectiveCamera.far * perspectiveCamera.far));
        shaderProgram.setUniformf(u_playerRadius, playerPointerPixelRadius);
        texture.bind(0);
        // Anisotropy is set on the bound block texture on every frame.
        if (isAnisotropySupported()) {
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropySupported); // Set anisotropic filtering
        }
        shaderProgram.setUniformi(u_diffuseTexture, 0);
        shaderProgram.setUniformf(u_fogColor, fogColorR, fogColorG, fogColorB, fogDensity);

        // Each mesh is drawn from vertex 0 through its numVertices.
        for (PagedVertexBuffer vboMesh : vboMeshes) {
            vboMesh.bind(shaderProgram);
            Gdx.gl20.glDrawArrays(GL20.GL_TRIANGLES, 0, vboMesh.numVertices);
            vboMesh.unbind(shaderProgram);
        }

        shaderProgram.end();

        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    private void addToRenderedChunksList(GridPoint c) {
        // A copy is stored so later changes to c leave the set unchanged.
        renderedChunks.add(new GridPoint(c.x, c.y));
    }

    /**
     * The start position is recorded before the native build advances it and the end after; with
     * another dimension value no geometry is built. The chunk is marked rendered before
     * createMeshesFromTempBuffers copies its geometry into a mesh.
     */
    public void addChunkToRender(int chunkX, int chunkY) throws IOException {
        GridPoint coordinates = new GridPoint(chunkX, chunkY);
        startBuildingChunk(coordinates);
        if (dimension == ChunksRenderer.THREE_DIMENSIONAL) {
            nativeBuildChunk3D(mPtr, chunkX, chunkY, bottomY, topY);
        } else if (dimension == ChunksRenderer.TWO_DIMENSIONAL) {
            nativeBuildChunk2D(mPtr, chunkX, chunkY);
        }
        endBuildingCurrentChunk();
        addToRenderedChunksList(coordinates);
    }

    /**
     * Geometry not yet copied is dropped and the native position reset to 0.
     */
    public void cancelCreatingMeshesTask() {
        if (task != null) {
            task.cancel(false); // the task runs on the GL thread: interrupting it would stop rendering
        }
        clearTempBuffers();
    }

    public boolean chunkIsRendering(int chunkX, int chunkY) {
        return renderedChunks.contains(GridPoint.of(chunkX, chunkY));
    }

    public void setMaxBlock(int blockId) {
        nativeSetMaxBlock(mPtr, blockId);
    }

    @Override
    protected void closeNativeObject(long ptr) {
        nativeDispose(ptr);
    }

    /**
     * Returns the filled buffers to the pool and resets the native write position, so the next
     * chunk starts a fresh buffer.
     */
    private void clearTempBuffers() {
        tempBuffersPool.freeAll(tempBuffersToRender);
        tempBuffersToRender.clear();
        currentTempBuffer = null;
        nativeSetVertexPosition(mPtr, 0);
    }

    /**
     * Records the chunk's end position; a chunk that spilled over in getFloatBuffer gets its end
     * in the new buffer.
     */
    private void endBuildingCurrentChunk() {
        if (currentTempBuffer != null && currentChunkCoordinates != null) {
            currentTempBuffer.setMappedY(currentChunkCoordinates, nativeGetVertexPosition(mPtr));
        }
    }

    /**
     * A new buffer is started only when none is active; otherwise the chunk starts at the current
     * position, right after the previous chunk.
     */
    private void startBuildingChunk(GridPoint currentChunkPos) {
        currentChunkCoordinates = currentChunkPos;
        if (currentTempBuffer == null) {
            currentTempBuffer = tempBuffersPool.obtain();
            tempBuffersToRender.add(currentTempBuffer);
            nativeSetVertexPosition(mPtr, 0);
        }
        currentTempBuffer.putMapping(currentChunkCoordinates, nativeGetVertexPosition(mPtr));
    }

    public void createMeshesFromTempBuffers() {
        task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (lock) {
                    PagedVertexBuffer buffer;
                    int size;

                    for (VertexBufferPool tempBuffers : tempBuffersToRender) {
                        for (Map.Entry<GridPoint, GridPoint> entry : tempBuffers.getMap().entrySet()) {
                            GridPoint chunkCoord = entry.getKey();
                            int minVertex = entry.getValue().x;
                            int maxVertex = entry.getValue().y;
                            // A mapping of (120, 300) copies 180 starting at 120.
                            int verticesCount = maxVertex - minVertex;

                            // If copyIntoRange takes fewer than asked, the rest goes to the next
                            // mesh with free space, or a new one.
                            do {
                                // Append the chunk's vertices, or as many as fit, to a mesh with free space
                                buffer = getMeshWithFreeSpace();
                                tempBuffers.setBufferPosition(minVertex);
                                size = buffer.copyIntoRange(chunkCoord, tempBuffers.getFloatBuffer(), verticesCount);
                                minVertex += size;
                                verticesCount -= size;
                            } while (verticesCount != 0);
                        }
                    }


                    // Emptying tempBuffersToRender ends the builder's wait below.
                    clearTempBuffers();

                    // Wakes the waiting builders; each goes on only once its own task is done.
                    lock.notifyAll();
                }

                return true;
            }
        });

        // Once the executor is stopped nothing is posted and the temp buffers are kept.
        if (!BackgroundExecutor.isStopped()) {
            // The lock is held while posting and released only by wait, so the task cannot notify
            // before this thread waits.
            synchronized (lock) {
                Gdx.app.postRunnable(task);
                try {
                    // Waits until the task has emptied the temp buffers or is done or cancelled,
                    // as the builder must not fill the buffers the task copies and clears. The
                    // 500 ms wait only rechecks.
                    while (!task.isDone() && tempBuffersToRender.size > 0)
                        lock.wait(500);
                } catch (InterruptedException e) {
                    Gdx.app.error("tester", "interrupt createMeshesFromTempBuffers");
                    // Kept, so the caller sees the interrupt and stops adding chunks.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Pending copies are cancelled first so no task fills meshes while they are freed.
     */
    public void dispose() {
        cancelCreatingMeshesTask();
        removeAllMeshesFromRender();

        tempBuffersPool.clear();
        for (VertexBufferPool buffer : allTempBuffers) {
            buffer.dispose();
        }
        currentTempBuffer = null;
        currentChunkCoordinates = null;
        tempBuffersToRender.clear();
        allTempBuffers.clear();

        shaderProgram.dispose();
        close();
    }

    /**
     * Gives null once the executor is stopped. When the native position has reached vertexLimit,
     * the current chunk's range ends in the full buffer and the same chunk continues at position 0
     * of a new pooled buffer, so one chunk can span buffers.
     */
    public FloatBuffer getFloatBuffer() {
        if (BackgroundExecutor.isStopped()) {
            return null;
        }

        if (nativeGetVertexPosition(mPtr) >= vertexLimit) {
            if (currentTempBuffer != null) {
                currentTempBuffer.setMappedY(currentChunkCoordinates, nativeGetVertexPosition(mPtr));
            }

            currentTempBuffer = tempBuffersPool.obtain();
            tempBuffersToRender.add(currentTempBuffer);
            nativeSetVertexPosition(mPtr, 0);
            currentTempBuffer.putMapping(currentChunkCoordinates, nativeGetVertexPosition(mPtr));
        }

        return currentTempBuffer.getFloatBuffer();
    }

    public int getPlayerChunkX() {
        return nativeGetPlayerChunkX(mPtr);
    }

    public int getPlayerChunkZ() {
        return nativeGetPlayerChunkZ(mPtr);
    }

    public Vector3 getPlayerPixelCoordinatesVector() {
        if (playerPosition == null) {
            // Each axis is scaled by 32 and y raised by 32: x = 10 gives 320, y = 2 gives 96.
            playerPosition = new Vector3((nativeGetPlayerX(mPtr) / 32.0f / 16.0f) * 512.0f * 32.0f, nativeGetPlayerY(mPtr) / 32.0f / 16.0f * 512.0f * 32.0f + 1.0f * 32.0f, (nativeGetPlayerZ(mPtr) / 32.0f / 16.0f) * 512.0f * 32.0f);
        }
        return playerPosition;
    }

    public int getRenderedChunksAmount() {
        return renderedChunks.size();
    }

    public int getTopY() {
        return nativeGetTopY(mPtr);
    }

    public int getWorldBottom() {
        return nativeGetWorldBottom(mPtr);
    }

    public int getWorldTop() {
        return nativeGetWorldTop(mPtr);
    }

    /**
     * Before a GL context exists it gives false without marking the check done, so a later call
     * retries.
     */
    public static boolean isAnisotropySupported() {
        if (!checkComplete && Gdx.gl != null) {
            if (Gdx.graphics.supportsExtension("GL_EXT_texture_filter_anisotropic")) {
                anisotropySupported = true;
                // glGetFloatv writes into this buffer; only the first value is read.
                FloatBuffer value = BufferUtils.newFloatBuffer(16);
                Gdx.gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, value);
                maxAnisotropySupported = value.get(0);
            }
            checkComplete = true;
        }

        return anisotropySupported;
    }

    public int meshesAmount() {
        return vboMeshes.size;
    }

    /**
     * Also forgets every rendered chunk, so chunkIsRendering gives false for all.
     */
    public void removeAllMeshesFromRender() {
        for (PagedVertexBuffer vertexBuffer : vboMeshes) {
            vertexBuffer.dispose();
        }
        vboMeshes.clear();
        renderedChunks.clear();
    }

    /**
     * Releases the chunk's range in every mesh that holds one, then drops meshes left with no
     * ranges; does nothing once the executor is stopped.
     */
    public void removeChunkFromRendering(GridPoint coord) {
        if (!BackgroundExecutor.isStopped()) {
            renderedChunks.remove(coord);
            for (int i = 0; i < vboMeshes.size; i++) {
                final PagedVertexBuffer vertexBuffer = vboMeshes.get(i);
                if (vertexBuffer.containsRange(coord)) {
                    vertexBuffer.releaseRange(coord);
                }
            }
            removeEmptyMeshes();
        }
    }

    /**
     * Affects only chunks built after the call.
     */
    public void setBottomY(int bottomY) {
        this.bottomY = bottomY;
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }
}
