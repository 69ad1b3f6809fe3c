/*
 * Base class for the Robolectric viewer tests: subclasses build worlds under tmp and assign h, and
 * the @After hook stops h, so its database and background pool are released before the next test.
 */
package com.talderex.isometricviewer;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A viewer test: its world in tmp, and its viewer h stopped afterwards (the database closed for the next test). */
@RunWith(RobolectricTestRunner.class)
public abstract class ViewerTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected ViewerHarness h;

    /** The world "world1" in tmp, with its database. */
    protected File world() throws IOException {
        return ViewerHarness.world(tmp.getRoot(), "world1", "MANIFEST-000001\n");
    }

    @After
    public void stopViewer() {
        // h stays null when a test never started a viewer.
        if (h != null) h.stop();
    }
}
