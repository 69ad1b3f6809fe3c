/*
 * Orbits or tilts one or two cameras about a fixed pivot with one-finger pans, and zooms with
 * pinches. Raw drags are ignored.
 */
package com.talderex.isometricviewer.Controller.Input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CameraPanZoomController extends CameraInputController {

    private static final int PAN_SPEED = 12;
    private PerspectiveCamera secondaryCamera;
    private Vector3 pivot;

    public CameraPanZoomController(PerspectiveCamera cam, PerspectiveCamera camSecondary,
                                   Vector3 pivot, CameraInputController.BackKeyListener listener) {
        this(cam, pivot, listener);
        this.secondaryCamera = camSecondary;
    }

    public CameraPanZoomController(PerspectiveCamera cam, Vector3 pivot,
                                   CameraInputController.BackKeyListener listener) {
        super(cam, listener);
        this.pivot = pivot;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // The larger delta picks the motion, and ties tilt. E.g. deltaX -10 and deltaY 3 at 0.016
        // s per frame give a yaw of 10 × 0.016 × 12 = 1.92 about the pivot.
        if(Math.abs(deltaX) > Math.abs(deltaY)) {
            float amount = -deltaX * Gdx.graphics.getDeltaTime() * PAN_SPEED;
            super.rotateAroundYAxis(camera, pivot, amount);
            // secondaryCamera is null when the three-argument constructor is used. Otherwise it
            // gets the same amount, so both cameras stay aligned.
            if(secondaryCamera != null) {
                super.rotateAroundYAxis(secondaryCamera, pivot, amount);
            }
        } else {
            float amount = -deltaY * Gdx.graphics.getDeltaTime() * PAN_SPEED;
            super.tiltCameraAround(camera, pivot, amount);
            if(secondaryCamera != null) {
                super.tiltCameraAround(secondaryCamera, pivot, amount);
            }
        }
        return true;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
                         Vector2 pointer1, Vector2 pointer2) {
        float originalDistance = initialPointer1.dst(initialPointer2);
        float currentDistance = pointer1.dst(pointer2);
        float delta = currentDistance - originalDistance;
        // pinchDistance holds the delta from the previous call, so only the change since then is
        // applied. Deltas of 40 then 60 apply 20, which on a 1080×1920 screen zooms by 20/1080 ≈
        // 0.0185.
        float amount = delta - pinchDistance;
        pinchDistance = delta;

        super.zoomBy(amount / Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), false);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }
}
