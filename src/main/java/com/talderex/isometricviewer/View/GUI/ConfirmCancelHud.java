/*
 * Panel pairing the standard movement pad with a bottom row holding cancel and confirm, which cast
 * the listener to ConfirmCancelListener and fire once on press. The pad is added first so the
 * row() call places the two buttons below it; neither action button checks for a null listener.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import listeners.ConfirmCancelListener;

public class ConfirmCancelHud extends BaseHud {

    public ConfirmCancelHud() {

        addMovementButtons();

        table.row();

        Table buttonTable = new Table();
        table.add(buttonTable).center().bottom().size(buttonSize);

        // Cancel Button
        buttonTable.add(createButton("cancelUp", "cancelDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((ConfirmCancelListener)listener).cancel();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize).center().bottom();

        // Tick Button
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((ConfirmCancelListener)listener).confirm();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize).center().bottom();
    }
}
