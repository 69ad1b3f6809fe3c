/*
 * Tests 2D selecting. A tick with no points shows a toast and stays on the screen. Taps add
 * points, a long press removes one, and a tick with points left leads to AreaBuildScreen. The
 * second test builds an AreaHighlight twice and compares the managed mesh status to show the
 * earlier model was released.
 */
package com.talderex.isometricviewer.selecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.Screen.Screens2D.Selecting2DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.AreaBuildScreen;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.AreaHighlight;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** V5: taps add points, a long press removes the last, finish needs a point. */
public class Selecting2DTest extends ViewerTestBase {

    @Test
    public void selectsAnAreaByTapping() throws Exception {
        h = ViewerHarness.startWithSurface(ViewerHarness.extras(world(), ViewerConstants.EditMode.SELECTING));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof Selecting2DScreen, 300));
        h.frames(2);
        Screen screen = h.game().getScreen();

        SelectingSupport.press(h, "tickUp", 0);
        // With no points the tick shows the localized taptoselect toast, and the very same screen
        // object stays current.
        assertEquals(ResourceManager.getInstance().getLocalizedString("taptoselect"), ShadowToast.getTextOfLatestToast());
        assertSame(screen, h.game().getScreen());

        h.tap(300, 200);
        // Each tap must bring up the tick panel before the next tap is made.
        assertTrue(h.frameUntil(() -> SelectingSupport.panelShown("tickUp"), 200));
        h.tap(900, 500);
        assertTrue(h.frameUntil(() -> SelectingSupport.panelShown("tickUp"), 200));
        assertEquals(2, SelectingSupport.points(screen).size);

        // The press is held until fewer than 2 points remain; exactly one left shows that the long
        // press removed a single point.
        assertTrue(SelectingSupport.longPress(h, 640, 360, () -> SelectingSupport.points(screen).size < 2));
        assertEquals(1, SelectingSupport.points(screen).size);

        SelectingSupport.press(h, "tickUp", 0);
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof AreaBuildScreen, 100));
    }

    @Test
    public void highlightBuiltAgainFreesTheEarlierModel() throws Exception {
        h = ViewerHarness.startWithSurface(ViewerHarness.extras(world(), ViewerConstants.EditMode.SELECTING));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof Selecting2DScreen, 300));
        AreaHighlight area = new AreaHighlight();
        // Three corners of a right triangle with 64-unit legs; xz holds the same corners flattened
        // as x,z pairs.
        Array<Vector3> points = Array.with(new Vector3(0, 0, 0), new Vector3(64, 0, 0), new Vector3(0, 0, 64));
        float[] xz = {0, 0, 64, 0, 0, 64};
        area.buildArea(points, xz, 0, 0, null);
        h.frame();
        String meshes = Mesh.getManagedStatus(); // the count of live meshes
        // A second build from the same input, after a frame, must leave the mesh status unchanged,
        // so the first model's mesh was freed; dispose then releases the last one.
        area.buildArea(points, xz, 0, 0, null);
        h.frame();
        assertEquals(meshes, Mesh.getManagedStatus());
        area.dispose();
    }
}
