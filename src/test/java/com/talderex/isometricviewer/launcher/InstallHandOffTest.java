/*
 * Covers two install paths of ViewerActivity. One drives the install progress dialog of a running
 * placing screen and cancels it. The other makes a backup while the world is reached only through
 * a granted document tree, then checks the copied files in the app's backups directory. In both,
 * the main looper is idled after each step that posts UI work.
 */
package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.talderex.isometricviewer.BackupsListActivity;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;
import com.talderex.isometricviewer.worlds.WorldsFixture;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** V2's install branches: the progress dialog's cancel, the backup through the document tree. */
public class InstallHandOffTest extends ViewerTestBase {

    /**
     * Placing mode with a surface, played for up to 400 frames until Placing3DScreen is current.
     */
    private PlacingScreen startPlacing() throws Exception {
        File world = world();
        h = ViewerHarness.startWithSurface(ViewerHarness.placing(world, EditMode.PLACING));
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof Placing3DScreen, 400));
        return (PlacingScreen) h.game().getScreen();
    }

    /** The install dialog's cancel stops the put of the placing screen. */
    @Test
    public void installDialogCancels() throws Exception {
        PlacingScreen screen = startPlacing();
        // Progress 0 brings up the installingProgress dialog fragment; idling lets it be committed
        // and shown.
        h.activity.onInstallProgress(0);
        LauncherFixture.idle();
        DialogFragment f = (DialogFragment) h.activity.getFragmentManager().findFragmentByTag("installingProgress");
        AlertDialog dialog = (AlertDialog) f.getDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the cancel; afterwards the screen reports the install as canceled
        // and the dialog is gone.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherFixture.idle();
        assertTrue(screen.isBuildingInstallingCanceled());
        assertFalse(dialog.isShowing());
    }

    /** From API 30 with scoped access the world's db, name and icon are copied through the document tree. */
    @Test
    public void backupThroughDocumentTree() throws Exception {
        LauncherFixture.grantWorlds();
        File world = ViewerHarness.world(WorldsFixture.file(WorldsFixture.WORLDS), "world1", "MANIFEST-000007\n");
        ViewerHarness.write(new File(world, "db/000005.ldb"), "blocks");
        Bundle b = ViewerHarness.placing(world, EditMode.PLACING);
        // The world is reached only through the granted tree: minecraftWorldFolder is the
        // child-documents URI of WORLDS/world1, pathToMinecraftWorld is just the folder name, and
        // scoped access is on.
        b.putString("minecraftWorldFolder", DocumentsContract.buildChildDocumentsUriUsingTree(
                WorldsFixture.tree(WorldsFixture.FILES), WorldsFixture.WORLDS + "/world1").toString());
        b.putString("currentPrimary", WorldsFixture.WORLDS);
        b.putString("pathToMinecraftWorld", "world1");
        b.putBoolean("canAccessScopedStorage", true);
        // No surface is made, so only the activity's backup runs, not the game.
        ViewerHarness v = ViewerHarness.start(b);

        AtomicBoolean done = new AtomicBoolean();
        // makeBackup runs on its own thread and the test joins it; its callback sets done, and the
        // main looper is then idled for anything posted meanwhile.
        Thread installer = new Thread(() -> v.activity.makeBackup(() -> done.set(true)));
        installer.start();
        installer.join();
        LauncherFixture.idle();

        assertTrue(done.get());
        // The backup lands in the app's backups directory under the world's folder name.
        File backup = new File(BackupsListActivity.createBackupsDir(RuntimeEnvironment.getApplication()), "world1");
        assertEquals("MANIFEST-000007\n", LauncherFixture.read(new File(backup, "db/CURRENT")));
        assertEquals("blocks", LauncherFixture.read(new File(backup, "db/000005.ldb")));
        assertEquals("world1", LauncherFixture.read(new File(backup, "levelname.txt")));
        assertEquals(0, v.activity.getInstallResult());
    }
}
