/*
 * Panel for moving and finishing a building: a four-button directional pad at the bottom left,
 * then a second row with rotate, dimension switch and finish buttons. The pad forwards to the
 * BuildingGuiListener start and end methods with the click count and tolerates a missing listener;
 * the action buttons cast the listener to Building3dListener and fire once on press.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import listeners.Building3dListener;

public class BuildingHud extends BaseHud {

    public BuildingHud() {

        // Built first so the pad fills the first row; the row() call below then puts the action
        // buttons underneath it.
        addBuildingMovementButtons();

        table.row();

        Table buttonTable = new Table();
        table.add(buttonTable).center().bottom().size(buttonSize);

        // Rotate Button
        buttonTable.add(createButton("rotateUp", "rotateDown", new ButtonCallback() {
            // This cast needs setListener to have received a Building3dListener, and there is no
            // null check here, unlike the pad.
            @Override
            public void onPress(int clickCount) {
                ((Building3dListener)listener).rotate();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);

        // 3D Button
        buttonTable.add(createButton("up3d", "down3d", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((Building3dListener)listener).switchDimension();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);

        // Tick Button
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((Building3dListener)listener).finish();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);
    }

    /**
     * Lays out forward, left, right and backward in three rows, without the fly buttons of
     * addMovementButtons. Padding forward and backward by one button width widens the first
     * column, placing them above and below the gap between left and right.
     */
    private void addBuildingMovementButtons() {
        Table movementTable = new Table();
        movementTable.defaults().size(buttonSize);
        // expand with bottom and left anchors the pad in the lower-left corner of the
        // screen-filling table instead of stretching it.
        table.add(movementTable).expand().bottom().left();

        // Up Button
        movementTable.add(createButton("buildingupUp", "buildingupDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveForward(clickCount);
            }

            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveForward();
            }
        })).padLeft(buttonSize);
        movementTable.row();
        // Left Button
        movementTable.add(createButton("buildingLeftUp", "buildingLeftDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveLeft(clickCount);
            }

            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveLeft();
            }
        })).left();

        // Right Button
        movementTable.add(createButton("buildingRightUp", "buildingRightDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveRight(clickCount);
            }

            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveRight();
            }
        }));

        movementTable.row();
        // Down Button
        movementTable.add(createButton("buildingdownUp", "buildingdownDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveBackward(clickCount);
            }

            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveBackward();
            }
        })).padLeft(buttonSize);
    }

}
