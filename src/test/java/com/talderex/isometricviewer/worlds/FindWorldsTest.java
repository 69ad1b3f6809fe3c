/*
 * Checks how the world list activity finds the game and its worlds. With no game, or a non-numeric
 * version and no worlds folder, it shows the install buttons. Without a grant, a help dialog opens
 * the document tree picker, whose grant is persisted and whose worlds are listed newest first.
 * With a grant already persisted, the worlds show at once and the snackbar action removes the
 * saved package name. The WorldsFixture statics set up the installed package, storage, worlds and
 * grants.
 */
package com.talderex.isometricviewer.worlds;

import static com.talderex.isometricviewer.worlds.WorldsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talderex.isometricviewer.HelpAccessDialog;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.WorldInfo;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;
import com.talderex.photocrafter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** W1: the game is detected, access to its worlds folder is granted, the worlds are listed. */
@RunWith(RobolectricTestRunner.class)
public class FindWorldsTest {

    @Test
    public void withoutTheGameTheInstallButtonsOpenTheStore() throws Exception {
        // null means no game package is installed; clearing the legacy folders leaves nothing to
        // find on storage.
        installGame(null);
        clearLegacyWorldFolders();
        WorldListWIthAdsActivity list = start(listIntent(EditMode.PLACING)).get();

        assertNotNull(list.findViewById(R.id.craftWorld));
        assertNotNull(list.findViewById(R.id.craftingAndBuilding));
        list.findViewById(R.id.minecraftPE).performClick();
        // The install button starts a store intent whose data names the GAME package.
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals("market://details?id=" + GAME, store.getDataString());
    }

    /** A game whose version name isn't numeric, and no worlds folder on storage: the install buttons. */
    @Test
    public void aGameWithAnUnreadableVersionAndNoWorldsFolderShowsTheInstallButtons() throws Exception {
        installGame("1.20.0-beta");
        clearLegacyWorldFolders();
        WorldListWIthAdsActivity list = start(listIntent(EditMode.PLACING)).get();

        assertNotNull(list.findViewById(R.id.minecraftPE));
    }

    @Test
    public void withoutAGrantTheHelpDialogLeadsToThePickerAndTheWorldsAreListedNewestFirst() throws Exception {
        installGame("1.20.0");
        registerStorage();
        writeWorld("old", "Old world", 1_000_000_000_000L, 1, 1, 20, 0);
        // The third argument is larger for "new", and the list puts that world first even though
        // it was written second.
        writeWorld("new", "New world", 1_600_000_000_000L, 2, 1, 20, 0);
        WorldListWIthAdsActivity list = start(listIntent(EditMode.PLACING)).get();

        HelpAccessDialog help = (HelpAccessDialog) list.getSupportFragmentManager().findFragmentByTag(HelpAccessDialog.TAG);
        // The dialog's button must launch ACTION_OPEN_DOCUMENT_TREE with its initial URI at the
        // FILES document.
        help.requireView().findViewById(R.id.helpAccessButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(DocumentsContract.buildDocumentUri(tree(FILES).getAuthority(), FILES),
                picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        // Delivers the picker result as if the FILES tree was chosen; await lets the listing
        // finish before the rows are checked.
        shadowOf(list).receiveResult(picker.intent, WorldListWIthAdsActivity.RESULT_OK, new Intent().setData(tree(FILES)));
        await();

        assertEquals(tree(FILES), list.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertRows(list, "New world", "Old world");
    }

    @Test
    public void aPersistedGrantListsTheWorldsAtOnceAndTheSnackbarActionDetectsTheGameAgain() throws Exception {
        installGame("1.20.0");
        registerStorage();
        writeWorld("only", "Only world", 1_600_000_000_000L, 1, 1, 20, 0);
        grant();
        WorldListWIthAdsActivity list = start(listIntent(EditMode.PLACING)).get();
        await();

        // With a grant already persisted, no help dialog is shown.
        assertNull(list.getSupportFragmentManager().findFragmentByTag(HelpAccessDialog.TAG));
        assertRows(list, "Only world");

        // A stale package name is saved, and the main looper is idled so the snackbar is shown
        // before its action is clicked.
        list.getSharedPreferences("queryPackagePrefs", 0).edit().putString("queryPackageName", "stale").commit();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The action removes the saved key, and the hint then shows the
        // no_worlds_or_wrong_game_195 drawable.
        assertFalse(list.getSharedPreferences("queryPackagePrefs", 0).contains("queryPackageName"));
        ImageView hint = list.findViewById(R.id.noWorldsOrBadGame);
        assertEquals(R.drawable.no_worlds_or_wrong_game_195, shadowOf(hint.getDrawable()).getCreatedFromResId());
    }

    /**
     * For each expected name, in order: the row count must match, and each row must show the title
     * and the world's date string. Its thumbnail must have a controller, and the world's URI must
     * be the child-documents URI under the FILES tree at WORLDS plus the world's name.
     */
    private static void assertRows(WorldListWIthAdsActivity list, String... names) {
        ListView view = list.findViewById(R.id.worlds_list);
        assertEquals(names.length, view.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = view.getAdapter().getView(i, null, view);
            WorldInfo world = (WorldInfo) view.getAdapter().getItem(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
            assertEquals(world.getDateString(), ((TextView) row.findViewById(R.id.itemSubtitle)).getText().toString());
            assertNotNull(((SimpleDraweeView) row.findViewById(R.id.itemThumbnail)).getController());
            assertEquals(DocumentsContract.buildChildDocumentsUriUsingTree(tree(FILES), WORLDS + "/" + world.getName()),
                    world.getWorldUri());
        }
    }
}
