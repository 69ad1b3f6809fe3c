/*
 * Six directions, each with a start that carries the tap count and a matching end without
 * arguments; the two lists are in the same order.
 */
package listeners;

/**
 * Movement buttons of the HUDs (BaseHud, BuildingHud): a start with the tap count on press, an end
 * on release.
 */
public interface BuildingGuiListener {
    void startMoveForward(int clickCount);

    void startMoveBackward(int clickCount);

    void startMoveLeft(int clickCount);

    void startMoveRight(int clickCount);

    void startFlyUp(int clickCount);

    void startFlyDown(int clickCount);

    void endMoveForward();

    void endMoveBackward();

    void endMoveLeft();

    void endMoveRight();

    void endFlyUp();

    void endFlyDown();
}
