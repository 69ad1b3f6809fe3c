package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.BackupsListActivity;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.ViewerHarness;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** V2's install hand-off: backup, progress dialog, result for the world list, installed count. */
@RunWith(RobolectricTestRunner.class)
public class InstallHandOffTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ViewerHarness h;

    @After
    public void tearDown() {
        LauncherFixture.stop(h);
    }

    private PlacingScreen startPlacing() throws Exception {
        File world = LauncherFixture.world(tmp.getRoot(), "world1", "MANIFEST-000001\n");
        h = ViewerHarness.startWithSurface(LauncherFixture.placing(world, EditMode.PLACING));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof Placing3DScreen, 400));
        return (PlacingScreen) h.game().getScreen();
    }

    /** A world copied to the app (no scoped access): put in place, the list is asked to import it. */
    @Test
    public void installWithoutScopedAccessAsksForImport() throws Exception {
        PlacingScreen screen = startPlacing();
        screen.finish();
        assertTrue(LauncherFixture.playUntil(h, h.activity::isFinishing));

        assertEquals(AndroidLauncher.RESULT_CODE_WITH_PATH, shadowOf(h.activity).getResultCode());
        Intent data = shadowOf(h.activity).getResultIntent();
        assertEquals(new File(tmp.getRoot(), "world1").getAbsolutePath(), data.getStringExtra("pathToMinecraftWorld"));
        assertTrue(new File(tmp.getRoot(), "world1/db/stand-in-puts.txt").exists());
        // without scoped access the world list's copy is not backed up
        assertFalse(new File(BackupsListActivity.createBackupsDir(h.activity), "world1").exists());
        assertEquals(1, h.activity.getSharedPreferences(AndroidLauncher.BUILDINGS_INSTALLED_PREFS, 0).getInt("installed", 0));
        // the put reported its progress in the install dialog
        assertNotNull(h.activity.getFragmentManager().findFragmentByTag("installingProgress"));
    }

    /** The install dialog's cancel stops the put of the placing screen. */
    @Test
    public void installDialogCancels() throws Exception {
        PlacingScreen screen = startPlacing();
        h.activity.setMode(0);
        LauncherFixture.idle();
        DialogFragment f = (DialogFragment) h.activity.getFragmentManager().findFragmentByTag("installingProgress");
        AlertDialog dialog = (AlertDialog) f.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherFixture.idle();
        assertTrue(screen.isBuildingInstallingCanceled());
        assertFalse(dialog.isShowing());
    }

    /** From API 30 with scoped access the world's db, name and icon are copied through the document tree. */
    @Test
    public void backupThroughDocumentTree() throws Exception {
        LauncherFixture.grantWorlds();
        File world = LauncherFixture.world(LauncherFixture.file(LauncherFixture.WORLDS), "world1", "MANIFEST-000007\n");
        LauncherFixture.write(new File(world, "db/000005.ldb"), "blocks");
        Bundle b = LauncherFixture.placing(world, EditMode.PLACING);
        b.putString("minecraftWorldFolder", DocumentsContract.buildChildDocumentsUriUsingTree(
                LauncherFixture.tree(LauncherFixture.FILES), LauncherFixture.WORLDS + "/world1").toString());
        b.putString("currentPrimary", LauncherFixture.WORLDS);
        b.putString("pathToMinecraftWorld", "world1");
        b.putBoolean("canAccessScopedStorage", true);
        ViewerHarness v = ViewerHarness.start(b);

        AtomicBoolean done = new AtomicBoolean();
        Thread installer = new Thread(() -> v.activity.setListener(() -> done.set(true)));
        installer.start();
        installer.join();
        LauncherFixture.idle();

        assertTrue(done.get());
        File backup = new File(BackupsListActivity.createBackupsDir(RuntimeEnvironment.getApplication()), "world1");
        assertEquals("MANIFEST-000007\n", LauncherFixture.read(new File(backup, "db/CURRENT")));
        assertEquals("blocks", LauncherFixture.read(new File(backup, "db/000005.ldb")));
        assertEquals("world1", LauncherFixture.read(new File(backup, "levelname.txt")));
        assertEquals(0, v.activity.getElapsed());
    }
}
