/*
 * Drives the top-down variant of building placement: it builds a PlacingScreen with the 2D
 * shaders, squashes the building's bounding box to one unit tall, and points both cameras straight
 * down. Panning goes through an edge-scroll controller on the world camera. Leaving the screen,
 * for 3D placing or for elevation, follows one order: turn input off, swap the panel for the
 * indicator, create a native building on the background executor, then post the screen change to
 * the render thread with the current offsets and rotation.
 */
package com.talderex.isometricviewer.Screen.Screens2D;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.Controller.Input.EdgeScrollController;
import com.talderex.isometricviewer.GameHost;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Elevation3DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.View.GUI.BuildingHud;

import java.util.concurrent.FutureTask;

import listeners.Building3dListener;
import listeners.BuildingGuiListener;

/**
 * Top-down placing screen. It hands the building offsets and rotation on to Placing3DScreen
 * (switchDimension) or Elevation3DScreen (finish), so the placement carries across screens.
 */
public class Placing2DScreen extends PlacingScreen implements Building3dListener, CameraInputController.BackKeyListener
{
    private static final float cameraHeight = 2544f;

    /**
     * Used when arriving from another screen. The offsets and rotation are written after the
     * delegated constructor has finished, and the same offsets are then added to the world center.
     */
    public Placing2DScreen(GameHost main, long buildingPtr, String filePath, String fileName, int bottomY, int topY,
                           int chunksOnX, int chunksOnY, int buildingWorldTop, float offsetX, float offsetZ, float rotation)
    {
        this(main, buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop,
            main.isWorldFlat(), main.getWorldTop(), main.getMaxSupportedBlock());
        this.buildingOffsetX = offsetX;
        this.buildingOffsetZ = offsetZ;
        this.buildingRotation = rotation;
        addOffsetToWorldCenter(offsetX, offsetZ);
    }

    public Placing2DScreen(GameHost main, long buildingPtr, String filePath, String fileName, int bottomY, int topY,
                           int chunksOnX, int chunksOnY, int buildingWorldTop, boolean isWorldFlat, int worldTop, int maxBlock)
    {
        super(main, ChunksRenderer.TWO_DIMENSIONAL, isWorldFlat, worldTop, maxBlock,
            ResourceManager.getInstance().getVertex2dShader(), ResourceManager.getInstance().getFragment2dShader(),
            ResourceManager.getInstance().getVertex2dShader(), ResourceManager.getInstance().getFragment2dShader(),
            buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop);

        // flatten the bounding box for the top-down view
        boundingBox.set(new Vector3(boundingBox.min.x, 0, boundingBox.min.z), new Vector3(boundingBox.max.x, 1f, boundingBox.max.z));
        pixelHeightAboveMap = 1f;

        // Called only after the box above has been flattened, so at this point the boundingBox
        // field spans y 0 to 1.
        addBoundingBoxToRender();
        // Same radius as Selecting2DScreen uses for its top-down view.
        maxChunksRadiusAroundPlayer = 25;
    }

    private void openElevation3DScreen(long buildingPtr)
    {
        main.setCurrentScreen(new Elevation3DScreen(main, buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop,
                buildingOffsetX, buildingOffsetZ, buildingRotation));
    }

    /**
     * Runs on the background executor. The screen change is posted to the libGDX render thread,
     * and the building is created before posting. The return value only satisfies the Callable and is
     * always true.
     */
    private Boolean switchToElevation3DTask()
    {
        final long buildingPtr = main.createNativeBuilding();
        Gdx.app.postRunnable(() -> openElevation3DScreen(buildingPtr));

        return true;
    }

    private void openPlacing3DScreen(long buildingPtr)
    {
        main.setCurrentScreen(new Placing3DScreen(main, buildingPtr, filePath, fileName, bottomY, topY,
                chunksOnX, chunksOnY, buildingWorldTop, buildingOffsetX, buildingOffsetZ, buildingRotation));
    }

    /**
     * Same pattern as switchToElevation3DTask. The native building is created on the background
     * thread, and only the screen swap is posted to the render thread.
     */
    private Boolean openPlacing3DScreenTask()
    {
        final long buildingPtr = main.createNativeBuilding();
        Gdx.app.postRunnable(() -> openPlacing3DScreen(buildingPtr));

        return true;
    }

    @Override
    public void switchDimension()
    {
        // remember 3D placing mode in prefs
        Preferences p = Gdx.app.getPreferences(ViewerConstants.DIMENSION_PREFS_NAME);
        // Stores false under the 2D-placing key, the opposite of what Placing3DScreen stores when
        // switching back. The flush writes it to storage straight away.
        p.putBoolean(ViewerConstants.PLACING_2D_KEY, false);
        p.flush();

        // Input goes off before the task is queued, so no gesture can change the offsets or
        // rotation that the new screen will be built with.
        turnOffInput();
        gui.hidePanel();
        gui.showIndicatorHidePanel();

        BackgroundExecutor.submit(new FutureTask<>(this::openPlacing3DScreenTask));
    }

    @Override
    public void rotate()
    {
        rotateBuilding();
    }

    @Override
    protected void cameraLookAtBuilding()
    {
        buildingCamera.direction.set(CAMERA_DIRECTION);
        buildingCamera.up.set(CAMERA_UP);
        // Starting from the default direction, a -90 degree turn about X makes the camera look
        // straight down. The orbit about the building center on Y then matches the building's
        // rotation.
        buildingCamera.rotate(Vector3.X, -90f);
        buildingCamera.rotateAround(buildingCenter, Vector3.Y, buildingRotation);
        buildingCamera.update();
    }

    @Override
    public void cameraLookAtMap()
    {
        worldCamera.position.set(center);
        // A fixed height above the map center, together with the same -90 degree tilt, gives the
        // top-down map view.
        worldCamera.position.y = cameraHeight;
        worldCamera.direction.set(CAMERA_DIRECTION);
        worldCamera.up.set(CAMERA_UP);
        worldCamera.rotate(Vector3.X, -90f);
        worldCamera.update();
    }

    @Override
    public void finish()
    {
        turnOffInput();
        gui.hidePanel();
        gui.showIndicatorHidePanel();
        BackgroundExecutor.submit(new FutureTask<>(this::switchToElevation3DTask));
    }

    @Override
    protected CameraInputController initCameraInputProcessor()
    {
        return new EdgeScrollController(this, this, worldCamera);
    }

    @Override
    protected BaseHud initGUI()
    {
        return new BuildingHud();
    }

    @Override
    protected BuildingGuiListener initGUIListener()
    {
        return this;
    }

    @Override
    public void onBackKey()
    {
        // The placing screens pass false here, while ReviewBuildingScreen passes true.
        main.showFinishDialog(false);
    }

    @Override
    public void onDragFinished() {}
}
