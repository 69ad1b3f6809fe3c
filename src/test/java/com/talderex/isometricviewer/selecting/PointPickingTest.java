/*
 * Checks that taps on the 3D picking screen add points and that the 2D button carries them to
 * Selecting2DScreen. pickTwoPoints is also the starting state for AreaBuildTest.
 */
package com.talderex.isometricviewer.selecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talderex.isometricviewer.Screen.Screens2D.Selecting2DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.PointPickingScreen;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;

import java.io.File;

import org.junit.Test;

/** V6: taps add points in 3D; "2D" keeps them on the 2D screen (finish: AreaBuildTest). */
public class PointPickingTest extends ViewerTestBase {

    static ViewerHarness pickTwoPoints(File world) throws Exception {
        // Starts the viewer in SELECTING_3D mode and returns it on PointPickingScreen with exactly
        // two points; callers keep the harness in h.
        ViewerHarness h = ViewerHarness.startWithSurface(ViewerHarness.extras(world, ViewerConstants.EditMode.SELECTING_3D));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof PointPickingScreen, 300));
        h.frames(2);
        // Two taps at different screen spots; each must add one point to the screen's inputPoints.
        h.tap(300, 200);
        h.tap(900, 500);
        assertEquals(2, SelectingSupport.points(h.game().getScreen()).size);
        return h;
    }

    @Test
    public void switchesTo2DWithThePoints() throws Exception {
        h = pickTwoPoints(world());

        // A press held for 0 frames still keeps the button down for one frame, which acts as a
        // tap.
        SelectingSupport.press(h, "up2d", 0);

        assertTrue(h.game().getScreen() instanceof Selecting2DScreen);
        assertEquals(2, SelectingSupport.points(h.game().getScreen()).size);
    }
}
