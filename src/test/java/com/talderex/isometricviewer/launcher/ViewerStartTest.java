/*
 * Starts the viewer in placing mode as the world list does and checks its startup. The name map
 * has to be filled before the game is built, and the placing screen must appear. The help tip sits
 * over the game view, and its close button hides the tip. Further viewers built on the same app
 * show whether that choice persisted, and whether the selecting tip is kept apart.
 */
package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;

import java.io.File;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** V1: the viewer started as the world list starts it. */
public class ViewerStartTest extends ViewerTestBase {

    private static ViewGroup layout(ViewerHarness v) {
        // The first child of the content frame, i.e. the activity's own root layout.
        return (ViewGroup) ((ViewGroup) v.activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the first direct child of that type, or null when there is none.
     */
    private static <T extends View> T child(ViewGroup layout, Class<T> type) {
        for (int i = 0; i < layout.getChildCount(); i++)
            if (type.isInstance(layout.getChildAt(i))) return type.cast(layout.getChildAt(i));
        return null;
    }

    @Test
    public void startsPlacingWithPalettesAndHelpTip() throws Exception {
        File world = world();
        h = ViewerHarness.startWithSurface(ViewerHarness.placing(world, EditMode.PLACING));
        assertFalse("the renderer library loaded", h.activity.isFinishing());
        // palette.json reached the renderer's name map before MainGame was built
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(AndroidLauncher.class, h.activity, "nameIdMapIsEmpty"));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof Placing3DScreen, 400));

        // the placing tip: its image over the game view, and a close button that hides it for good
        ViewGroup layout = layout(h);
        // The game view is child 0, so the tip's views are drawn over it.
        assertSame(h.view(), layout.getChildAt(0));
        SimpleDraweeView tip = child(layout, SimpleDraweeView.class);
        ImageButton close = child(layout, ImageButton.class);
        assertNotNull(tip.getController());
        close.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        // A second placing viewer gets no close button at all, so hiding the tip outlived the
        // first activity.
        ViewerHarness again = ViewerHarness.start(ViewerHarness.placing(world, EditMode.PLACING));
        assertNull(child(layout(again), ImageButton.class));
        // the selecting tip is its own: still shown
        ViewerHarness selecting = ViewerHarness.start(ViewerHarness.placing(world, EditMode.SELECTING));
        assertNotNull(child(layout(selecting), SimpleDraweeView.class));
        assertNotNull(child(layout(selecting), ImageButton.class));
    }
}
