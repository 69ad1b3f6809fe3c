/*
 * Adds three argument-free actions to the movement callbacks, with no raise or lower.
 */
package listeners;

/**
 * BuildingHud's rotate, dimension and finish buttons.
 */
public interface Building3dListener extends BuildingGuiListener {
    void rotate();

    void switchDimension();

    void finish();
}
