/*
 * Runs BackupsListActivity against a registered storage provider. Backups are world folders made
 * inside the app's backups directory, and the list is driven by clicking rows through its adapter.
 * After each click, tap waits with WorldsFixture.await, and only then do the assertions read the
 * world's files and Robolectric's toast record. Each scenario first installs the game, registers
 * storage and grants the folder as far as its case needs.
 */
package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.provider.DocumentsContract;
import android.widget.ListView;

import com.talderex.isometricviewer.BackupsListActivity;
import com.talderex.isometricviewer.R;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.WorldInfo;
import com.talderex.isometricviewer.Utils.ZipUtils;
import com.talderex.isometricviewer.worlds.WorldsFixture;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.storage.ExternalStorageDocumentsProvider;

/** B1: the backups list and a restore into the world through the document tree. */
@RunWith(RobolectricTestRunner.class)
public class BackupsListTest {

    /**
     * The backup has its own CURRENT, so a restore shows up as the world's CURRENT changing.
     */
    private static File backup(String name, String current) throws Exception {
        return ViewerHarness.world(BackupsListActivity.createBackupsDir(RuntimeEnvironment.getApplication()), name, current);
    }

    private static ListView list(BackupsListActivity a) {
        return a.findViewById(R.id.backups_list_view);
    }

    private static void tap(ListView list, int position) {
        // The click uses a freshly built row view, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        WorldsFixture.await();
    }

    @Test
    public void restoresATappedBackupIntoItsWorld() throws Exception {
        LauncherFixture.grantWorlds();
        // The world starts at MANIFEST-000009 with an extra 000010.ldb; after the restore its
        // CURRENT must read MANIFEST-000001 and that ldb must be gone, so the database was
        // replaced, not merged.
        File world = ViewerHarness.world(WorldsFixture.file(WorldsFixture.WORLDS), "world1", "MANIFEST-000009\n");
        ViewerHarness.write(new File(world, "db/000010.ldb"), "after the building");
        backup("world1", "MANIFEST-000001\n");
        BackupsListActivity a = Robolectric.buildActivity(BackupsListActivity.class).setup().get();
        assertEquals(a.getString(R.string.backups_title), a.getTitle().toString());
        ListView list = list(a);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("world1", ((WorldInfo) list.getAdapter().getItem(0)).getName());

        tap(list, 0);
        assertEquals("MANIFEST-000001\n", LauncherFixture.read(new File(world, "db/CURRENT")));
        assertFalse(new File(world, "db/000010.ldb").exists());
        assertFalse(new File(world, "newDB").exists());
        assertEquals(a.getString(R.string.restore_finished), ShadowToast.getTextOfLatestToast());
        // No fragment tagged "dialog" may remain once the restore has ended.
        assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Without the game, then with it but no grant on its folder, the restore can't reach the world:
     * its error toast, the dialog goes and the next tap is heard.
     */
    @Test
    public void restoreWithoutAccessShowsError() throws Exception {
        backup("world1", "MANIFEST-000001\n");
        // Run 1 has no game installed; run 2 has the game and storage but no grant. Each run adds
        // two toasts, one per tap, so the count is 2 and then 4.
        for (int run = 1; run <= 2; run++) {
            if (run == 2) {
                WorldsFixture.installGame("1.20.0");
                WorldsFixture.registerStorage();
            }
            BackupsListActivity a = Robolectric.buildActivity(BackupsListActivity.class).setup().get();
            tap(list(a), 0);
            // The second tap shows that the list still answers after the first restore failed.
            tap(list(a), 0);
            assertEquals(a.getString(R.string.restore_error), ShadowToast.getTextOfLatestToast());
            assertEquals(2 * run, ShadowToast.shownToastCount());
            assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
        }
    }

    /** A backup of a world no longer in the game: the error toast, and the dialog goes. */
    @Test
    public void restoreIntoAMissingWorldShowsError() throws Exception {
        LauncherFixture.grantWorlds();
        WorldsFixture.file(WorldsFixture.WORLDS).mkdirs();
        backup("world1", "MANIFEST-000001\n");
        BackupsListActivity a = Robolectric.buildActivity(BackupsListActivity.class).setup().get();
        tap(list(a), 0);
        assertEquals(a.getString(R.string.restore_error), ShadowToast.getTextOfLatestToast());
        assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
    }

    /** The storage stand-in, noting the MIME type each created document is given. */
    public static class TypedStorage extends ExternalStorageDocumentsProvider {
        /**
         * Static, so it holds on between restores; the test clears it just before its tap.
         */
        static final List<String> types = new ArrayList<>();

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
            // Records every MIME type in the order the documents are created, then creates them as
            // usual.
            types.add(mimeType);
            return super.createDocument(parentDocumentId, mimeType, displayName);
        }
    }

    /** The restored files are created with MIME types: CURRENT, with no extension, as generic binary. */
    @Test
    public void restoreCreatesFilesWithMimeTypes() throws Exception {
        WorldsFixture.installGame("1.20.0");
        WorldsFixture.registerStorage(TypedStorage.class);
        WorldsFixture.grant();
        ViewerHarness.world(WorldsFixture.file(WorldsFixture.WORLDS), "world1", "MANIFEST-000009\n");
        backup("world1", "MANIFEST-000001\n");
        TypedStorage.types.clear();
        tap(list(Robolectric.buildActivity(BackupsListActivity.class).setup().get()), 0);
        // Exactly two creates, in this order: a folder as MIME_TYPE_DIR, then a file as generic
        // binary.
        assertEquals(Arrays.asList(DocumentsContract.Document.MIME_TYPE_DIR, "application/octet-stream"), TypedStorage.types);
    }

    /** A zip that fails (here its archive's folder is missing) still ends, so its caller stops waiting. */
    @Test
    public void aFailedZipStillEnds() throws Exception {
        File world = backup("world1", "MANIFEST-000001\n");
        CountDownLatch ended = new CountDownLatch(1);
        // The zip's target folder "missing" doesn't exist, so writing the archive fails; end must
        // be called anyway.
        ZipUtils.zipInBackground(world.getPath(), new File(world, "missing/world1.zip").getPath(), false, new ZipUtils.ZipCallback() {
            @Override public void end() { ended.countDown(); }
            @Override public void start() {}
        });
        WorldsFixture.await();
        // A count of 0 means end ran.
        assertEquals(0, ended.getCount());
    }
}
