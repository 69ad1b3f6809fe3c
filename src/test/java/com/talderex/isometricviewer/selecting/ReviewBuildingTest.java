/*
 * Starts the viewer in reviewing mode with building extras, then presses the tick or the cross.
 * The result code and the extras returned are checked. review builds the launch bundle and waits
 * for ReviewBuildingScreen.
 */
package com.talderex.isometricviewer.selecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.Screens3D.ReviewBuildingScreen;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;

import java.io.File;

import org.junit.Test;

/** V4: the review screen's tick returns the building extras, its cross cancels. */
public class ReviewBuildingTest extends ViewerTestBase {

    /** The review of a building of 3 x 4 chunks, levels 2..20. */
    private void review() throws Exception {
        // Only the bottom level and the chunk counts are set here; the top of 20 and the world top
        // of 320 expected later come from the placing bundle.
        Bundle b = ViewerHarness.placing(world(), ViewerConstants.EditMode.REVIEWING);
        b.putInt(AndroidLauncher.EXTRA_BOTTOM_Y, 2);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_X, 3);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_Y, 4);
        h = ViewerHarness.startWithSurface(b);
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof ReviewBuildingScreen, 300));
        h.frames(2);
    }

    @Test
    public void confirmReturnsTheBuilding() throws Exception {
        review();
        SelectingSupport.press(h, "tickUp", 0);

        assertTrue(h.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(h.activity).getResultCode());
        Intent data = shadowOf(h.activity).getResultIntent();
        // The file path and file name come back as separate extras: the folder holding
        // tempReading, and tempReading itself.
        assertEquals(new File(tmp.getRoot(), "tempReading").getParent(), data.getStringExtra(AndroidLauncher.EXTRA_FILE_PATH));
        assertEquals("tempReading", data.getStringExtra(AndroidLauncher.EXTRA_FILE_NAME));
        // Defaults of -1 make a missing extra fail instead of matching a default of 0.
        assertEquals(2, data.getIntExtra(AndroidLauncher.EXTRA_BOTTOM_Y, -1));
        assertEquals(20, data.getIntExtra(AndroidLauncher.EXTRA_TOP_Y, -1));
        assertEquals(3, data.getIntExtra(AndroidLauncher.EXTRA_CHUNKS_ON_X, -1));
        assertEquals(4, data.getIntExtra(AndroidLauncher.EXTRA_CHUNKS_ON_Y, -1));
        assertEquals(320, data.getIntExtra(AndroidLauncher.EXTRA_BUILDING_WORLD_TOP, -1));
        assertTrue(data.hasExtra(AndroidLauncher.EXTRA_ARRAY_PATH));
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        review();
        SelectingSupport.press(h, "cancelUp", 0);

        assertTrue(h.activity.isFinishing());
        // The cross ends with RESULT_CANCELED; no extras are checked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(h.activity).getResultCode());
    }
}
