/*
 * Drives the area build screen reached from two picked points. The level buttons move the top and
 * bottom labels, which are checked against the world's limits. Finishing is then checked through
 * the result intent and the files written for the caller. The label list is compared by position:
 * the top level first, then the bottom.
 */
package com.talderex.isometricviewer.selecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.Screens3D.AreaBuildScreen;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** V6's finish and V7: the levels move within the world's limits, and finish cuts the area out for the caller. */
public class AreaBuildTest extends ViewerTestBase {

    @Test
    public void trimsLevelsAndExportsTheArea() throws Exception {
        // pickTwoPoints leaves the viewer on the 3D picking screen with two points; the tick then
        // opens AreaBuildScreen.
        h = PointPickingTest.pickTwoPoints(world());
        SelectingSupport.press(h, "tickUp", 0);
        assertTrue(h.game().getScreen() instanceof AreaBuildScreen);
        // once loaded, the levels are the stand-in world's: blocks -64..319 for a world top of 320
        assertTrue(h.frameUntil(() -> SelectingSupport.labels().equals(Arrays.asList("319", "-64")), 300));

        // held for 16 frames: a step at once and one every 8 frames
        SelectingSupport.press(h, "buildingdownUp", 16);
        // Worked: press holds for 16 + 1 frames, giving steps at 0, 8 and 16, so the top drops by
        // three, from 319 to 316. flyup pressed for 0 frames gives one step, so the bottom goes
        // from -64 to -63.
        SelectingSupport.press(h, "flyupUp", 0);
        assertEquals(Arrays.asList("316", "-63"), SelectingSupport.labels());
        // Held for 40 frames, each button asks for more steps than remain, so the labels stop at
        // the limits 319 and -64 instead of passing them.
        SelectingSupport.press(h, "buildingupUp", 40);
        SelectingSupport.press(h, "flydownUp", 40);
        assertEquals(Arrays.asList("319", "-64"), SelectingSupport.labels());
        // One more step down leaves the top at 318, the value later expected in EXTRA_TOP_Y.
        SelectingSupport.press(h, "buildingdownUp", 0);

        // finish is ignored while chunks are being loaded; the tick hides once it is taken
        assertTrue(h.frameUntil(() -> {
            // The tick is pressed on every frame it is visible, until the activity is finishing or
            // 300 frames have passed.
            if (SelectingSupport.panelShown("tickUp")) SelectingSupport.press(h, "tickUp", 0);
            return h.activity.isFinishing();
        }, 300));

        assertEquals(Activity.RESULT_OK, shadowOf(h.activity).getResultCode());
        Intent data = shadowOf(h.activity).getResultIntent();
        // The bottom and top are the levels the labels were left at, and the world top equals the
        // harness's WORLD_TOP.
        assertEquals(-64, data.getIntExtra(AndroidLauncher.EXTRA_BOTTOM_Y, 0));
        assertEquals(318, data.getIntExtra(AndroidLauncher.EXTRA_TOP_Y, 0));
        assertEquals(ViewerHarness.WORLD_TOP, data.getIntExtra(AndroidLauncher.EXTRA_BUILDING_WORLD_TOP, 0));
        assertTrue(data.getIntExtra(AndroidLauncher.EXTRA_CHUNKS_ON_X, 0) > 0);
        assertTrue(data.getIntExtra(AndroidLauncher.EXTRA_CHUNKS_ON_Y, 0) > 0);
        assertTrue(data.hasExtra(AndroidLauncher.EXTRA_AUTHOR));
        // Files expected: building.png in the cache, a .jpeg screenshot at EXTRA_SCREEN_PATH, and
        // area.txt in the folder given by EXTRA_ARRAY_PATH.
        assertTrue(new File(h.activity.getCacheDir(), "building.png").isFile());
        File screen = new File(data.getStringExtra(AndroidLauncher.EXTRA_SCREEN_PATH));
        assertTrue(screen.getName().endsWith(".jpeg") && screen.isFile());
        File area = new File(data.getStringExtra(AndroidLauncher.EXTRA_ARRAY_PATH));
        assertTrue(new File(area, "area.txt").isFile());
    }
}
