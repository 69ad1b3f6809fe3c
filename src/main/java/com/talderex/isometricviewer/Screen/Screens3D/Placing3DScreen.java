/*
 * Places a building in a 3D view where it can be dragged, rotated, raised and lowered. The first
 * constructor carries offsets and rotation in from Placing2DScreen and shifts the world center by
 * the offsets. The second only builds the 3D PlacingScreen and adds its bounding box. Dragging
 * goes through a controller that works on the bounding box and building center, and each finished
 * drag snaps the offsets to the 32-unit grid. Switching to 2D stores the choice in preferences,
 * turns input off, creates the native building on the background executor and posts the new
 * Placing2DScreen to the render thread.
 */
package com.talderex.isometricviewer.Screen.Screens3D;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.Controller.Input.BuildingDragController;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.GameHost;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.View.GUI.ModeHud;

import java.util.concurrent.FutureTask;

import listeners.Building2dListener;
import listeners.BuildingGuiListener;

public class Placing3DScreen extends PlacingScreen implements Building2dListener, CameraInputController.BackKeyListener
{
    public Placing3DScreen(GameHost main, long buildingPtr, String filePath, String fileName, int bottomY, int topY,
                           int chunksOnX, int chunksOnY, int buildingWorldTop, float offsetX, float offsetZ, float rotation)
    {
        this(main, buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop,
            main.isWorldFlat(), main.getWorldTop(), main.getMaxSupportedBlock());
        // Set after the delegated constructor, so they replace whatever it left in these fields.
        // The world center is then moved by the same amounts.
        this.buildingOffsetX = offsetX;
        this.buildingOffsetZ = offsetZ;
        this.buildingRotation = rotation;
        addOffsetToWorldCenter(offsetX, offsetZ);

    }

    public Placing3DScreen(GameHost main, long buildingPtr, String filePath, String fileName, int bottomY, int topY,
                           int chunksOnX, int chunksOnY, int buildingWorldTop, boolean isWorldFlat, int worldTop, int maxBlock)
    {
        super(main, ChunksRenderer.THREE_DIMENSIONAL, isWorldFlat, worldTop, maxBlock,
            ResourceManager.getInstance().getVertexShader(), ResourceManager.getInstance().getFragmentShader(),
            ResourceManager.getInstance().getVertexShader(), ResourceManager.getInstance().getFragmentShader(),
            buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop);

        // This is a virtual call, so a subclass that overrides the method, such as
        // ReviewBuildingScreen, has its own version run here during construction.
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

    @Override
    public void switchDimension()
    {
        // remember 2D placing mode in prefs
        Preferences p = Gdx.app.getPreferences(ViewerConstants.DIMENSION_PREFS_NAME);
        // true is the 2D side of the same key that Placing2DScreen sets to false. The flush writes
        // it to storage at once.
        p.putBoolean(ViewerConstants.PLACING_2D_KEY, true);
        p.flush();

        // Input goes off before the task is queued, so no drag can change the offsets that the new
        // screen will receive.
        turnOffInput();
        gui.hidePanel();
        gui.showIndicatorHidePanel();

        BackgroundExecutor.submit(new FutureTask<>(this::openPlacing2DScreenTask));
    }

    @Override
    public void rotate()
    {
        rotateBuilding();
    }

    @Override
    protected void cameraLookAtBuilding()
    {
        buildingCamera.direction.set(WorldScreen.CAMERA_DIRECTION);
        buildingCamera.up.set(WorldScreen.CAMERA_UP);
        // There is no -90 degree tilt here, unlike the 2D screen. The camera keeps the default
        // direction and orbits the building center by its rotation.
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
        return new BuildingDragController(this, this, worldCamera, buildingCamera, boundingBox, buildingCenter);
    }

    @Override
    protected BaseHud initGUI()
    {
        return new ModeHud();
    }

    @Override
    protected BuildingGuiListener initGUIListener()
    {
        return this;
    }

    @Override
    public void onBackKey()
    {
        main.showFinishDialog(false);
    }

    @Override
    public void onDragFinished()
    {
        // Rounds to the nearest multiple of 32. For example, 47 / 32 = 1.47 rounds to 1, giving
        // 32, and 50 / 32 = 1.56 rounds to 2, giving 64. The int result is stored back into the
        // float field.
        this.buildingOffsetX = Math.round(this.buildingOffsetX / 32f) * 32;
        this.buildingOffsetZ = Math.round(this.buildingOffsetZ / 32f) * 32;
    }
}
