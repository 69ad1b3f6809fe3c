package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.GameHost;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.Utils.ChunkException;
import com.talderex.isometricviewer.Utils.GridPoint;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseCorruptException;
import com.talderex.isometricviewer.Utils.LevelDB.InvalidArgumentException;
import com.talderex.isometricviewer.Utils.LevelDB.NotFoundException;
import com.talderex.isometricviewer.Utils.LevelDB.NotSupportedException;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;

import listeners.BuildingOffsetListener;
import listeners.BuildingGuiListener;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Base screen to place the structure.
 * Contains the bounding box, renderer and camera of the structure.
 */
public abstract class PlacingScreen extends WorldScreen implements BuildingOffsetListener {

    private static final float MOVING_VELOCITY = 2;
    // bounding box of a loaded structure
    protected BoundingBox boundingBox;
    // model used to render bounding box
    protected ModelInstance boundingBoxModel;
    private FutureTask<Boolean> task;
    // current rotation of the structure
    protected float buildingRotation = 0;
    // offset of the structure by x
    protected float buildingOffsetX = 0;
    // offset of the structure by z
    protected float buildingOffsetZ = 0;
    // arguments for a structure to place in a loaded world
    protected String filePath;
    protected String fileName;
    protected int bottomY;
    protected int topY;
    protected int chunksOnX;
    protected int chunksOnY;
    protected int buildingWorldTop;
    // camera to look at the structure
    protected PerspectiveCamera buildingCamera;
    private FillViewport fillViewport;
    private ChunksRenderer buildingRenderer;
    // edges of the structure
    protected int leftX;
    protected int rightX;
    protected int frontZ;
    protected int rearZ;
    // height of the structure
    protected int buildingHeight;
    private ModelBatch buildingModelBatch;
    // supplementary boolean for moving the structure up and down
    protected boolean movingUp = false;
    protected boolean movingDown = false;
    // begin y of structure to render
    protected int buildingY;
    private volatile boolean buildingIsUpdating = false;
    // height of the structure above the map in pixels
    protected float pixelHeightAboveMap;
    // accumulated vertical movement
    private float verticalMovingSteps = 0;
    private int taps = 0;
    // currently rendered chunk range of the structure
    private int currentBuildingLeftChunkX = Integer.MAX_VALUE;
    private int currentBuildingRightChunkX = Integer.MAX_VALUE;
    private int currentBuildingTopChunkY = Integer.MAX_VALUE;
    private int currentBuildingBottomChunkY = Integer.MAX_VALUE;
    // coordinates of structure center
    protected Vector3 buildingCenter = new Vector3();
    // flag that controls canceling installing
    private volatile boolean installingTaskIsCanceled = false;
    // flag indicating to dispose renderer after a task is finished that uses renderer
    private volatile boolean delayedDispose = false;
    // last reported progress percentage
    private int currentPercentage = -1;

    public PlacingScreen(GameHost main, int dimension, boolean isWorldFlat, int worldTop, int maxBlock,
                         String worldVertexShader, String worldFragmentShader,
                         String buildingVertexShader, String buildingFragmentShader,
                         long buildingPtr,
                         String filePath, String fileName,
                         int bottomY, int topY,
                         int chunksOnX, int chunksOnY,
                         int buildingWorldTop) {
        super(main, dimension, isWorldFlat, worldTop, worldVertexShader, worldFragmentShader);

        this.filePath = filePath;
        this.fileName = fileName;
        this.bottomY = bottomY;
        this.topY = topY;
        this.chunksOnX = chunksOnX;
        this.chunksOnY = chunksOnY;
        this.buildingWorldTop = buildingWorldTop;

        // initializing structure camera like the world camera is
        buildingCamera = new PerspectiveCamera();
        buildingCamera.near = worldCamera.near;
        buildingCamera.far = worldCamera.far;
        buildingCamera.fieldOfView = worldCamera.fieldOfView;
        fillViewport = new FillViewport(ViewerConstants.REFERENCE_WIDTH, ViewerConstants.REFERENCE_HEIGHT, buildingCamera);
        fillViewport.apply();

        buildingRenderer = new ChunksRenderer(
                buildingVertexShader, buildingFragmentShader,
                dimension,
                buildingPtr, bottomY, topY);
        // actual vertical bounds of the loaded structure
        this.bottomY = nativeGetBuildingBottomY(buildingRenderer.getPtr());
        this.topY = nativeGetBuildingTopY(buildingRenderer.getPtr());
        buildingRenderer.setBottomY(this.bottomY);
        buildingRenderer.setTopY(this.topY);

        leftX = nativeGetBuildingLeftX(buildingRenderer.getPtr());
        rightX = nativeGetBuildingRightX(buildingRenderer.getPtr());
        frontZ = nativeGetBuildingFrontZ(buildingRenderer.getPtr());
        rearZ = nativeGetBuildingRearZ(buildingRenderer.getPtr());

        calculateBoundingBox();

        // Both ends are inclusive, so topY 10 and bottomY 0 give 11 levels.
        buildingHeight = this.topY - this.bottomY + 1;
        buildingModelBatch = new ModelBatch();
        // by default, building will be placed where center of the camera looks
        buildingY = ViewerConstants.snapToNearestGrid(center.y);
        // This is the gap between the chosen level and the structure's bottom, at 32 px per level.
        // For example, buildingY 64 and bottomY 0 give 2048 px.
        pixelHeightAboveMap = buildingY * 32 - this.bottomY * 32;

        // aligning the structure with the chunk where the player is located
        buildingOffsetX -= worldRenderer.getPlayerChunkX() * 512;
        // A chunk is 512 px here, which is 16 blocks of 32 px. X is measured from the player's
        // chunk. Z is counted back from the far edge, chunksOnY * 512, because the Z axis runs the
        // other way. addOffsetToWorldCenter subtracts these same terms.
        buildingOffsetZ += chunksOnY * 512 - worldRenderer.getPlayerChunkZ() * 512;

        // limiting rendered blocks of both renderers
        buildingRenderer.setMaxBlock(maxBlock);
        worldRenderer.setMaxBlock(maxBlock);
    }

    private void addBuildingChunksRangeToRender(int left, int right, int top, int bottom) {
        int chunkX = (left + right) / 2;
        int chunkY = (top + bottom) / 2;

        int leftXForSpreading = chunkX;
        int rightXForSpreading = chunkX;
        int topYForSpreading  = chunkY;
        int bottomYForSpreading = chunkY;

        // spreading the rendered area from the center to the edges
        while (leftXForSpreading > left || rightXForSpreading <= right
                || topYForSpreading > top || bottomYForSpreading <= bottom) {

            for (int i = leftXForSpreading; i <= rightXForSpreading; ++i) {
                for (int j = topYForSpreading; j <= bottomYForSpreading; ++j) {
                    if (buildingRenderer != null && !buildingRenderer.chunkIsRendering(i, j))
                        if (!BackgroundExecutor.isStopped() && !addToRenderTaskIsCanceled)
                            try {
                                buildingRenderer.addChunkToRender(i, j);
                            }catch (IOException e) {
                                main.onError(e);
                                // After a read failure the remaining passes add no chunks and
                                // build no meshes. cancelBuildingInstalling clears this flag.
                                addToRenderTaskIsCanceled = true;
                            }
                }
            }

            if (buildingRenderer != null)
                if (!Thread.currentThread().isInterrupted() && !addToRenderTaskIsCanceled)
                    buildingRenderer.createMeshesFromTempBuffers();

            if (leftXForSpreading > left)
                --leftXForSpreading;
            if (rightXForSpreading <= right)
                ++rightXForSpreading;
            if (topYForSpreading > top)
                --topYForSpreading;
            if (bottomYForSpreading <= bottom)
                ++bottomYForSpreading;

        }

    }

    private void asyncRenderBuildingChunksRange(int left, int right, int top, int bottom) {
        // Only one loading task runs at a time. updateBuildingChunks also does nothing while this
        // flag is set, so the recorded range is only changed when the renderer is idle.
        if (!buildingIsUpdating) {
            buildingIsUpdating = true;

            task = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    addBuildingChunksRangeToRender(left, right, top, bottom);
                    return true;
                }
            }) {
                @Override
                public void run() {
                    super.run();
                    // The flag is cleared after run, which is reached also when the load failed or
                    // the task was cancelled before call started, so new tasks are still allowed.
                    // If dispose ran meanwhile, the renderer is freed here, after it is no longer
                    // in use.
                    buildingIsUpdating = false;
                    if (delayedDispose)
                        disposeRenderer();
                }
            };
            BackgroundExecutor.submit(task);
        }
    }

    /**
     * Calculates bounding box of a placeable.
     * This bounding box is used to indicate where the building will be
     * placed on map.
     */
    private void calculateBoundingBox() {

        // Right, top and rear are inclusive block indices, hence +32. The box is 0.1 px larger on
        // every side. For example, leftX 0 and rightX 1 span x from -0.1 to 64.1.
        Vector3 startPoint = new Vector3((leftX * 32) - 0.1f, bottomY * 32, (frontZ * 32) + -0.1f);
        Vector3 endPoint = new Vector3(rightX * 32 + 32 + 0.1f, topY * 32 + 32 + 0.1f, rearZ * 32 + 32 + 0.1f);
        boundingBox = new BoundingBox(startPoint, endPoint);
        boundingBox.getCenter(buildingCenter);
        // snapping building center to the grid, so box will be built on grid easier
        buildingCenter.x = ViewerConstants.roundUpToGrid(buildingCenter.x);
        buildingCenter.z = ViewerConstants.roundUpToGrid(buildingCenter.z);
    }

    /**
     * Shows a dialog when installing chunks.
     */
    private void dialogPuttingChunks() {
        if (!installingTaskIsCanceled)
            main.hideInstallCancelButton();
    }

    /**
     * Logs that the structure was changed for compatibility.
     */
    private void logChangedForCompatibility() {
        main.onMessage("changed_for_compatibility");
    }

    /**
     * Allocates memory for the structure.
     * @param filePath Path to the directory of the file to load
     * @param fileName Name of the file to load as a structure
     * @param isFolder Whether fileName names a folder rather than a file
     * @param buildingWorldTop Top y of the world the structure is placed in
     * @param topY Top y of a structure
     * @param bottomY Bottom y of a structure
     * @param chunksOnX The amount of chunks in x direction
     * @param chunksOnY The amount of chunks in y direction
     * @param maxBlock The highest block id to render
     * @return pointer of the created structure
     */
    public native static long nativeCreateBuilding(String filePath,
                                                   String fileName,
                                                   boolean isFolder,
                                                   int buildingWorldTop,
                                                   int topY,
                                                   int bottomY,
                                                   int chunksOnX,
                                                   int chunksOnY,
                                                   int maxBlock);

    /**
     * Puts structure in the currently open world.
     * @param buildingPtr The pointer of a structure
     * @param worldPtr The pointer of an open world
     * @param rotation The rotation of a structure in degrees, should be one of
     *                 [0, 90, 180, 270]
     * @param offsetX The x offset of a structure relative to an open world
     * @param buildingY The y offset of a structure relative to an open world
     * @param offsetZ The z offset of a structure relative to an open world
     */
    private native void nativePutBuildingInMinecraft(long buildingPtr,
                                                     long worldPtr,
                                                     int rotation,
                                                     float offsetX,
                                                     int buildingY,
                                                     float offsetZ)
            throws IOException,
            DatabaseCorruptException,
            NotFoundException,
            NotSupportedException,
            InvalidArgumentException,
            ChunkException;

    /**
     * Updates on screen progress of putting the structure into the open world.
     * @param progress Percent of putting, from 0 to 1
     */
    private void setProgress(float progress) {
        if (!installingTaskIsCanceled) {
            // The value is truncated, so 0.456 becomes 45. Only changes are reported, and the -1
            // start makes the first call always report.
            final int percentage = (int) (progress * 100f);
            if (currentPercentage != percentage) {
                currentPercentage = percentage;
                main.onInstallProgress(percentage);
            }
        }
    }

    /**
     * Adds the bounding box of a structure to a scene.
     */
    protected void addBoundingBoxToRender() {
        if (boundingBox != null) {
            ModelBuilder modelBuilder = new ModelBuilder();
            modelBuilder.begin();
            // Red at 30% alpha with alpha blending. Cull face GL_NONE turns culling off, so the inner
            // faces stay visible as well.
            MeshPartBuilder mpb = modelBuilder.part("box", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked, new Material(ColorAttribute.createDiffuse(Color.RED.r, Color.RED.g, Color.RED.b, 0.3f), new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA), new IntAttribute(IntAttribute.CullFace, GL20.GL_NONE)));
            BoxShapeBuilder.build(mpb, boundingBox);
            boundingBoxModel = new ModelInstance(modelBuilder.end());
        }
    }

    /**
     * Adds the offset between structure center and world center.
     */
    protected void addOffsetToWorldCenter(float offsetX, float offsetZ) {
        // This undoes the player-chunk alignment applied in the constructor, so the world center
        // moves by the structure's own offset only.
        center.x -= (offsetX + worldRenderer.getPlayerChunkX() * 512);
        center.z -= (offsetZ - (chunksOnY * 512 - worldRenderer.getPlayerChunkZ() * 512));
    }

    @Override
    public void addOffsetX(float offset) {
        // The listener's Y axis is the structure's Z axis. Both offsets are subtracted.
        this.buildingOffsetX -= offset;
    }

    @Override
    public void addOffsetY(float offset) {
        this.buildingOffsetZ -= offset;
    }

    protected abstract void cameraLookAtBuilding();

    /**
     * Cancels loading the structure in reading thread.
     */
    @Override
    protected void cancelBuildingChunksTask() {
        super.cancelBuildingChunksTask();
        if (task != null)
            task.cancel(true);
    }

    /**
     * Cancels installing of the structure into the open world.
     */
    public void cancelBuildingInstalling() {
        installingTaskIsCanceled = true;
        // Clearing the flag lets the chunk loading that stopped after a read failure run again.
        addToRenderTaskIsCanceled = false;
        gui.showPanel();
        super.updateChunks();
    }

    @Override
    public void dispose () {
        // This is set first so a pending put task skips the native call, the dialog and the
        // progress updates.
        installingTaskIsCanceled = true;
        super.dispose();
        // A running task still uses the renderer, so freeing it is left to that task. The request
        // is set before the busy flag is read, so a task ending meanwhile either sees it or has
        // already cleared the flag.
        delayedDispose = true;
        if (!buildingIsUpdating)
            disposeRenderer();
        buildingModelBatch.dispose();
        // disposing bounding box model
        if (boundingBoxModel != null)
            boundingBoxModel.model.dispose();
    }

    protected synchronized void disposeRenderer() {
        if (buildingRenderer != null) {
            buildingRenderer.dispose();
            // Nulling the field makes later calls do nothing and makes the render and update paths
            // skip the renderer.
            buildingRenderer = null;
        }
    }

    protected void endMovingDown() {
        movingDown = false;
        verticalMovingSteps = 0;
    }

    protected void endMovingUp() {
        movingUp = false;
        verticalMovingSteps = 0;
    }

    /**
     * Finishes the placing of the building on the screen.
     */
    @Override
    public void finish() {
        main.onMessage("finish_placing");
        gui.hidePanel();
        // A previous cancel or dispose leaves this flag true, which would make the put task do
        // nothing.
        installingTaskIsCanceled = false;
        // stopping loading of the structure
        cancelBuildingChunksTask();
        BackgroundExecutor.submit(new FutureTask<Boolean>(() -> {
            main.makeBackup(() -> {
                // resetting progress
                main.onInstallProgress(0);

                // putting building into the world
                long t0 = System.nanoTime();
                // The correction works on copies so the screen's own offsets stay in unrotated
                // space for the camera.
                float offsetXTmp = buildingOffsetX;
                float offsetZTmp = buildingOffsetZ;

                // compensating offsets for the rotation around the building center
                if (buildingRotation == 90) {
                    offsetXTmp -= (buildingCenter.x - ((chunksOnY * 512) - buildingCenter.z));
                    offsetZTmp += (buildingCenter.x - buildingCenter.z);
                } else if (buildingRotation == 180) {
                    offsetXTmp += ((chunksOnX * 512) - (buildingCenter.x * 2));
                    offsetZTmp += ((chunksOnY * 512) - (buildingCenter.z * 2));
                } else if (buildingRotation == 270) {
                    offsetXTmp += (buildingCenter.z - buildingCenter.x);
                    offsetZTmp -= (buildingCenter.z - ((chunksOnX * 512) - buildingCenter.x));
                }
                try {
                    if (!installingTaskIsCanceled) {
                        if (buildingRenderer != null)
                            nativePutBuildingInMinecraft(
                                    buildingRenderer.getPtr(),
                                    worldRenderer.getPtr(),
                                    (int) buildingRotation,
                                    offsetXTmp,
                                    buildingY,
                                    offsetZTmp);
                    }
                } catch (IOException
                        | DatabaseCorruptException
                        | NotFoundException
                        | NotSupportedException
                        | InvalidArgumentException
                        | ChunkException e) {
                    Gdx.app.error("tester", "finish: " + e.getMessage());
                    main.onMessage("finish_error");
                    main.onError(e);
                    main.finishInstall(AndroidLauncher.RESULT_CODE_PUT_FAILED);
                    // Setting the flag skips the success report below, so finishInstall runs once
                    // with the error code.
                    installingTaskIsCanceled = true;
                }
                if (!installingTaskIsCanceled) {
                    main.finishInstall(main.getInstallResult());
                    Gdx.app.log("tester", "put took: " + (System.nanoTime() - t0) / 1000000L);
                }

            });

            return true;
        }));

    }

    @Override
    public float getBuildingRotation() {
        return buildingRotation;
    }

    @Override
    protected abstract CameraInputController initCameraInputProcessor();

    @Override
    protected abstract BaseHud initGUI();

    @Override
    protected abstract BuildingGuiListener initGUIListener();

    public boolean isBuildingInstallingCanceled() {
        return installingTaskIsCanceled;
    }

    /**
     * Moves the structure one level down.
     */
    protected boolean moveBuildingDown() {
        --buildingY;
        pixelHeightAboveMap -= 32;
        return true;
    }

    /**
     * Moves the structure one level up, notifies when it reaches
     * the top of the world.
     */
    protected boolean moveBuildingUp() {
        ++buildingY;
        pixelHeightAboveMap += 32;
        // The warning is shown once the top reaches the world top, but the move still happens.
        if ((buildingY + buildingHeight) >= worldRenderer.getWorldTop()) {
            main.setProgress(worldRenderer.getWorldTop());
        }
        return true;
    }

    public native int nativeGetBuildingBottomY(long ptr);

    public native int nativeGetBuildingFrontZ(long ptr);

    public native int nativeGetBuildingLeftX(long ptr);

    public native int nativeGetBuildingRearZ(long ptr);

    public native int nativeGetBuildingRightX(long ptr);

    public native int nativeGetBuildingTopY(long ptr);

    @Override
    public void render(float delta) {
        super.render(delta);

        verticalMove();

        updateBuildingCamera();
        updateBuildingChunks();

        // rendering building
        if (buildingCamera != null && buildingRenderer != null) {
            try {
                buildingRenderer.render(buildingCamera, chunksRadiusAroundPlayer);
                buildingModelBatch.begin(buildingCamera);
                if (boundingBoxModel != null) {
                    buildingModelBatch.render(boundingBoxModel);
                }
                buildingModelBatch.end();
            } catch (StringIndexOutOfBoundsException e) {
                main.onError(e);
            } catch (GdxRuntimeException e) {
                // ignored
            }
        }

        // debug output of the building meshes amount
        if (ViewerConstants.debugLogEnabled)
            DebugLog.getInstance()
                    .appendLine("building meshes: ")
                    .appendInt(buildingRenderer.meshesAmount());
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        fillViewport.update(width, height);
    }

    protected void rotateBuilding() {
        if (buildingRotation == 0)
            buildingRotation = 90;
        else if (buildingRotation == 90)
            buildingRotation = 180;
        else if (buildingRotation == 180)
            buildingRotation = 270;
        else if (buildingRotation == 270)
            buildingRotation = 0;
        if (buildingCamera != null)
            buildingCamera.rotateAround(buildingCenter, Vector3.Y, 90);
    }

    /**
     * Shows the screen and points the camera at the building.
     */
    @Override
    public void show () {
        super.show();
        cameraLookAtBuilding();
    }

    protected void startMovingDown(int keyTaps) {
        taps = keyTaps;
        movingDown = true;
        verticalMovingSteps = 32;
    }

    protected void startMovingUp(int keyTaps) {
        taps = keyTaps;
        movingUp = true;
        verticalMovingSteps = 32;
    }

    @Override
    public void stopRendering() {
        super.stopRendering();
        // The structure's native renderer is stopped as well as the world's.
        if (buildingRenderer != null)
            nativeStopRendering(buildingRenderer.getPtr());
    }

    private void updateBuildingCamera() {
        if (buildingCamera != null) {
            // Applying the viewport sets this camera's viewport size before the projection is
            // updated.
            fillViewport.apply();
            // The camera's rotation about the structure center is undone before its position is
            // copied from the world camera, then applied again. Without the undo, the view
            // direction would turn by buildingRotation on every frame instead of staying at that
            // angle.
            buildingCamera.rotateAround(buildingCenter, Vector3.Y, buildingRotation * -1);

            buildingCamera.position.x = worldCamera.position.x + buildingOffsetX;
            buildingCamera.position.y = worldCamera.position.y - pixelHeightAboveMap;
            buildingCamera.position.z = worldCamera.position.z + buildingOffsetZ;

            buildingCamera.rotateAround(buildingCenter, Vector3.Y, buildingRotation);
            buildingCamera.update();
        }
    }

    private void updateBuildingChunks() {
        if (!buildingIsUpdating) {
            if (buildingRenderer != null) {
                if (buildingCamera != null) {
                    int cameraChunkX = ViewerConstants.chunkIndex(buildingCamera.position.x);
                    int cameraChunkZ = ViewerConstants.chunkIndex(buildingCamera.position.z);
                    int left = cameraChunkX - chunksRadiusAroundPlayer;
                    int right = cameraChunkX + chunksRadiusAroundPlayer;
                    int top = cameraChunkZ - chunksRadiusAroundPlayer;
                    int bottom = cameraChunkZ + chunksRadiusAroundPlayer;
                    // The range is clamped to the structure's chunk grid. For example, radius 4
                    // around camera chunk 2 gives left -2, which becomes 0, and right 6.
                    if (left < 0)
                        left = 0;
                    if (right > chunksOnX)
                        right = chunksOnX;
                    if (top < 0)
                        top = 0;
                    if (bottom > chunksOnY)
                        bottom = chunksOnY;
                    // The fields start at Integer.MAX_VALUE, so the first call always counts as a
                    // change. Chunks outside the inclusive range are dropped. A single task is
                    // then started if any chunk in [left, right] x [top, bottom] is missing.
                    if (currentBuildingLeftChunkX != left || currentBuildingRightChunkX != right || currentBuildingTopChunkY != top || currentBuildingBottomChunkY != bottom) {
                        currentBuildingLeftChunkX = left;
                        currentBuildingRightChunkX = right;
                        currentBuildingTopChunkY = top;
                        currentBuildingBottomChunkY = bottom;
                        for (GridPoint chunkToRemove : buildingRenderer.renderedChunks) {
                            if (chunkToRemove.x < left || chunkToRemove.x > right || chunkToRemove.y < top || chunkToRemove.y > bottom) {
                                buildingRenderer.removeChunkFromRendering(chunkToRemove);
                            }
                        }
                        for (int i = left; i <= right; ++i) {
                            for (int j = top; j <= bottom; ++j) {
                                if (!buildingRenderer.chunkIsRendering(i, j)) {
                                    asyncRenderBuildingChunksRange(left, right, top, bottom);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void verticalMove() {// moving building by the game level if Y changed
        if (movingUp) {
            // Each frame adds taps * 2 px, so one level (32 px) passes every 16 / taps frames.
            // startMoving sets the counter to 32, so the first step happens on the next frame.
            verticalMovingSteps += taps * MOVING_VELOCITY;
            if (verticalMovingSteps >= 32) {
                verticalMovingSteps = 0;
                moveBuildingUp();
            }
        } else if (movingDown) {
            verticalMovingSteps += taps * MOVING_VELOCITY;
            if (verticalMovingSteps >= 32) {
                verticalMovingSteps = 0;
                moveBuildingDown();
            }
        }
    }
}
