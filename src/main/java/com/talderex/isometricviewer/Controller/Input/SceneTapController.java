/*
 * Forwards taps and long presses to a SceneListener, and routes pans, pinches and flings to
 * base-class camera helpers. The listener must not be null, because tap and longPress call it
 * without a check.
 */
package com.talderex.isometricviewer.Controller.Input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;

import listeners.SceneListener;

public class SceneTapController extends CameraInputController {

    private SceneListener sceneListener;

    public SceneTapController(PerspectiveCamera camera, SceneListener sceneListener) {
        super(camera);
        this.sceneListener = sceneListener;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Uses half the fling velocity. inertia stays set until the next touchDown clears it.
        inertia = true;
        panVelocityX = velocityX * .5f;
        panVelocityY = velocityY * .5f;
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        sceneListener.onLongPress();
        return true;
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
    public boolean tap(float x, float y, int count, int button) {
        sceneListener.onTap(x, y);
        // The listener runs before the base tap handling, so it sees each tap first.
        return super.tap(x, y, count, button);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        inertia = false;
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Skipping the base drag handling means movement comes from the pan and fling gestures
        // instead.
        return false;
    }
}
