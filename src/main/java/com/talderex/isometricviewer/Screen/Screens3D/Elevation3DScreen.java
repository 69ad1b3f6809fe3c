/*
 * Lets the user raise or lower a placed building in a 3D view before confirming it. The
 * constructor restores the offsets and rotation handed over by the 2D screen and centers the view
 * on the building minus those offsets. Raise and lower requests from the HUD go to the base class
 * movers. Each successful step also shifts the view center and both cameras by 16 units, so the
 * view follows the building. The back key returns to Placing2DScreen with the same
 * create-then-post pattern, carrying the current offsets and rotation.
 */
package com.talderex.isometricviewer.Screen.Screens3D;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.Controller.Input.CameraPanZoomController;
import com.talderex.isometricviewer.GameHost;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.View.GUI.BuildingConfirmHud;

import java.util.concurrent.FutureTask;

import listeners.BuildingGuiListener;
import listeners.RaiseLowerListener;

public class Elevation3DScreen extends PlacingScreen implements RaiseLowerListener, CameraInputController.BackKeyListener
{
    public Elevation3DScreen(GameHost main, long buildingPtr, String filePath, String fileName, int bottomY, int topY,
                             int chunksOnX, int chunksOnY, int buildingWorldTop, float offsetX, float offsetZ, float rotation)
    {
        super(main, ChunksRenderer.THREE_DIMENSIONAL, main.isWorldFlat(), main.getWorldTop(), main.getMaxSupportedBlock(),
            ResourceManager.getInstance().getVertexShader(), ResourceManager.getInstance().getFragmentShader(),
            ResourceManager.getInstance().getVertexShader(), ResourceManager.getInstance().getFragmentShader(),
            buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop);

        this.buildingOffsetX = offsetX;
        this.buildingOffsetZ = offsetZ;
        this.buildingRotation = rotation;

        // Keeps center.y from the base class and derives x and z. For example, buildingCenter.x of
        // 100 with offsetX of 32 gives center.x of 68.
        center = new Vector3(buildingCenter.x - offsetX, center.y, buildingCenter.z - offsetZ);
        addBoundingBoxToRender();
    }

    private void openPlacing2DScreen(long buildingPtr)
    {
        main.setCurrentScreen(new Placing2DScreen(main, buildingPtr, filePath, fileName, bottomY, topY,
                chunksOnX, chunksOnY, buildingWorldTop, buildingOffsetX, buildingOffsetZ, buildingRotation));
    }

    /**
     * The native building is created on the background thread, and only the screen swap is posted
     * to the render thread. Always returns true.
     */
    private Boolean openPlacing2DScreenTask()
    {
        final long buildingPtr = main.createNativeBuilding();
        Gdx.app.postRunnable(() -> openPlacing2DScreen(buildingPtr));

        return true;
    }

    private void updateCameraLimits()
    {
        // Both distances come out negative for positive inputs, so taking the minimum picks the
        // one further back. For example, chunks 2 by 3 give -1536, and bottomY 0 with topY 10 give
        // -320. The camera then moves by -1536 / 1.6 = -960 along its view.
        float maxCameraYDistance = -512 * Math.max(chunksOnX, chunksOnY);
        float distFromFloorYDistance = bottomY - topY * 32;

        // move the camera back by the larger of both distances
        float cameraYDistance = Math.min(distFromFloorYDistance, maxCameraYDistance);
        // When the input processor is still null, the camera is not moved.
        if (worldCameraInputProcessor != null)
        {
            worldCameraInputProcessor.translateAlongView(cameraYDistance / 1.6f, false);
        }
    }

    @Override
    protected void cameraLookAtBuilding()
    {
        // Runs first, so the world camera is pushed along its view each time the building camera
        // is re-aimed.
        updateCameraLimits();
        buildingCamera.direction.set(WorldScreen.CAMERA_DIRECTION);
        buildingCamera.up.set(WorldScreen.CAMERA_UP);
        // Unlike the 2D screen, there is no -90 degree tilt, only the orbit by the building's
        // rotation.
        buildingCamera.rotateAround(buildingCenter, Vector3.Y, buildingRotation);
        buildingCamera.update();
    }

    @Override
    public void startLower(int buildingSpeed)
    {
        startMovingDown(buildingSpeed);
    }

    @Override
    public void endLower()
    {
        endMovingDown();
    }

    @Override
    public void startRaise(int buildingSpeed)
    {
        startMovingUp(buildingSpeed);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void endRaise()
    {
       endMovingUp();
    }

    @Override
    protected CameraInputController initCameraInputProcessor()
    {
        return new CameraPanZoomController(worldCamera, buildingCamera, center, this);
    }

    @Override
    protected BaseHud initGUI()
    {
        return new BuildingConfirmHud();
    }

    @Override
    protected BuildingGuiListener initGUIListener()
    {
        return this;
    }

    @Override
    protected boolean moveBuildingDown()
    {
        // The view is shifted only when the base class reports a move, so a blocked step leaves
        // center and both cameras where they were.
        boolean didMove = super.moveBuildingDown();
        if (didMove)
        {
            // Uses the same 16-unit step as moveBuildingUp, applied in the opposite direction.
            center.y -= 16f;
            worldCamera.position.y -= 16f;
            buildingCamera.position.y -= 16f;
        }
        return didMove;
    }

    @Override
    protected boolean moveBuildingUp()
    {
        boolean didMove = super.moveBuildingUp();

        if(didMove)
        {
            center.y += 16f;
            worldCamera.position.y += 16f;
            buildingCamera.position.y += 16f;
        }
        return didMove;
    }

    @Override
    public void onDragFinished() {}

    @Override
    public void onBackKey()
    {
        // Unlike switchDimension in the placing screens, this path neither turns input off nor
        // writes a preference.
        gui.hidePanel();
        gui.showIndicatorHidePanel();

        BackgroundExecutor.submit(new FutureTask<>(this::openPlacing2DScreenTask));
    }
}
