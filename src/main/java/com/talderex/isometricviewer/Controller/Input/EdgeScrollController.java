/*
 * Scrolls the camera in fixed 32-unit steps while any of four edge directions is active, and moves
 * the building offset by the same step so the two match. The start methods set a direction flag
 * and the speed, and the stop methods clear the flag. update applies any due step each frame
 * before the base update. Pans, pinches and flings go to base-class helpers, and touchDown or any
 * start call turns fling inertia off.
 */
package com.talderex.isometricviewer.Controller.Input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;

import listeners.BuildingOffsetListener;

public class EdgeScrollController extends CameraInputController {

    private static final float STEP_SIZE = 5f;
    private boolean movingUp = false;
    private boolean movingLeft = false;
    private boolean movingDown = false;
    private boolean movingRight = false;

    private float scrollSpeed;
    /**
     * Shared by all four directions. With two active, each adds to it, and whichever passes 32
     * first takes the step and zeroes it. Stopping any direction zeroes it for all.
     */
    private float travelled = 0.f;

    private BuildingOffsetListener offsetListener;

    public EdgeScrollController(BackKeyListener listener, BuildingOffsetListener offsetListener,
                                PerspectiveCamera camera) {
        super(camera, listener);
        this.offsetListener = offsetListener;
    }

    // Moves the camera and building offset in whole 32-unit steps once enough distance has accumulated
    private void applyEdgeScroll() {
        if (movingLeft) {
            // Each update adds 5 × scrollSpeed per active direction. With speed 2 that is 10, so
            // after a step the next one comes on the fourth frame (10, 20, 30, 40).
            travelled += STEP_SIZE * scrollSpeed;
            if(travelled >= 32) {
                travelled = 0;
                camera.position.x -= 32;
                offsetListener.addOffsetX(-32);
            }
        }
        if (movingRight) {
            travelled += STEP_SIZE * scrollSpeed;
            if(travelled >= 32) {
                travelled = 0;
                camera.position.x += 32;
                offsetListener.addOffsetX(32);
            }
        }
        if (movingUp) {
            travelled += STEP_SIZE * scrollSpeed;
            if(travelled >= 32) {
                travelled = 0;
                camera.position.z -= 32;
                offsetListener.addOffsetY(-32);
            }
        }
        if (movingDown) {
            travelled += STEP_SIZE * scrollSpeed;
            if(travelled >= 32) {
                travelled = 0;
                camera.position.z += 32;
                offsetListener.addOffsetY(32);
            }
        }
    }

    @Override
    public void startMovingBack(int scrollSpeed) {
        inertia = false;
        movingDown = true;
        // The value from the latest start call applies to every active direction, not just the one
        // being started.
        this.scrollSpeed = scrollSpeed;
        // Starting the counter at 32 makes the first update step at once instead of waiting for
        // the counter to fill.
        this.travelled = 32f;
    }

    @Override
    public void startForward(int scrollSpeed) {
        inertia = false;
        movingUp = true;
        this.scrollSpeed = scrollSpeed;
        this.travelled = 32f;
    }

    @Override
    public void startLeft(int scrollSpeed) {
        inertia = false;
        movingLeft = true;
        this.scrollSpeed = scrollSpeed;
        this.travelled = 32f;
    }

    @Override
    public void startRight(int scrollSpeed) {
        inertia = false;
        movingRight = true;
        this.scrollSpeed = scrollSpeed;
        this.travelled = 32f;
    }

    @Override
    public void update(float deltaTime) {
        // Edge steps run before super.update, so the base update works with the already moved
        // camera in the same frame.
        applyEdgeScroll();
        super.update(deltaTime);
    }

    @Override
    public void stopMovingBack() {
        movingDown = false;
        travelled = 0f;
    }

    @Override
    public void stopForward() {
        movingUp = false;
        travelled = 0f;
    }

    @Override
    public void stopLeft() {
        movingLeft = false;
        travelled = 0f;
    }

    @Override
    public void stopRight() {
        movingRight = false;
        travelled = 0f;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        inertia = true;
        // Halves the fling velocity. inertia stays set until the next touchDown or start call
        // clears it.
        panVelocityX = velocityX * .5f;
        panVelocityY = velocityY * .5f;
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        panCamera(deltaX, deltaY);
        return false;
    }


    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
                         Vector2 pointer1, Vector2 pointer2) {
        handlePinchZoom(initialPointer1, initialPointer2, pointer1, pointer2);
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        inertia = false;
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }
}
