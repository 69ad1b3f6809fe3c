/*
 * Panel with no movement pad: a single bottom row of raise, lower and finish buttons whose
 * callbacks cast the shared listener to RaiseLowerListener. Raise and lower are hold actions that
 * start on press with the click count and end on release, while finish fires once on press.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import listeners.RaiseLowerListener;

public class BuildingConfirmHud extends BaseHud {

    public BuildingConfirmHud() {

        // Unlike the movement buttons, none of these callbacks checks for a null listener, so
        // setListener must run before the first press.
        Table buttonTable = new Table();
        table.add(buttonTable).expand().fill().size(buttonSize).bottom();

        // Up Button
        buttonTable.add(createButton("buildingupUp", "buildingupDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((RaiseLowerListener)listener).startRaise(clickCount);
            }

            @Override
            public void onRelease() {
                ((RaiseLowerListener)listener).endRaise();
            }
        })).size(buttonSize).center().bottom().expandY().fillY();

        // Down Button
        buttonTable.add(createButton("buildingdownUp", "buildingdownDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((RaiseLowerListener)listener).startLower(clickCount);
            }

            @Override
            public void onRelease() {
                ((RaiseLowerListener)listener).endLower();
            }
        })).size(buttonSize).center().bottom();

        // Tick Button
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((RaiseLowerListener)listener).finish();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize).center().bottom();
    }
}
