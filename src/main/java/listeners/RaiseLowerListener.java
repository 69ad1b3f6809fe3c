/*
 * Adds a held raise and lower, each a start with the tap count and an argument-free end, plus
 * finish.
 */
package listeners;

/**
 * BuildingConfirmHud's raise, lower (held) and finish buttons.
 */
public interface RaiseLowerListener extends BuildingGuiListener {
    void startRaise(int clickCount);

    void endRaise();

    void startLower(int clickCount);

    void endLower();

    void finish();
}
