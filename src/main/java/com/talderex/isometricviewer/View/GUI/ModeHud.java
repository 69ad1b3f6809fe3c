/*
 * Panel for building in 2D: the movement pad, then a row of raise, lower, rotate, dimension switch
 * and finish buttons, all cast to Building2dListener. Raise and lower are hold actions that
 * receive the click count on press and end on release; the other three act once on press and
 * ignore release. None of the row's callbacks checks for a null listener.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import listeners.Building2dListener;

public class ModeHud extends BaseHud {

    public ModeHud() {

        // Added first so the pad occupies the first row of the table; row() then starts the action
        // row below it.
        addMovementButtons();

        table.row();

        Table buttonTable = new Table();
        table.add(buttonTable).center().bottom().size(buttonSize);

        // Up Button
        buttonTable.add(createButton("buildingupUp", "buildingupDown", new ButtonCallback() {
            // The click count from BaseHud lets the listener tell a quick repeat tap from a single
            // one, e.g. a second tap within 300 ms arrives as 2.
            @Override
            public void onPress(int clickCount) {
                ((Building2dListener)listener).startRaise(clickCount);
            }

            @Override
            public void onRelease() {
                ((Building2dListener)listener).endRaise();
            }
        })).size(buttonSize);

        // Down Button
        buttonTable.add(createButton("buildingdownUp", "buildingdownDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((Building2dListener)listener).startLower(clickCount);
            }

            @Override
            public void onRelease() {
                ((Building2dListener)listener).endLower();
            }
        })).size(buttonSize);

        // Rotate Button
        buttonTable.add(createButton("rotateUp", "rotateDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((Building2dListener)listener).rotate();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);

        // 2D Button
        buttonTable.add(createButton("up2d", "down2d", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((Building2dListener)listener).switchDimension();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);

        // Tick Button
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((Building2dListener)listener).finish();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);
    }
}
