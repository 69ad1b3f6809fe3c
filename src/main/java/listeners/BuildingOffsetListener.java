/*
 * Offsets are added to the position, not set; the rotation is read back, and onDragFinished closes
 * a drag.
 */
package listeners;

/**
 * Moves the building being placed (BuildingDragController, EdgeScrollController).
 */
public interface BuildingOffsetListener {
    void addOffsetX(float offset);

    void addOffsetY(float offset);

    float getBuildingRotation();

    void onDragFinished();
}
