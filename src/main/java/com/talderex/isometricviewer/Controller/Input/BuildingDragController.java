/*
 * Lets a touch that starts on a building drag that building. touchDown casts a pick ray from
 * rayCamera at buildingBounds and stores the hit in touchingBuilding. While that flag is set,
 * touchDragged sends the drag distance to the BuildingOffsetListener in 32-unit steps, and the
 * move overrides forward the base class's pivot change as well. rayCamera copies every yaw and
 * pitch of the main camera so picks match the view. touchUp ends the drag with onDragFinished.
 */
package com.talderex.isometricviewer.Controller.Input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import listeners.BuildingOffsetListener;

public class BuildingDragController extends CameraInputController {

    private PerspectiveCamera rayCamera;
    private boolean touchingBuilding = false;

    private BoundingBox buildingBounds;
    private Vector3 rotationCenter;

    /**
     * Drag distance not yet sent, in world units along X and Z. It is cleared on each touchDown
     * and again after each 32-unit step is sent.
     */
    private float pendingX = 0f;
    private float pendingZ = 0f;

    private BuildingOffsetListener offsetListener;

    public BuildingDragController(CameraInputController.BackKeyListener listener,
                                  BuildingOffsetListener offsetListener,
                                  PerspectiveCamera mainCamera,
                                  PerspectiveCamera rayCamera,
                                  BoundingBox bounds, Vector3 center) {
        super(mainCamera, listener);
        this.rayCamera = rayCamera;
        this.buildingBounds = bounds;
        this.rotationCenter = center;
        this.offsetListener = offsetListener;
    }

    protected boolean isBuildingHit(float screenX, float screenY) {
        Ray ray = rayCamera.getPickRay(screenX, screenY);
        return Intersector.intersectRayBoundsFast(ray, buildingBounds);
    }

    @Override
    protected Vector3 moveBackward(float amount) {
        Vector3 pivotDiff = super.moveBackward(amount);
        if (touchingBuilding) {
            // The axes are swapped for the listener. With a pivot change of (2, 0, 5), a forward
            // or backward move adds 5 to the X offset and -2 to the Y offset, while left and right
            // moves pass X and Z straight through.
            offsetListener.addOffsetX(pivotDiff.z);
            offsetListener.addOffsetY(-pivotDiff.x);
        }
        return pivotDiff;
    }

    @Override
    protected Vector3 moveForward(float amount) {
        Vector3 pivotDiff = super.moveForward(amount);
        if (touchingBuilding) {
            offsetListener.addOffsetX(pivotDiff.z);
            offsetListener.addOffsetY(-pivotDiff.x);
        }
        return pivotDiff;
    }

    @Override
    protected Vector3 moveLeft(float amount) {
        Vector3 pivotDiff = super.moveLeft(amount);
        if (touchingBuilding) {
            offsetListener.addOffsetX(pivotDiff.x);
            offsetListener.addOffsetY(pivotDiff.z);
        }
        return pivotDiff;
    }

    @Override
    protected Vector3 moveRight(float amount) {
        Vector3 pivotDiff = super.moveRight(amount);
        if (touchingBuilding) {
            offsetListener.addOffsetX(pivotDiff.x);
            offsetListener.addOffsetY(pivotDiff.z);
        }
        return pivotDiff;
    }

    @Override
    public void rotateYaw(float amount) {
        super.rotateYaw(amount);
        super.rotateCameraYaw(rayCamera, amount);
    }


    @Override
    public void tiltPitch(float amount) {
        super.tiltPitch(amount);
        super.tiltCameraPitch(rayCamera, amount);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        pendingX = 0f;
        pendingZ = 0f;
        // This is decided once per touch, so the whole drag follows it even if the pointer later
        // leaves the bounds.
        touchingBuilding = isBuildingHit(x, y);
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (touchingBuilding) {
            float deltaX = Gdx.input.getDeltaX(pointer) * .25f;
            float deltaY = Gdx.input.getDeltaY(pointer) * .25f;
            // Undo the building rotation so the drag is measured along unrotated axes
            rayCamera.rotateAround(rotationCenter, Vector3.Y, -offsetListener.getBuildingRotation());
            // direction × up gives the camera's right vector. Only the X and Z parts are kept, so
            // drags stay on the ground plane. Up is negated because screen Y grows downward.
            TMP_VECTOR.set(rayCamera.direction).crs(rayCamera.up).nor().scl(deltaX);
            pendingX += TMP_VECTOR.x;
            pendingZ += TMP_VECTOR.z;
            TMP_VECTOR.set(rayCamera.up).nor().scl(-deltaY);
            pendingX += TMP_VECTOR.x;
            pendingZ += TMP_VECTOR.z;

            // Rounds to the nearest multiple of 32: 15 sends nothing and keeps accumulating, 17
            // sends 32, and -17 sends -32. After a step the remainder is dropped, not carried
            // over.
            float val = Math.round(pendingX/32f) * 32;
            if (val != 0) {
                offsetListener.addOffsetX(val);
                pendingX = 0;
            }

            val = Math.round(pendingZ/32f) * 32;
            if (val != 0) {
                offsetListener.addOffsetY(val);
                pendingZ = 0;
            }
            // Restores the rotation undone above, so the two calls must stay paired. They cancel
            // only if getBuildingRotation returns the same value both times.
            rayCamera.rotateAround(rotationCenter, Vector3.Y, offsetListener.getBuildingRotation());
            // Returns without calling super, so the base drag handling is skipped while a building
            // is dragged.
            return false;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (touchingBuilding)
            offsetListener.onDragFinished();
        touchingBuilding = false;
        return super.touchUp(x, y, pointer, button);
    }
}
