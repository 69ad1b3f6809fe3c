/*
 * Drives the options dialog of GeneratingActivity through PhotoScreens and checks how the typed
 * maximum width and height in blocks are read back. limits() opens, fills and dismisses the dialog
 * each time, then asks that fragment for both values. A second test shows that generating without
 * ever opening the options uses the 100×100 default.
 */
package com.talderex.photocrafter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.View.Dialog.OptionsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private static String limits(GeneratingActivity screen, String maxWidth, String maxHeight) {
        OptionsDialogFragment options = (OptionsDialogFragment) PhotoScreens.setOptions(screen, maxWidth, maxHeight);
        return options.getMaxWidth(screen) + "x" + options.getMaxHeight(screen);
    }

    /** P2: "options" asks the max size in blocks; empty input takes the default, 0 becomes 1, beyond int range no limit, non-digits are dropped. */
    @Test
    public void optionsFollowTheDialogsRules() throws Exception {
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(4, 4, Color.RED, Color.RED, Color.RED, Color.RED));
        PhotoScreens.press(screen, R.id.action_options);
        ShadowLooper.idleMainLooper();
        Dialog dialog = PhotoScreens.dialog(screen, "optionsDialog").getDialog();
        assertEquals(screen.getString(R.string.optionsStr), shadowOf(dialog).getTitle());
        // Closed before limits() presses options again.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();

        // An empty height falls back to the default of 100.
        assertEquals("40x100", limits(screen, "40", ""));
        // 0 is raised to 1; "abc" has no digits left, so it counts as empty and gives 100.
        assertEquals("1x100", limits(screen, "0", "abc"));
        // Values beyond int range become Integer.MAX_VALUE, which means no limit.
        assertEquals("2147483647x2147483647", limits(screen, "99999999999", "99999999999"));
        // Non-digits and spaces are dropped, so "1a2" reads as 12 and " 7 " as 7.
        assertEquals("12x7", limits(screen, "1a2", " 7 "));
        // it opens again with what was typed
        PhotoScreens.press(screen, R.id.action_options);
        ShadowLooper.idleMainLooper();
        // The field keeps the raw text "1a2", not the 12 it was read as.
        assertEquals("1a2", ((EditText) PhotoScreens.dialog(screen, "optionsDialog").getDialog().findViewById(R.id.maxWidth)).getText().toString());
    }

    /** P2: generating before the options were ever shown uses the defaults from the strings (100×100 blocks). */
    @Test
    public void generatingBeforeTheOptionsWereShownUsesTheDefaults() throws Exception {
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(300, 600, Color.RED, Color.RED, Color.RED, Color.RED));

        PhotoScreens.press(screen, R.id.action_generate);
        PhotoScreens.idleUntil(() -> !PhotoScreens.progressDialogs().isEmpty());
        // Cancelled once the progress dialog shows; only its maximum is needed, not a finished
        // image.
        PhotoScreens.fragment(screen).cancel();

        // 300×600 pixels within 100×100 blocks: 6 pixels a block, 50×100 blocks
        assertEquals(50 * 100, PhotoScreens.progressDialogs().get(0).getMax());
    }
}
