/*
 * Reports taps and long presses to an optional SceneListener. Unlike SceneTapController it accepts
 * a null listener and leaves pans, pinches and flings to the base class.
 */
package com.talderex.isometricviewer.Controller.Input;

import com.badlogic.gdx.graphics.PerspectiveCamera;

import listeners.SceneListener;

public class NullableSceneTapController extends CameraInputController {

    private SceneListener sceneListener;

    public NullableSceneTapController(PerspectiveCamera camera, SceneListener sceneListener) {
        super(camera);
        this.sceneListener = sceneListener;
    }

    @Override
    public boolean longPress(float x, float y) {
        if (sceneListener != null)
            sceneListener.onLongPress();
        // Returns true even when no listener is set.
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (sceneListener != null)
            sceneListener.onTap(x, y);
        return super.tap(x, y, count, button);
    }
}
