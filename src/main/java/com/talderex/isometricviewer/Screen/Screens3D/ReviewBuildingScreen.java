/*
 * Shows a building for the user to accept or reject, reusing Placing3DScreen on a flat world with
 * a top of 0. Confirm and cancel each send a message to the host, then finish or exit. Dragging
 * cannot pick up the building, and no bounding box is drawn.
 */
package com.talderex.isometricviewer.Screen.Screens3D;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.Controller.Input.BuildingDragController;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.GameHost;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.View.GUI.ConfirmCancelHud;

import listeners.ConfirmCancelListener;

public class ReviewBuildingScreen extends Placing3DScreen implements ConfirmCancelListener
{
    public ReviewBuildingScreen(GameHost main, long buildingPtr, String filePath, String fileName, int bottomY, int topY,
                                int chunksOnX, int chunksOnY, int buildingWorldTop, int maxBlock)
    {
        // Calls the constructor without offsets. The world is flat with a top of 0, and the
        // world center is not shifted.
        super(main, buildingPtr, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop,
                true, 0, maxBlock);
    }

    @Override
    public void confirm()
    {
        main.onMessage("reviewBuildingInstall");
        main.onFinish();
    }

    @Override
    public void cancel()
    {
        main.onMessage("reviewBuildingCancel");
        main.exit();
    }

    @Override
    protected void cameraLookAtBuilding()
    {
        buildingCamera.direction.set(WorldScreen.CAMERA_DIRECTION);
        buildingCamera.up.set(WorldScreen.CAMERA_UP);
        buildingCamera.rotateAround(buildingCenter, Vector3.Y, buildingRotation);
        // The world camera is placed in front of the building, half its height up. A
        // buildingHeight of 10 gives y = 10 * 32 / 2 = 160, with z fixed at 300.
        worldCamera.position.x = buildingCenter.x;
        worldCamera.position.y = (buildingHeight * 32f) / 2f;
        worldCamera.position.z = 300f;
        worldCamera.update();
        buildingCamera.update();
    }

    @Override
    protected BaseHud initGUI()
    {
        return new ConfirmCancelHud();
    }

    @Override
    protected CameraInputController initCameraInputProcessor()
    {
        return new BuildingDragController(this, this, worldCamera, buildingCamera, boundingBox, buildingCenter)
        {
            @Override
            protected boolean isBuildingHit(float broxelCoordX,  float broxelCoordZ)
            {
                // Never reports a hit, so the drag controller never treats a touch as grabbing the
                // building.
                return false;
            }
        };
    }

    /**
     * This override is also reached from Placing3DScreen's constructor, so no box is added even
     * while the screen is being built.
     */
    @Override
    protected void addBoundingBoxToRender()
    {
        // do nothing in review mode
    }

    @Override
    protected void exitBecauseOfClosedDB()
    {
        // do nothing in review mode
    }

    @Override
    public void onBackKey()
    {
        // Passes true, unlike the placing screens, which pass false.
        main.showFinishDialog(true);
    }
}
