/*
 * Runs placing end to end through touch input and HUD presses. The 3D test drags the building,
 * raises and lowers it, rotates it and confirms. It then checks the written put line, the progress
 * fragment, the result code and intent, and the installed counter. The 2D test moves the building
 * with the arrow buttons, switches to 3D and back, confirms into the elevation screen, changes the
 * height and confirms again. Both compare the put text with field values read just before the
 * final tap.
 */
package com.talderex.isometricviewer.placing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.BackupsListActivity;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Elevation3DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.ViewerHarness;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** V2 and V3: placing a building in 3D and in 2D, from the viewer's start to the install. */
@RunWith(RobolectricTestRunner.class)
public class PlacingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PlacingFixture f;

    @Before
    public void setUp() throws Exception {
        // Only the world is made here; each test calls start with the dimension it needs.
        f = new PlacingFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void place3d() throws Exception {
        ViewerHarness h = f.start(false);

        // drag the building sideways: it moves on whole blocks (32 units)
        float x0 = f.field("buildingOffsetX");
        PerspectiveCamera cam = ReflectionHelpers.getField(f.screen(), "buildingCamera");
        // project gives screen y measured from the bottom; sy flips it to the top-down coordinates
        // that touch events use.
        Vector3 p = cam.project(new Vector3((Vector3) ReflectionHelpers.getField(f.screen(), "buildingCenter")));
        float sy = ViewerHarness.HEIGHT - p.y;
        h.touch(MotionEvent.ACTION_DOWN, p.x, sy);
        // A frame after each event lets down, a 200-pixel move right, and up be handled in order;
        // the up ends the drag and snaps it.
        h.frame();
        h.touch(MotionEvent.ACTION_MOVE, p.x + 200, sy);
        h.frame();
        h.touch(MotionEvent.ACTION_UP, p.x + 200, sy);
        h.frame();
        float x1 = f.field("buildingOffsetX");
        assertTrue("moved " + x0 + " -> " + x1, x1 != x0);
        // A remainder of 0 shows the offset ended on a block edge.
        assertEquals(0, x1 % 32, 0);

        int y0 = (int) f.field("buildingY");
        // Raised for 20 frames and lowered for 40, so the final height must be below the raised
        // one; only the direction is checked, not the step size.
        f.hold("buildingupUp", 20);
        int y1 = (int) f.field("buildingY");
        assertTrue(y1 > y0);
        f.hold("buildingdownUp", 40);
        assertTrue(f.field("buildingY") < y1);

        f.tap("rotateUp");
        assertEquals(90, f.field("buildingRotation"), 0);
        // Read after rotating, because the put records the height current at confirm.
        int y = (int) f.field("buildingY");

        f.tap("tickUp");
        assertTrue(f.waitForFinish());
        // The assertion message is the whole put text, shown on failure; the prefix fixes the
        // field order as rotation, offsetX, y.
        assertTrue(f.puts(), f.puts().startsWith("rotation 90 offsetX " + x1 + " y " + y + " "));
        // the put reported its progress
        assertNotNull(h.activity.getFragmentManager().findFragmentByTag("installingProgress"));
        // a world copied to the app (no scoped access): the list is asked to import it, with no backup
        assertEquals(AndroidLauncher.RESULT_CODE_NEEDS_IMPORT, shadowOf(h.activity).getResultCode());
        assertEquals(f.world.getAbsolutePath(), shadowOf(h.activity).getResultIntent().getStringExtra("pathToMinecraftWorld"));
        // No backup folder named after the world exists in the backups directory.
        assertFalse(new File(BackupsListActivity.createBackupsDir(h.activity), "world1").exists());
        // The counter defaults to 0 when absent and is 1 after the one install in this fresh app.
        assertEquals(1, h.activity.getSharedPreferences(AndroidLauncher.BUILDINGS_INSTALLED_PREFS, 0).getInt("installed", 0));
    }

    @Test
    public void place2dThenElevate() throws Exception {
        ViewerHarness h = f.start(true);

        // the arrows move the building (and the map with it) block by block
        float x0 = f.field("buildingOffsetX");
        float z0 = f.field("buildingOffsetZ");
        // Three frames each on right and up; both offsets must change, and x must move by a whole
        // number of 32-unit blocks.
        f.hold("buildingRightUp", 3);
        f.hold("buildingupUp", 3);
        float x = f.field("buildingOffsetX");
        float z = f.field("buildingOffsetZ");
        assertTrue(x != x0 && z != z0);
        assertEquals(0, (x - x0) % 32, 0);
        f.tap("rotateUp");

        // to 3D and back keeps the place and the rotation
        f.tap("up3d");
        assertTrue(f.waitFor(Placing3DScreen.class));
        h.frames(3);
        assertEquals(x, f.field("buildingOffsetX"), 0);
        assertEquals(90, f.field("buildingRotation"), 0);
        f.tap("up2d");
        assertTrue(f.waitFor(Placing2DScreen.class));
        h.frames(3);
        assertEquals(z, f.field("buildingOffsetZ"), 0);

        f.tap("tickUp");
        // In 2D the tick leads to Elevation3DScreen instead of finishing, and the rotation carries
        // over.
        assertTrue(f.waitFor(Elevation3DScreen.class));
        h.frames(3);
        assertEquals(90, f.field("buildingRotation"), 0);
        int y0 = (int) f.field("buildingY");
        f.hold("buildingupUp", 36);
        f.hold("buildingdownUp", 4);
        int y = (int) f.field("buildingY");
        // 36 frames up and 4 down must net exactly 2 levels above y0, so this assertion depends on
        // the screen's repeat timing for held buttons.
        assertEquals(y0 + 2, y);

        f.tap("tickUp");
        assertTrue(f.waitForFinish());
        // The put must start with rotation, offsetX, y and offsetZ in that order, carrying the
        // values read after moving and elevating.
        assertTrue(f.puts(), f.puts().startsWith("rotation 90 offsetX " + x + " y " + y + " offsetZ " + z));
    }
}
