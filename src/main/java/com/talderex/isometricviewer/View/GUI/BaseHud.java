/*
 * Base for the on-screen control panels: builds a scene2d Stage holding a screen-filling layout
 * table and a centred pickaxe image, plus helpers that turn image buttons into press and release
 * callbacks. Subclass constructors fill the table through createButton and addMovementButtons, and
 * every button forwards to the one listener set through setListener. Quick repeat presses on the
 * same button are counted in fields shared by all buttons of the panel, and that count goes to
 * onPress. The owner calls updateStage each frame, resize on window changes and disposeStage at
 * the end.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.talderex.isometricviewer.Utils.ResourceManager;

public abstract class BaseHud {
    protected Stage stage;
    protected Table table;
    /**
     * Side of a square button in pixels: screen width over 13 in integer arithmetic, e.g. 1000 px
     * gives 76. It is set once and resize does not change it.
     */
    protected final float buttonSize;
    /**
     * Subclasses cast this to their own listener interface, so setListener must receive an object
     * implementing the interface that panel expects.
     */
    protected listeners.BuildingGuiListener listener;

    private PickaxeIndicator indicator;

    /**
     * Count of the current burst of presses; shared by all buttons, so pressing a different button
     * starts again at 1.
     */
    private int clickCount;
    private long lastClickTime;
    private long multiClickWindow = 300_000_000L;  // 300 ms en nanosecondes
    protected ClickListener previousListener;
    protected ClickListener currentListener;

    public BaseHud() {
        this.buttonSize = Gdx.graphics.getWidth() / 13;
        this.stage = new Stage();
        this.table = new Table();
        this.table.defaults().pad(10);
        // Filling the stage makes subclass alignments such as bottom() relative to the whole
        // screen.
        this.table.setFillParent(true);
        this.stage.addActor(table);

        this.indicator = new PickaxeIndicator(buttonSize);
        this.stage.addActor(indicator);
        this.indicator.setPosition(Gdx.graphics.getWidth()/2 - this.indicator.getOriginX(), Gdx.graphics.getHeight()/2 - this.indicator.getOriginY());
    }

    /**
     * Lays out six hold-to-act buttons in three rows: forward and fly up, then left, right and fly
     * down, then backward. A press passes the click count to the listener's start method, a
     * release calls the matching end method, and both do nothing while no listener is set.
     */
    protected void addMovementButtons() {
        Table movementTable = new Table();
        movementTable.defaults().size(buttonSize);
        table.add(movementTable).expand().fill();

        movementTable.add(createButton("topUp", "topDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveForward(clickCount);
            }
            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveForward();
            }
        })).padLeft(buttonSize).expandY().fillY().bottom();

        movementTable.add(createButton("flyupUp", "flyupDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startFlyUp(clickCount);
            }
            @Override
            public void onRelease() {
                if (listener != null) listener.endFlyUp();
            }
        })).top().right().expandX().fillX().colspan(3).bottom();

        movementTable.row();
        movementTable.add(createButton("leftUp", "leftDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveLeft(clickCount);
            }
            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveLeft();
            }
        })).padLeft(-buttonSize);

        movementTable.add(createButton("rightUp", "rightDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startMoveRight(clickCount);
            }
            @Override
            public void onRelease() {
                if (listener != null) listener.endMoveRight();
            }
        })).left();

        movementTable.add(createButton("flydownUp", "flydownDown", new ButtonCallback() {
            @Override
            public void onPress(int clickCount) {
                if (listener != null) listener.startFlyDown(clickCount);
            }
            @Override
            public void onRelease() {
                if (listener != null) listener.endFlyDown();
            }
        })).top().right().expandX().fillX();

        movementTable.row();
        movementTable.add(createButton("bottomUp", "bottomDown", new ButtonCallback() {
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

    /**
     * Wraps the callback in a ClickListener: touchDown updates the burst count and calls onPress
     * with it, and touchUp calls onRelease.
     */
    protected ImageButton createButton(String up, String down, ButtonCallback callback) {
        ImageButton button = new ImageButton(createButtonStyle(up, down));
        button.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Set before the check below, so comparing it with previousListener tells a repeat
                // press from a press on another button.
                BaseHud.this.currentListener = this;
                long currentTime = TimeUtils.nanoTime();
                // A new burst starts on the first press, on a different button, or after more than
                // 300 ms since the last press; e.g. presses on one button at 0, 200 and 600 ms
                // give counts 1, 2, 1.
                if (previousListener == null || currentListener == null || previousListener != BaseHud.this.currentListener || (currentTime - lastClickTime) > multiClickWindow) {
                    clickCount = 0;
                }

                clickCount++;
                lastClickTime = currentTime;
                previousListener = currentListener;
                // Déclencher l'action avec clickCount
                callback.onPress(BaseHud.this.clickCount);

                // The result decides whether the stage sends the matching touchUp here; onPress
                // has already run either way.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                callback.onRelease();
                super.touchUp(event, x, y, pointer, button);
            }
        });
        return button;
    }

    protected interface ButtonCallback {
        void onPress(int clickCount);
        void onRelease();
    }

    public void disposeStage() {
        if (stage != null)
            stage.dispose();
    }

    public Stage getStage() {
        return stage;
    }

    protected ImageButton.ImageButtonStyle createButtonStyle(String up, String down) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = ResourceManager.getInstance().getDrawable(up);
        style.down = ResourceManager.getInstance().getDrawable(down);
        return style;
    }

    /**
     * Invisible actors receive no touches, so the buttons stop responding while the indicator
     * keeps its own visibility.
     */
    public void hidePanel() {
        this.table.setVisible(false);
    }
    public void showPanelResetIndicator() {
        this.indicator.hide();
        this.table.setVisible(true);
    }

    public void setListener(listeners.BuildingGuiListener listener) {
        this.listener = listener;
    }

    public void showPanel() {
        this.table.setVisible(true);
    }
    public void showIndicatorHidePanel() {
        this.indicator.show();
        this.table.setVisible(false);
    }
    /**
     * Advances actors by delta seconds, which also spins the indicator, then applies the viewport
     * and draws. The two caught exception types are logged and end this frame's work instead of
     * propagating.
     */
    public void updateStage(float delta) {
        try {
            this.stage.act(delta);
            this.stage.getViewport().apply();
            this.stage.draw();
        } catch (StringIndexOutOfBoundsException |
                 IllegalStateException e) {
            Gdx.app.error("tester", "" + e.getMessage());
        }
    }

    //lors du redimentionnement d'écran.
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
    }
}
