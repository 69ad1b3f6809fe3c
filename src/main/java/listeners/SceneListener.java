/*
 * Taps carry screen coordinates; a long press carries none.
 */
package listeners;

/**
 * Taps and long presses on the scene, from SceneTapController and NullableSceneTapController.
 */
public interface SceneListener {
    void onTap(float screenX, float screenY);

    void onLongPress();
}
