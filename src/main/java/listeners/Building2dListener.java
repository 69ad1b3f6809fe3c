/*
 * Adds to BuildingGuiListener's movement a held raise and lower, each a start with the tap count
 * and an argument-free end, plus three single actions.
 */
package listeners;

/**
 * ModeHud's raise, lower (held), rotate, dimension and finish buttons.
 */
public interface Building2dListener extends BuildingGuiListener {
    void startRaise(int clickCount);

    void endRaise();

    void startLower(int clickCount);

    void endLower();

    void rotate();

    void switchDimension();

    void finish();
}
