/*
 * Starts a placing viewer on broken or healthy worlds and waits for the AlertDialog the viewer
 * raises. It checks the dialog's message and button texts, then clicks a button and checks that
 * the activity finishes. The broken cases differ only in what the world folder holds: no db
 * folder, or a db folder without CURRENT.
 */
package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talderex.isometricviewer.R;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.ViewerTestBase;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** V8: the database's dialogs and the back key's. */
public class ViewerDialogsTest extends ViewerTestBase {

    /** Plays until the viewer shows a dialog, and returns it. */
    private AlertDialog dialogOf(File world) throws Exception {
        // The dialog comes from the UI thread once the game has tried the database, so playUntil
        // idles the main looper between frames until one is the latest.
        h = ViewerHarness.startWithSurface(ViewerHarness.placing(world, EditMode.PLACING));
        assertTrue(h.playUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void databaseThatCantBeOpenedExits() throws Exception {
        // Without even a db folder the viewer shows the locked message, not the corrupted one.
        File world = new File(tmp.getRoot(), "world1"); // no db folder
        world.mkdirs();
        AlertDialog dialog = dialogOf(world);
        assertEquals(h.activity.getString(R.string.db_locked_message), message(dialog));
        // The activity stays open until the positive button is pressed.
        assertFalse(h.activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherFixture.idle();
        assertTrue(h.activity.isFinishing());
    }

    @Test
    public void corruptedDatabase() throws Exception {
        // A db folder without CURRENT gives the corrupted message, whose negative button is
        // labelled as the exit.
        AlertDialog dialog = dialogOf(ViewerHarness.world(tmp.getRoot(), "world1", null)); // no CURRENT
        assertEquals(h.activity.getString(R.string.db_corrupted_message), message(dialog));
        assertEquals(h.activity.getString(R.string.db_corrupted_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherFixture.idle();
        assertTrue(h.activity.isFinishing());
    }

    @Test
    public void backKeyAsksContinueOrLeave() throws Exception {
        h = ViewerHarness.startWithSurface(ViewerHarness.placing(world(), EditMode.PLACING));
        // The back key is only sent once the placing screen is up.
        assertTrue(h.frameUntil(() -> h.game().getScreen() instanceof Placing3DScreen, 400));
        h.key(KeyEvent.KEYCODE_BACK);
        // The key's frame posts the dialog, and idling shows it.
        LauncherFixture.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(h.activity.getString(R.string.dialog_message), message(dialog));
        assertEquals(h.activity.getString(R.string.dialog_continue), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherFixture.idle();
        assertTrue(h.activity.isFinishing());
        // Leaving through the negative button finishes the activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(h.activity).getResultCode());
    }
}
