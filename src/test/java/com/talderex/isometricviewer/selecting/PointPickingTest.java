package com.talderex.isometricviewer.selecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talderex.isometricviewer.Screen.Screens2D.Selecting2DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.AreaBuildScreen;
import com.talderex.isometricviewer.Screen.Screens3D.PointPickingScreen;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V6: taps add points in 3D; "2D" keeps them on the 2D screen; finish cuts the area out. */
@RunWith(RobolectricTestRunner.class)
public class PointPickingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static ViewerHarness pickTwoPoints(TemporaryFolder tmp) throws Exception {
        ViewerHarness h = ViewerHarness.startWithSurface(
                SelectingSupport.extras(SelectingSupport.world(tmp.getRoot()), ViewerConstants.EditMode.SELECTING_3D));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof PointPickingScreen, 300));
        h.frames(2);
        h.tap(300, 200);
        h.tap(900, 500);
        assertEquals(2, SelectingSupport.points(h.game().getScreen()).size);
        return h;
    }

    @Test
    public void switchesTo2DWithThePoints() throws Exception {
        ViewerHarness h = pickTwoPoints(tmp);

        SelectingSupport.press(h, "up2d", 0);

        assertTrue(h.game().getScreen() instanceof Selecting2DScreen);
        assertEquals(2, SelectingSupport.points(h.game().getScreen()).size);
    }

    @Test
    public void finishGoesToAreaBuild() throws Exception {
        ViewerHarness h = pickTwoPoints(tmp);

        SelectingSupport.press(h, "tickUp", 0);

        assertTrue(h.game().getScreen() instanceof AreaBuildScreen);
    }
}
