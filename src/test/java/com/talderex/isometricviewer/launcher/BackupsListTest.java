package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.talderex.isometricviewer.BackupsListActivity;
import com.talderex.isometricviewer.R;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.WorldInfo;
import com.talderex.isometricviewer.worlds.WorldsFixture;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B1: the backups list and a restore into the world through the document tree. */
@RunWith(RobolectricTestRunner.class)
public class BackupsListTest {

    private static File backup(String name, String current) throws Exception {
        return ViewerHarness.world(BackupsListActivity.createBackupsDir(RuntimeEnvironment.getApplication()), name, current);
    }

    private static ListView list(BackupsListActivity a) {
        return a.findViewById(R.id.backups_list_view);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        WorldsFixture.await();
    }

    @Test
    public void restoresATappedBackupIntoItsWorld() throws Exception {
        LauncherFixture.grantWorlds();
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
        assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
    }

    /** Without a grant on the worlds folder the restore can't reach the world: its error toast. */
    @Test
    public void restoreWithoutAccessShowsError() throws Exception {
        backup("world1", "MANIFEST-000001\n");
        BackupsListActivity a = Robolectric.buildActivity(BackupsListActivity.class).setup().get();
        tap(list(a), 0);
        assertEquals(a.getString(R.string.restore_error), ShadowToast.getTextOfLatestToast());
    }
}
