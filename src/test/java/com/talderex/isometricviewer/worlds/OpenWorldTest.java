/*
 * Drives the world list under Robolectric from a tap on a world to the viewer, and from the
 * viewer's result back to the list's caller. Each test builds a fresh list through listed, which
 * writes two worlds into external storage and grants access, then taps a row. It then calls await,
 * because the world is copied on the background executor and the viewer is started from the main
 * looper. The started intent's extras are checked, and receiveResult feeds a viewer result back to
 * see whether the list finishes with it or stays open and shows a toast. DatabaseHolder is a
 * shared singleton: listed closes it first, and one test sets its opened flag directly.
 */
package com.talderex.isometricviewer.worlds;

import static com.talderex.isometricviewer.worlds.WorldsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.talderex.isometricviewer.FileUtils;
import com.talderex.isometricviewer.SelectingModeDialogFragment;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.photocrafter.Activity.ViewerActivity;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;
import com.talderex.photocrafter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** W2-W4: a tapped world opens in the viewer, and the viewer's result comes back to the list. */
@RunWith(RobolectricTestRunner.class)
public class OpenWorldTest {

    /** Two worlds: "flat" (newest, flat, 1.20.0) and "hills" (1.16.100); access granted earlier. */
    private static WorldListWIthAdsActivity listed(EditMode mode) throws IOException {
        // Without this close the list would refuse to open a world, as the second test shows when
        // opened is true.
        DatabaseHolder.getInstance().close(); // a viewer test of the same sandbox may have left its world open
        installGame("1.20.0");
        registerStorage();
        // The last three numbers become the version in level.dat (1.20.0). A generator of 2 is
        // what the tests later read back as a flat world, while hills uses 1 and is not flat. The
        // later modified time puts flat at row 0 and hills at row 1.
        writeWorld("flat", "Flat world", 1_600_000_000_000L, 2, 1, 20, 0);
        writeWorld("hills", "Hills", 1_500_000_000_000L, 1, 1, 16, 100);
        grant();
        // setup takes the activity through create, start and resume. await then lets the list load
        // its worlds in the background and post them to the adapter.
        WorldListWIthAdsActivity list = start(listIntent(mode)).get();
        await();
        return list;
    }

    private static void tap(WorldListWIthAdsActivity list, int position) {
        ListView view = list.findViewById(R.id.worlds_list);
        // The adapter's own view for that row is passed as the clicked view, and the row id is the
        // position, so the list's click handler sees what a real tap would give it.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static Intent open(WorldListWIthAdsActivity list) {
        tap(list, 0);
        await();
        // Throws if the tap started nothing, so callers rely on row 0 opening straight away, which
        // holds in PLACING mode.
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static File tempCopy(WorldListWIthAdsActivity list, String folder) {
        // The folder the list copies a world into before it starts the viewer, for example
        // <external files>/<temp folder>/flat.
        return new File(list.getExternalFilesDir(null), WorldsListActivity.TEMP_WORLDS_FOLDER_NAME + "/" + folder);
    }

    @Test
    public void placingTapCopiesTheWorldAndStartsTheViewerOnce() throws IOException {
        WorldListWIthAdsActivity list = listed(EditMode.PLACING);
        // The second tap comes before the first copy has ended, and the single started activity
        // checked below shows that it is ignored.
        tap(list, 0);
        tap(list, 0);
        // This drains only the copy. The viewer's start is still queued on the main looper, so
        // nothing has been started until await idles it.
        BackgroundExecutor.shutdownPool();
        assertNull(shadowOf(list).getNextStartedActivityForResult()); // started from the UI thread, not the copy's
        await();

        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // The request code the list uses for the viewer in PLACING mode; the selecting path uses
        // 1456.
        assertEquals(8842, started.requestCode);
        Intent viewer = started.intent;
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // worldTop and maxSupportedBlock follow from the world's version: 320 and 839 for 1.20.0
        // here, 256 and 709 for 1.16.100 in the selecting test.
        assertEquals(320, viewer.getIntExtra("worldTop", 0));
        assertEquals(839, viewer.getIntExtra("maxSupportedBlock", 0));
        assertTrue(viewer.getBooleanExtra("isWorldFlat", false));
        // the write test fails here (Robolectric's ParcelFileDescriptor can't open the folder it creates),
        // so the world is read from a copy in the app's temp folder
        assertFalse(viewer.getBooleanExtra("canAccessScopedStorage", true));
        assertEquals(tempCopy(list, "flat").getAbsolutePath(), viewer.getStringExtra("pathToMinecraftWorld"));
        assertTrue(new File(tempCopy(list, "flat"), "db/CURRENT").exists());
        assertEquals("flat", viewer.getStringExtra("worldFolderName"));
        // The viewer gets the granted tree URI, the worlds folder's document id and the building
        // path from the list's own intent, passed through unchanged.
        assertEquals(tree(FILES).toString(), viewer.getStringExtra("worldsFolder"));
        assertEquals(WORLDS, viewer.getStringExtra("currentPrimary"));
        assertEquals(EditMode.PLACING, viewer.getSerializableExtra("mode"));
        assertEquals("/building", viewer.getStringExtra("filePath"));
    }

    @Test
    public void aWorldIsNotOpenedWhileADatabaseIsOpenOrWhenItDoesNotFit() throws Exception {
        WorldListWIthAdsActivity list = listed(EditMode.PLACING);
        // The private flag is set with reflection so that the list sees a database still open
        // without one being opened. The finally block clears it again, because the singleton
        // outlives this test.
        ReflectionHelpers.setField(DatabaseHolder.getInstance(), "opened", true);
        try {
            tap(list, 0);
            await();
        } finally {
            ReflectionHelpers.setField(DatabaseHolder.getInstance(), "opened", false);
        }
        assertEquals(string(R.string.previous_world_still_open), ShadowToast.getTextOfLatestToast());

        // The world's file is stretched 1 GiB past the free space of the app's files volume, so
        // that whatever margin the list adds, the copy cannot fit.
        long free = RuntimeEnvironment.getApplication().getFilesDir().getFreeSpace();
        try (RandomAccessFile big = new RandomAccessFile(new File(file(WORLDS), "flat/db/000005.ldb"), "rw")) {
            big.setLength(free + (1L << 30)); // sparse: takes no room
        }
        tap(list, 0);
        await();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // Every shown toast is searched, not only the latest, and its text is read from the
        // shadow's private field. The message is the not-enough-space text followed by a size in
        // GiB.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .map(toast -> ReflectionHelpers.<String>getField(Shadow.extract(toast), "text"))
                .anyMatch(text -> text.startsWith(string(R.string.not_enough_space)) && text.endsWith(" GiB")));
        // The copy is refused before it begins, so the temp folder for the world is never created.
        assertFalse(tempCopy(list, "flat").exists());
    }

    @Test
    public void selectingTapAsksTheModeFirstAndPassesTheChoice() throws IOException {
        WorldListWIthAdsActivity list = listed(EditMode.SELECTING);
        tap(list, 1);
        await();
        // In SELECTING mode the tap shows the mode dialog first, so nothing is started until a
        // mode is chosen.
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        SelectingModeDialogFragment dialog = (SelectingModeDialogFragment)
                list.getSupportFragmentManager().findFragmentByTag(SelectingModeDialogFragment.TAG);
        ((RadioGroup) dialog.requireView().findViewById(R.id.modeRadioGroup)).check(R.id.radioRestore);
        dialog.requireView().findViewById(R.id.modeButton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1456, started.requestCode);
        assertEquals(SelectingModeDialogFragment.MODE_EAR_CLIPPED, started.intent.getIntExtra("selectingMode", -1));
        assertEquals("hills", started.intent.getStringExtra("worldFolderName"));
        assertEquals(256, started.intent.getIntExtra("worldTop", 0));
        assertEquals(709, started.intent.getIntExtra("maxSupportedBlock", 0));
        assertFalse(started.intent.getBooleanExtra("isWorldFlat", true));
    }

    @Test
    public void viewerSuccessAndImportRequestReturnToTheCaller() throws IOException {
        // RESULT_OK and -9812 both finish the list. Only -9812 sets needImportToMinecraft in the
        // result. Each pass builds a new list, because the first one has finished.
        for (int code : new int[]{Activity.RESULT_OK, -9812}) {
            WorldListWIthAdsActivity list = listed(EditMode.PLACING);
            shadowOf(list).receiveResult(open(list), code, new Intent().putExtra("pathToMinecraftWorld", "/placed"));
            // The list's reply to the result is posted to the main looper, so it must be idled
            // before the asserts.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(list.isFinishing());
            assertEquals(code, shadowOf(list).getResultCode());
            Intent result = shadowOf(list).getResultIntent();
            assertEquals("/placed", result.getStringExtra("pathToMinecraftWorld"));
            // The result carries the viewer's path, plus the tapped folder's name and the building
            // path that the list adds itself.
            assertEquals("flat", result.getStringExtra(WorldsListActivity.CLICKED_WORLD_FOLDER_NAME));
            assertEquals("/building", result.getStringExtra("filePath"));
            assertEquals(code == -9812, result.getBooleanExtra("needImportToMinecraft", false));
        }
    }

    @Test
    public void viewerCancelAndErrorsKeepTheListOpenAndReopeningCopiesAfresh() throws IOException {
        WorldListWIthAdsActivity list = listed(EditMode.PLACING);
        // A cancel with no data keeps the list open, and the next open(list) taps the same world
        // again.
        shadowOf(list).receiveResult(open(list), Activity.RESULT_CANCELED, null);
        // A file put into the temp copy that the game's world does not have. Its removal proves
        // that the next open copies afresh and does not reuse the copy.
        File stale = new File(tempCopy(list, "flat"), "db/000009.ldb"); // the game's world no longer has it
        assertTrue(stale.createNewFile());
        shadowOf(list).receiveResult(open(list), -42342, new Intent().putExtra("error", "Viewer failed"));
        assertEquals("Viewer failed", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.exists()); // opening again gives a fresh copy
        // A negative bytesLeft is shown as the number of bytes missing: -2048 gives the
        // not-enough-space text followed by formatFileSize(2048).
        shadowOf(list).receiveResult(open(list), 7, new Intent().putExtra("bytesLeft", -2048L));
        assertEquals(string(R.string.not_enough_space) + FileUtils.formatFileSize(2048), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());

        // A result code outside the ones the earlier steps handled finishes the list and passes
        // the code on, even with no data.
        shadowOf(list).receiveResult(open(list), -565, null);
        assertTrue(list.isFinishing());
        assertEquals(-565, shadowOf(list).getResultCode());
    }
}
