/*
 * Lets the user trim an already picked area to a vertical range of levels and then export it. The
 * constructor turns the points into an outline and derives chunk and level bounds. show() queues a
 * background task that builds a 16-by-16 cell mask per chunk and loads it into native code; a
 * second task waits for that load, adopts the renderer's level limits and starts rendering. Level
 * buttons set pending flags that render() turns into one level step every few frames, and the
 * matching applyPending call pushes the new bound to the renderer and re-renders the range.
 * finish() asks render() for a screenshot, after which a background task saves the chunks and
 * hands the selection back on the render thread.
 */
package com.talderex.isometricviewer.Screen.Screens3D;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.Controller.Input.CameraPanZoomController;
import com.talderex.isometricviewer.Screen.Screens2D.Selecting2DScreen;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.Utils.ZipUtils;
import com.talderex.isometricviewer.View.GUI.AreaBuildHud;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.GameHost;

import listeners.BuildingGuiListener;
import listeners.LevelScrollListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AreaBuildScreen extends SelectingScreen implements
        LevelScrollListener,
        CameraInputController.BackKeyListener {
    /**
     * Number of render frames between two level steps while a raise or lower request is pending.
     */
    private static final int SCROLL_STEP_DELAY = 8;

    private AreaBuildHud selectionGui;

    /**
     * Level bounds counted in 32-unit steps of world y; computeBounds sets them first and
     * loadInitialChunks replaces them once loading ends.
     */
    private int bottomLevel;
    private int topLevel;

    /**
     * Each limit starts at the opposite extreme so the first point processed in computeBounds
     * replaces it.
     */
    private int minChunkX = Integer.MAX_VALUE, maxChunkX = Integer.MIN_VALUE;
    private int minChunkZ = Integer.MAX_VALUE, maxChunkZ = Integer.MIN_VALUE;

    /**
     * Set by finish() and consumed by the next render(), so drawing and capture happen on the
     * render thread.
     */
    private boolean screenshotRequested = false;
    /**
     * Frame counter shared by all four pending flags; reset to 0 after each step and preset to
     * SCROLL_STEP_DELAY by the request methods.
     */
    private int scrollTick;
    /**
     * Read by the waiting task in loadInitialChunks and cleared by dispose, which is why those
     * reads and the clear lock on the list.
     */
    private Array<FutureTask<Boolean>> chunkTasks = new Array<>();

    /**
     * Each flag is set by a request method and cleared only by its applyPending counterpart; while
     * it is set, updateLevelScroll keeps stepping that bound.
     */
    private boolean topDownPending = false;
    private boolean topUpPending = false;
    private boolean bottomUpPending = false;
    private boolean bottomDownPending = false;

    /**
     * Points are added before the outline is rebuilt, and computeBounds reads areaPoints, which
     * must not be empty because Array.first throws on an empty array.
     */
    public AreaBuildScreen(GameHost main, Array<Vector3> points, boolean skipConvexHull) {
        super(main, ChunksRenderer.THREE_DIMENSIONAL, main.isWorldFlat(), main.getWorldTop(), skipConvexHull,
                ResourceManager.getInstance().getBuildingVertexShader(),
                ResourceManager.getInstance().getBuildingFragmentShader());
        inputPoints.addAll(points);
        rebuildSelectionOutline();
        computeBounds();
        main.showMessage(ResourceManager.getInstance().getLocalizedString("removeunwanted"), ViewerConstants.MESSAGE_WARNING);
    }

    /**
     * The bottom may rise only while it stays below both the top and the renderer's top; without a
     * renderer, lowering the top is the only change allowed.
     */
    private boolean canRaiseBottom() {
        return worldRenderer != null && bottomLevel < topLevel && bottomLevel < worldRenderer.getTopY();
    }

    private boolean canLowerTop() {
        return topLevel > bottomLevel;
    }

    private boolean canLowerBottom() {
        return worldRenderer != null && bottomLevel > worldRenderer.getWorldBottom();
    }

    private boolean canRaiseTop() {
        return worldRenderer != null && topLevel < worldRenderer.getTopY();
    }

    /**
     * Each task is cancelled with interruption, then the list is emptied so no finished or
     * cancelled task stays in it.
     */
    private void cancelChunkTasks() {
        // Locked, as the waiting task in loadInitialChunks reads the list on another thread.
        synchronized (chunkTasks) {
            for (FutureTask<Boolean> task : chunkTasks) {
                task.cancel(true);
            }
            chunkTasks.clear();
        }
    }

    private void computeBounds() {
        Vector3 firstPoint = areaPoints.first();
        float minX = firstPoint.x;
        float maxX = minX;
        float minZ = firstPoint.z;
        float maxZ = minZ;
        // The cast applies to y before the division, and integer division truncates toward zero,
        // so y=70 gives level 2 and y=-10 gives level 0.
        bottomLevel = (int) firstPoint.y / 32;
        topLevel = bottomLevel;

        for (Vector3 point : areaPoints) {
            if (point.x < minX) minX = point.x;
            if (point.x > maxX) maxX = point.x;
            if (point.z < minZ) minZ = point.z;
            if (point.z > maxZ) maxZ = point.z;
            // A point moves a bound only when it lies beyond that bound times 32: a first y of 70
            // sets both to 2, then y=40 (below 64) makes the bottom 1 and y=100 (above 64) makes
            // the top 3.
            if (point.y < bottomLevel * 32) bottomLevel = (int) point.y / 32;
            if (point.y > topLevel * 32) topLevel = (int) point.y / 32;

            // The chunk indices collected here form the bounding box that queueChunkLoading,
            // rendering and export all iterate.
            int chunkX = ViewerConstants.chunkIndex(point.x);
            int chunkZ = ViewerConstants.chunkIndex(point.z);

            if (chunkX < minChunkX) minChunkX = chunkX;
            if (chunkX > maxChunkX) maxChunkX = chunkX;
            if (chunkZ > maxChunkZ) maxChunkZ = chunkZ;
            if (chunkZ < minChunkZ) minChunkZ = chunkZ;
        }

        // Y is divided as an integer before scaling: top 3 and bottom 1 give 2*32=64, while top 3
        // and bottom 0 give 1*32=32.
        center = new Vector3((minX + maxX) / 2f, (topLevel + bottomLevel) / 2 * 32, (minZ + maxZ) / 2f);
    }

    /**
     * Runs on the render thread through postRunnable in scheduleExport; the counts arrive Z first,
     * in the order finishWithSelection takes them.
     */
    private void exportSelection(int chunksCountZ, int chunksCountX) {
        main.finishWithSelection(bottomLevel, topLevel, chunksCountZ, chunksCountX, worldRenderer.getWorldTop());
    }

    /**
     * Runs on the background executor after render() takes the screenshot. With no renderer
     * nothing is saved or exported, yet the result is still true.
     */
    private Boolean scheduleExport(int chunksCountZ, int chunksCountX) throws Exception {
        if (worldRenderer != null) {
            saveSelectedChunksToDisk();
            Gdx.app.postRunnable(() -> exportSelection(chunksCountZ, chunksCountX));
        }
        return true;
    }

    /**
     * A single task covers the whole chunk bounding box, and the native loader is called for every
     * chunk in it, including chunks whose mask stays all false.
     */
    private void queueChunkLoading() {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The outline is flattened to XZ pairs once and reused for every cell test.
                float[] vertices = toXZFloatArray(areaPoints);
                for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                    for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                        // The stop check runs per chunk and again per cell, so a shutdown can end
                        // the loop part-way through a chunk, returning false.
                        if (BackgroundExecutor.isStopped()) return false;
                        boolean[][] mask = new boolean[16][16];
                        for (int offsetX = 0; offsetX < 16; offsetX++) {
                            // A chunk spans 512 units as 16 cells of 32: chunkX 2 and offsetX 3
                            // give worldX 1024+96=1120.
                            int worldX = chunkX * 512 + offsetX * 32;
                            for (int offsetZ = 0; offsetZ < 16; offsetZ++) {
                                int worldZ = chunkZ * 512 + offsetZ * 32;
                                if (BackgroundExecutor.isStopped()) return false;
                                // A cell is kept when hasAreaPoint reports true for its centre
                                // (1136 in that example) or when the point one unit inside its low
                                // corner (1121) lies in the outline polygon.
                                if (hasAreaPoint(worldX + 16, worldZ + 16) ||
                                        Intersector.isPointInPolygon(vertices, 0, vertices.length, worldX + 1, worldZ + 1)) {
                                    mask[offsetX][offsetZ] = true;
                                }
                            }
                        }
                        // Without a renderer, the mask just built for this chunk is dropped.
                        if (worldRenderer != null) {
                            nativeLoadChunkArea(worldRenderer.getPtr(), chunkX, chunkZ, mask);
                        }
                    }
                }
                return true;
            }
        });

        // The task joins the list before submission, and loadInitialChunks submits its waiting
        // task afterwards, so that task finds it there.
        chunkTasks.add(task);
        BackgroundExecutor.submit(task);
    }

    /**
     * The previous output directory is deleted first so no files from an earlier save are left;
     * the elapsed nanoseconds are divided by 1,000,000 to log milliseconds.
     */
    private void saveSelectedChunksToDisk() {
        long time = System.nanoTime();
        File worldDir = main.getArrayFile();
        if (worldDir.exists()) {
            ZipUtils.deleteRecursively(worldDir);
        }
        nativeSaveSelectedChunksOnDisk(worldRenderer.getPtr(), main.getArrayFile().getAbsolutePath(),
                main.getArrayFile().getName(),
                minChunkX, minChunkZ, bottomLevel, topLevel);
        Gdx.app.log("tester", "nativeSaveSelectedChunksOnDisk took " + (System.nanoTime() - time) / 1000000 + " ms");
    }

    /**
     * The camera is rebuilt from defaults each time: it is placed at the centre, given the
     * standard direction and up vectors, then tilted 45 degrees about the X axis.
     */
    private void resetCamera() {
        center.y = (topLevel + bottomLevel) / 2 * 32;
        worldCamera.position.set(center);
        worldCamera.direction.set(WorldScreen.CAMERA_DIRECTION);
        worldCamera.up.set(WorldScreen.CAMERA_UP);
        worldCamera.rotate(Vector3.X, -45);
        int selChunksWidth = maxChunkX - minChunkX;
        int selChunksHeight = maxChunkZ - minChunkZ;

        // The zoom is the negated span of the wider chunk axis times 512 (a tie uses Z), and the
        // negated level span times 32 competes with it; the more negative value wins. X 0..3 and Z
        // 0..1 give -1536, levels 1..5 give -128, so -1536 is kept.
        float defaultZoom = (selChunksWidth > selChunksHeight)
                ? (minChunkX - maxChunkX) * 512
                : (minChunkZ - maxChunkZ) * 512;
        float minZoom = (bottomLevel - topLevel) * 32;
        if (minZoom < defaultZoom) defaultZoom = minZoom;
        if (worldCameraInputProcessor != null) {
            // The zoom is applied as a signed move along the view direction, and it is skipped
            // when no input processor exists.
            worldCameraInputProcessor.translateAlongView(defaultZoom, false);
        }
        worldCamera.update();
    }

    /**
     * Reads the back buffer with flipping on, copies the raw bytes into an RGBA8888 pixmap of the
     * same size and writes it as a PNG; a failure is only logged, so the export in render() still
     * goes ahead.
     */
    private void takeScreenshot() {
        try {
            byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0,
                    Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
            Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(),
                    Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
            PixmapIO.writePNG(Gdx.files.local("../cache/building.png"), pixmap);
            pixmap.dispose();
        } catch (Exception e) {
            Gdx.app.error("tester", "can't create screenshot with error:" + e);
        }
    }

    /**
     * Called once per frame from render(). Because a request presets the tick to 8, the first
     * increment gives 9 and the step happens on the next frame; later steps come every 8 frames.
     * The camera moves 16 units, half a 32-unit level, as the midpoint between the bounds moves
     * half a level. When a guard fails, the flag stays set but the bound stops at its limit.
     */
    private void updateLevelScroll() {
        if (topDownPending) {
            if (++scrollTick >= SCROLL_STEP_DELAY) {
                scrollTick = 0;
                if (canLowerTop()) {
                    topLevel--;
                    worldCamera.position.y -= 16.0F;
                    selectionGui.setTopLevel(topLevel);
                }
            }
        }
        if (topUpPending) {
            if (++scrollTick >= SCROLL_STEP_DELAY) {
                scrollTick = 0;
                if (canRaiseTop()) {
                    topLevel++;
                    worldCamera.position.y += 16.0F;
                    selectionGui.setTopLevel(topLevel);
                }
            }
        }
        if (bottomUpPending) {
            if (++scrollTick >= SCROLL_STEP_DELAY) {
                scrollTick = 0;
                if (canRaiseBottom()) {
                    bottomLevel++;
                    worldCamera.position.y += 16.0F;
                    selectionGui.setBottomLevel(bottomLevel);
                }
            }
        }
        if (bottomDownPending) {
            if (++scrollTick >= SCROLL_STEP_DELAY) {
                scrollTick = 0;
                if (canLowerBottom()) {
                    bottomLevel--;
                    worldCamera.position.y -= 16.0F;
                    selectionGui.setBottomLevel(bottomLevel);
                }
            }
        }
    }

    @Override
    protected void addChunksRangeToRender(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
        if (worldRenderer != null) {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
                    if (!worldRenderer.chunkIsRendering(chunkX, chunkZ)) {
                        if (!BackgroundExecutor.isStopped() && !addToRenderTask.isCancelled()) {
                            try {
                                worldRenderer.addChunkToRender(chunkX, chunkZ);
                            } catch (IOException e) {
                                main.onError(e);
                                addToRenderTask.cancel(true);
                            }
                        }
                    }
                }
                if (!Thread.currentThread().isInterrupted() && !addToRenderTask.isCancelled()) {
                    worldRenderer.createMeshesFromTempBuffers();
                }
            }
        }
    }

    @Override
    protected long createWorld(boolean isWorldFlat, int worldTop) {
        // Opens the native area world on the shared database pointer; queueChunkLoading later
        // fills it chunk by chunk.
        return nativeCreateSelectedArea(DatabaseHolder.getInstance().getPointer(), isWorldFlat, worldTop);
    }

    @Override
    public void dispose() {
        // Loader tasks are cancelled before the superclass teardown runs.
        cancelChunkTasks();
        super.dispose();
    }

    @Override
    public void finish() {
        // Ignored while the world is updating; otherwise the capture and export happen in the next
        // render().
        if (!worldIsUpdating) {
            screenshotRequested = true;
        }
    }

    @Override
    protected void updateChunks() {
    }

    @Override
    protected CameraInputController initCameraInputProcessor() {
        // The controller receives the centre vector itself, so later changes to center.y reach it,
        // and it receives this screen as its back-key listener.
        return new CameraPanZoomController(worldCamera, center, this);
    }

    @Override
    protected BaseHud initGUI() {
        // The HUD starts with the indicator shown and the panel hidden; loadInitialChunks switches
        // them once loading ends.
        selectionGui = new AreaBuildHud();
        selectionGui.showIndicatorHidePanel();
        selectionGui.setTopLevel(topLevel);
        selectionGui.setBottomLevel(bottomLevel);
        return selectionGui;
    }

    @Override
    protected BuildingGuiListener initGUIListener() {
        return this;
    }

    @Override
    public void applyPendingBottomUp() {
        if (bottomUpPending) {
            bottomUpPending = false;
            center.y = (topLevel + bottomLevel) / 2 * 32;
            if (worldRenderer != null) {
                worldRenderer.removeAllMeshesFromRender();
                worldRenderer.setBottomY(bottomLevel);
            }
            asyncRenderChunksRange(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }
    }

    @Override
    public void applyPendingBottomDown() {
        // Same commit as applyPendingBottomUp, for a pending bottom lowering.
        if (bottomDownPending) {
            bottomDownPending = false;
            center.y = (topLevel + bottomLevel) / 2 * 32;
            if (worldRenderer != null) {
                worldRenderer.removeAllMeshesFromRender();
                worldRenderer.setBottomY(bottomLevel);
            }
            asyncRenderChunksRange(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }
    }

    @Override
    public void applyPendingTopUp() {
        // Same commit, but the top bound is passed to the renderer.
        if (topUpPending) {
            topUpPending = false;
            center.y = (topLevel + bottomLevel) / 2 * 32;
            if (worldRenderer != null) {
                worldRenderer.removeAllMeshesFromRender();
                worldRenderer.setTopY(topLevel);
            }
            asyncRenderChunksRange(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }
    }

    @Override
    public void applyPendingTopDown() {
        // Same commit as applyPendingTopUp, for a pending top lowering.
        if (topDownPending) {
            topDownPending = false;
            center.y = (topLevel + bottomLevel) / 2 * 32;
            if (worldRenderer != null) {
                worldRenderer.removeAllMeshesFromRender();
                worldRenderer.setTopY(topLevel);
            }
            asyncRenderChunksRange(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        }
    }

    @Override
    public void show() {
        // The superclass is shown first, and loading starts afterwards.
        super.show();
        loadInitialChunks();
    }

    protected void loadInitialChunks() {
        // Load the selected area into native code first
        queueChunkLoading();

        // Then wait for the loading to finish and start rendering the chunks
        BackgroundExecutor.submit(new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!BackgroundExecutor.isStopped()) {
                    // Waits for each load task in turn. Failures are only logged, so rendering
                    // still starts. A copy is taken under the lock, so dispose can clear the list
                    // meanwhile.
                    FutureTask[] tasks;
                    synchronized (chunkTasks) {
                        tasks = chunkTasks.toArray(FutureTask.class);
                    }
                    for (FutureTask task : tasks) {
                        try {
                            task.get();
                        } catch (InterruptedException | ExecutionException e) {
                            Gdx.app.error("tester", e.getMessage());
                        }
                    }
                    // A top level of 0 is replaced by the renderer's top, while the bottom is
                    // always replaced by the world bottom, overriding the value from
                    // computeBounds.
                    if (worldRenderer != null) {
                        if (topLevel == 0) {
                            topLevel = worldRenderer.getTopY();
                        }
                        bottomLevel = worldRenderer.getWorldBottom();
                    }
                    selectionGui.showPanelResetIndicator();
                    asyncRenderChunksRange(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
                    if (selectionGui != null) {
                        selectionGui.setTopLevel(topLevel);
                        selectionGui.setBottomLevel(bottomLevel);
                    }
                    // The camera is read by rendering, so it is moved on the render thread.
                    Gdx.app.postRunnable(() -> resetCamera());
                }
                return true;
            }
        }));
    }

    @Override
    public void requestLowerBottom() {
        // Every request checks its guard, cancels pending mesh creation and chunk building, sets
        // its flag and presets the tick so the first step lands on the next frame.
        if (canLowerBottom()) {
            if (worldRenderer != null) {
                worldRenderer.cancelCreatingMeshesTask();
            }
            cancelBuildingChunksTask();
            bottomDownPending = true;
            scrollTick = SCROLL_STEP_DELAY;
        }
    }

    @Override
    public void requestRaiseBottom() {
        if (canRaiseBottom()) {
            if (worldRenderer != null) {
                worldRenderer.cancelCreatingMeshesTask();
            }
            cancelBuildingChunksTask();
            bottomUpPending = true;
            scrollTick = SCROLL_STEP_DELAY;
        }
    }

    @Override
    public void requestRaiseTop() {
        if (canRaiseTop()) {
            if (worldRenderer != null) {
                worldRenderer.cancelCreatingMeshesTask();
            }
            cancelBuildingChunksTask();
            topUpPending = true;
            scrollTick = SCROLL_STEP_DELAY;
        }
    }

    @Override
    public void requestLowerTop() {
        if (canLowerTop()) {
            if (worldRenderer != null) {
                worldRenderer.cancelCreatingMeshesTask();
            }
            cancelBuildingChunksTask();
            topDownPending = true;
            scrollTick = SCROLL_STEP_DELAY;
        }
    }

    @Override
    public void onBackKey() {
        // When the preference is missing it defaults to true, giving the 2D screen; both paths
        // hand back the original input points and hull flag.
        Preferences prefs = Gdx.app.getPreferences(ViewerConstants.DIMENSION_PREFS_NAME);
        if (prefs.getBoolean(ViewerConstants.SELECTING_2D_KEY, true)) {
            main.setCurrentScreen(new Selecting2DScreen(main, inputPoints, skipConvexHull));
        } else {
            main.setCurrentScreen(new PointPickingScreen(main, skipConvexHull, inputPoints));
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        updateLevelScroll();
        if (screenshotRequested) {
            screenshotRequested = false;
            // The frame is redrawn with only the world over a white clear, so the captured image
            // excludes the HUD.
            Gdx.gl.glClearColor(1, 1, 1, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            if (worldRenderer != null) {
                worldRenderer.render(worldCamera, chunksRadiusAroundPlayer, 1, 1, 1, 1);
            }
            takeScreenshot();

            // The counts are inclusive: minChunkX 2 and maxChunkX 4 give 3.
            final int chunksCountX = maxChunkX - minChunkX + 1;
            final int chunksCountZ = maxChunkZ - minChunkZ + 1;
            // The indicator stays visible while the background task saves the chunks and then
            // posts the export.
            gui.showIndicatorHidePanel();
            BackgroundExecutor.submit(new FutureTask<>(() -> scheduleExport(chunksCountZ, chunksCountX)));
        }
    }
}
