/*
 * Two argument-free callbacks, one for each button.
 */
package listeners;

/**
 * The finish and 2D buttons of FinishHud and DimensionSelectHud.
 */
public interface FinishListener {
    void finish();

    void switchDimension();
}
