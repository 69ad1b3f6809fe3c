/*
 * Panel with the movement pad plus a row holding a 2D button and a finish button, both forwarding
 * to a FinishListener.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.ViewerConstants;

import listeners.FinishListener;

public class DimensionSelectHud extends BaseHud {

    public DimensionSelectHud() {

        // Ajouter les boutons de mouvement de base
        addMovementButtons();

        table.row();

        Table buttonTable = new Table();
        table.add(buttonTable).center().bottom().size(buttonSize);

        // Bouton 2D
        buttonTable.add(createButton("up2d", "down2d", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                // Stores the 2D choice in the named preferences and flushes it to storage before
                // switchDimension runs, so the flag is already persisted when the listener acts.
                Preferences prefs = Gdx.app.getPreferences(ViewerConstants.DIMENSION_PREFS_NAME);
                prefs.putBoolean(ViewerConstants.SELECTING_2D_KEY, true);
                prefs.flush();
                ((FinishListener)listener).switchDimension();
            }
            @Override
            public void onRelease() {}
        })).size(buttonSize);

        // Bouton Finish
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            // Fires once on press; like the 2D button it has no null check, so setListener must
            // come before any press.
            @Override
            public void onPress(int clickCount) {
                ((FinishListener)listener).finish();
            }
            @Override
            public void onRelease() {}
        })).size(buttonSize);
    }

}
