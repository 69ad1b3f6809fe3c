/*
 * Each request goes with the apply of the same level and direction, e.g. requestRaiseTop with
 * applyPendingTopUp; finish stands alone.
 */
package listeners;

/**
 * AreaBuildHud's level buttons: a press requests a step, a release applies it; and the finish button.
 */
public interface LevelScrollListener {
    void requestLowerBottom();

    void requestRaiseBottom();

    void requestRaiseTop();

    void requestLowerTop();

    void applyPendingBottomUp();

    void applyPendingBottomDown();

    void applyPendingTopUp();

    void applyPendingTopDown();

    void finish();
}
