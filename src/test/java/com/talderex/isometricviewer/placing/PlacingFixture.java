/*
 * Drives the viewer in placing mode for the placing tests. The constructor lays out a world folder
 * once. start records the 2D or 3D choice in shared preferences and launches the viewer through
 * ViewerHarness. The other methods read private screen fields by reflection, press HUD buttons by
 * their region name and read what the install wrote. The harness lives in h and is null until
 * start runs, so start must come before any screen, field, tap or hold call, while stop on a
 * fixture never started does nothing.
 */
package com.talderex.isometricviewer.placing;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A world folder, the viewer started for placing into it, and presses on the placing HUDs. */
final class PlacingFixture {
    /**
     * Made under the test's root and kept across start and stop, so puts can still read files that
     * the install wrote into it.
     */
    final File world;
    ViewerHarness h;

    PlacingFixture(File root) throws IOException {
        world = ViewerHarness.world(root, "world1", "MANIFEST-000001\n");
    }

    /** A building of 2 x 2 chunks and levels 0..20, in a world 320 high; placed in 2D or in 3D first. */
    ViewerHarness start(boolean in2d) throws IOException {
        // commit, not apply, so the preference is on disk before the viewer reads it while
        // starting.
        RuntimeEnvironment.getApplication().getSharedPreferences("dimensionPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("placing2d", in2d).commit();
        DatabaseHolder.getInstance().close(); // a world another test left open would be kept
        h = ViewerHarness.startWithSurface(ViewerHarness.placing(world, ViewerConstants.EditMode.PLACING));
        // The screen to wait for follows the preference written above; waitFor gives up after 1000
        // frames and returns false, which fails the assertion.
        assertTrue(waitFor(in2d ? Placing2DScreen.class : Placing3DScreen.class));
        // A few frames so the new screen has run before the caller reads its fields or presses its
        // buttons.
        h.frames(5);
        return h;
    }

    void stop() {
        if (h != null) h.stop();
    }

    PlacingScreen screen() {
        return (PlacingScreen) h.game().getScreen();
    }

    /**
     * Polls frame by frame, for up to 1000 frames, until the current screen is an instance of the
     * given class; a subclass also counts.
     */
    boolean waitFor(Class<?> screen) {
        return h.frameUntil(() -> screen.isInstance(h.game().getScreen()), 1000);
    }

    /**
     * Widens any numeric field to float, so int fields such as buildingY come back as float too; a
     * non-numeric field throws ClassCastException.
     */
    float field(String name) {
        Object v = ReflectionHelpers.getField(screen(), name);
        return ((Number) v).floatValue();
    }

    /**
     * Touches down and up at the point ViewerHarness gives for the button's region.
     */
    void tap(String up) {
        Vector2 p = ViewerHarness.buttonPoint(up);
        h.tap(p.x, p.y);
    }

    /** Holds a button down for some frames. */
    void hold(String up, int frames) {
        Vector2 p = ViewerHarness.buttonPoint(up);
        h.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        h.frames(frames);
        h.touch(MotionEvent.ACTION_UP, p.x, p.y);
        // One more frame after the release, so the up event is handled before the caller reads any
        // state.
        h.frame();
    }

    /** Plays frames and the UI thread's queue until the viewer has finished. */
    boolean waitForFinish() {
        return h.playUntil(h.activity::isFinishing);
    }

    /**
     * Returns the install's output from the world's db folder, or an empty string when no file was
     * written, so a test can tell that nothing was put.
     */
    String puts() throws IOException {
        File f = new File(world, "db/stand-in-puts.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }
}
