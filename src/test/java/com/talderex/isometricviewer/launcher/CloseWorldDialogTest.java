/*
 * Shows CloseWorldDialog inside a CloseWorldHost and checks what the host records. The close
 * button reports the checkbox state through confirmed and removes the fragment. Cancelling sets
 * cancelled and leaves confirmed null.
 */
package com.talderex.isometricviewer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.talderex.isometricviewer.CloseWorldDialog;
import com.talderex.isometricviewer.CloseWorldHost;
import com.talderex.isometricviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D1: CloseWorldDialog shown by a host activity. */
@RunWith(RobolectricTestRunner.class)
public class CloseWorldDialogTest {

    private static CloseWorldDialog show(CloseWorldHost host) {
        CloseWorldDialog dialog = new CloseWorldDialog();
        // commitNow adds the fragment synchronously, so its dialog already exists for the
        // assertion.
        host.getSupportFragmentManager().beginTransaction().add(dialog, CloseWorldDialog.TAG).commitNow();
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void buttonReportsTheCheckbox() {
        CloseWorldHost host = Robolectric.buildActivity(CloseWorldHost.class).setup().get();
        CloseWorldDialog dialog = show(host);
        ((CheckBox) dialog.getDialog().findViewById(R.id.closeWorldCheckBox)).setChecked(true);
        dialog.getDialog().findViewById(R.id.closeWorldButton).performClick();
        // Runs the callbacks queued on the main looper, so the host has seen the result before it
        // is checked.
        LauncherFixture.idle();
        assertEquals(Boolean.TRUE, host.confirmed);
        assertFalse(host.cancelled);
        assertNull(host.getSupportFragmentManager().findFragmentByTag(CloseWorldDialog.TAG));

        // A fresh dialog with its checkbox left unchecked reports FALSE, overwriting the TRUE from
        // before.
        show(host).getDialog().findViewById(R.id.closeWorldButton).performClick();
        assertEquals(Boolean.FALSE, host.confirmed);
    }

    @Test
    public void cancelReportsCancel() {
        CloseWorldHost host = Robolectric.buildActivity(CloseWorldHost.class).setup().get();
        show(host).getDialog().cancel();
        LauncherFixture.idle();
        assertTrue(host.cancelled);
        assertNull(host.confirmed);
    }
}
