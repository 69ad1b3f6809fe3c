/*
 * Minimal panel with one finish button centred at the bottom; pressing it calls finish on the
 * listener cast to FinishListener, so a listener of that type must be set before any press.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import listeners.FinishListener;

public class FinishHud extends BaseHud {

    public FinishHud() {

        Table buttonTable = new Table();
        table.add(buttonTable).expand().fill().center().bottom().size(buttonSize);

        // Tick Button
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((FinishListener)listener).finish();
            }

            @Override
            public void onRelease() {

            }
        })).size(buttonSize);
    }
}
