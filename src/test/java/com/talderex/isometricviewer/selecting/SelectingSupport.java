/*
 * Helpers shared by the selecting tests: press a HUD button by region, long-press on the map, and
 * read the HUD labels and a screen's inputPoints. They act only through ViewerHarness touch events
 * and frames, so each one plays frames to let input reach the screen.
 */
package com.talderex.isometricviewer.selecting;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.ViewerHarness;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** Works the selecting screens' HUD and map through the touch screen. */
final class SelectingSupport {
    private SelectingSupport() {}

    static boolean panelShown(String region) {
        // True only when the button and all of its ancestors are visible.
        return ViewerHarness.button(region).ascendantsVisible();
    }

    /** Holds the button down for the given frames, then releases it. */
    static void press(ViewerHarness h, String region, int frames) {
        h.frame(); // lays out a panel shown since the last frame
        Vector2 p = ViewerHarness.buttonPoint(region);
        h.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        // frames + 1, so that even 0 keeps the button down for one frame and press(h, r, 0) acts
        // as a tap.
        h.frames(frames + 1);
        h.touch(MotionEvent.ACTION_UP, p.x, p.y);
        h.frame();
        // a chunk load the release started runs to its end before the next press
        h.frameUntil(() -> h.game().getScreen() == null
                || !Boolean.TRUE.equals(ReflectionHelpers.getField(h.game().getScreen(), "worldIsUpdating")), 400);
    }

    /** A long press on the map: held (past the gesture detector's 0.4 s) until done holds. */
    static boolean longPress(ViewerHarness h, float x, float y, BooleanSupplier done) {
        h.touch(MotionEvent.ACTION_DOWN, x, y);
        // done is polled every frame for up to 1000 frames; the touch is released whether or not
        // done became true, and the caller gets that outcome.
        boolean held = h.frameUntil(done, 1000);
        h.touch(MotionEvent.ACTION_UP, x, y);
        h.frame();
        return held;
    }

    static List<String> labels() {
        // Collects the texts of every Label in the order ViewerHarness.actors gives them;
        // AreaBuildTest relies on that order being top, then bottom.
        List<String> texts = new ArrayList<>();
        for (Actor a : ViewerHarness.actors()) {
            if (a instanceof Label) texts.add(((Label) a).getText().toString());
        }
        return texts;
    }

    static Array<Vector3> points(Object screen) {
        return ReflectionHelpers.getField(screen, "inputPoints");
    }
}
