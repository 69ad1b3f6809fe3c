/*
 * Square image of the pickaxe drawable that starts hidden and, while visible, spins about its
 * centre on each stage act call.
 */
package com.talderex.isometricviewer.View.GUI;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talderex.isometricviewer.Utils.ResourceManager;

public class PickaxeIndicator extends Image {

    public PickaxeIndicator(float iconSize) {

        super(ResourceManager.getInstance().getDrawable("pickaxeic"));

        this.setVisible(false);

        this.setSize(iconSize, iconSize);

        this.setOrigin(iconSize / 2, iconSize / 2);
    }

    public void show() {
        this.setVisible(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Turns 3 degrees clockwise per call regardless of delta, so 60 frames give 180 degrees.
        if (this.isVisible())
            this.rotateBy(-3f);

    }

    public void hide() {
        this.setVisible(false);
        // Resetting the rotation makes each later show start upright.
        this.setRotation(0);
    }
}
