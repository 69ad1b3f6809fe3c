/*
 * Builds a right-aligned grid of three columns inside BaseHud's table. The first row holds the top
 * level's label and its two buttons, the second the bottom level's label and its two buttons, and
 * the third a finish button. Each of the four level buttons is tied to one request/apply pair of
 * LevelScrollListener. Finish acts on press alone and ignores release. The labels start empty and
 * show only what setTopLevel and setBottomLevel last wrote.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.Utils.ResourceManager;

import listeners.LevelScrollListener;

/**
 * Raise and lower buttons for the top and the bottom level, each shown with its level, and a
 * finish button. A press requests a step and a release applies it; listener must implement
 * LevelScrollListener.
 */
public class AreaBuildHud extends BaseHud {

    private final Label topLabel;
    private final Label bottomLabel;

    public AreaBuildHud() {
        // Both labels share one style built from the ResourceManager font, with a null colour.
        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getFont(), null);
        topLabel = new Label("", labelStyle);
        bottomLabel = new Label("", labelStyle);

        Table buttonTable = new Table();
        // expand() lets the cell take the spare space, and right().center() pins the grid to the
        // right edge, centred vertically.
        table.add(buttonTable).expand().right().center();

        buttonTable.add(topLabel);
        // listener is cast on each press and release, so a listener that isn't a
        // LevelScrollListener fails with ClassCastException at the first touch, not while the HUD
        // is built.
        buttonTable.add(createButton("buildingupUp", "buildingupDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((LevelScrollListener) listener).requestRaiseTop();
            }

            @Override
            public void onRelease() {
                ((LevelScrollListener) listener).applyPendingTopUp();
            }
        })).size(buttonSize);
        buttonTable.add(createButton("buildingdownUp", "buildingdownDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((LevelScrollListener) listener).requestLowerTop();
            }

            @Override
            public void onRelease() {
                ((LevelScrollListener) listener).applyPendingTopDown();
            }
        })).size(buttonSize);

        // row() starts the bottom level's line; each line holds label, raise, lower in that order,
        // so the columns line up.
        buttonTable.row();
        buttonTable.add(bottomLabel);
        buttonTable.add(createButton("flyupUp", "flyupDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((LevelScrollListener) listener).requestRaiseBottom();
            }

            @Override
            public void onRelease() {
                ((LevelScrollListener) listener).applyPendingBottomUp();
            }
        })).size(buttonSize);
        buttonTable.add(createButton("flydownUp", "flydownDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((LevelScrollListener) listener).requestLowerBottom();
            }

            @Override
            public void onRelease() {
                ((LevelScrollListener) listener).applyPendingBottomDown();
            }
        })).size(buttonSize);

        buttonTable.row();
        // Finish spans all three columns and is aligned to their right edge, under the lower
        // buttons.
        buttonTable.add(createButton("tickUp", "tickDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                ((LevelScrollListener) listener).finish();
            }

            @Override
            public void onRelease() {
            }
        })).size(buttonSize).colspan(3).right();
    }

    /**
     * The int is shown as plain decimal text, e.g. 64 becomes "64" and -3 becomes "-3".
     */
    public void setTopLevel(int level) {
        topLabel.setText(String.valueOf(level));
    }

    public void setBottomLevel(int level) {
        bottomLabel.setText(String.valueOf(level));
    }
}
