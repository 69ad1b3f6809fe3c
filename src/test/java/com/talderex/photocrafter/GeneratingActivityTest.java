/*
 * Checks GeneratingActivity's picking flow and error paths under Robolectric. A screen started
 * without data asks the system picker for an image and starts a second screen with the picked URI,
 * which shows the image in a tiled view. When that screen closes, the picker opens again, and
 * leaving the picker finishes the app. shownWidth, which GenerateTest also uses, polls the tiled
 * view until it has loaded its source, and an unreadable image leaves it unloaded and shows the
 * spare view instead.
 */
package com.talderex.photocrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.photocrafter.Activity.GeneratingActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneratingActivityTest {

    /** The tiled view's source width once it has loaded (it decodes on a background thread, tiles on draw). */
    static int shownWidth(Activity activity) throws InterruptedException {
        SubsamplingScaleImageView image = activity.findViewById(R.id.loaded_image);
        Bitmap canvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // Up to 300 rounds of 10 ms (about 3 s). Each round runs the posted main-thread work and
        // draws onto a throwaway canvas, which is what makes the view load its tiles.
        for (int i = 0; i < 300 && !image.isImageLoaded(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            image.draw(new Canvas(canvas));
        }
        // Returns -1 when the image never loaded, which the unreadable-image test relies on.
        return image.isImageLoaded() ? image.getSWidth() : -1;
    }

    /** P1: the launcher asks the system picker for an image and shows the one picked. */
    @Test
    public void showsThePickedImage() throws Exception {
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(12, 8, Color.RED, Color.RED, Color.BLUE, Color.BLUE));

        // 12 is the picked image's own width, so the view shows it at full size, not sampled.
        assertEquals(12, shownWidth(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.spare_image).getVisibility());
    }

    /** P6: "load another image" leaves the screen and the picker opens again; leaving the picker leaves the app. */
    @Test
    public void loadAnotherImageLeadsBackToPicking() throws Exception {
        // Built with no data, so the screen acts as the launcher and opens the picker at once.
        GeneratingActivity launcher = Robolectric.buildActivity(GeneratingActivity.class).setup().get();
        ShadowActivity shadowLauncher = shadowOf(launcher);
        Intent pick = shadowLauncher.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File image = PhotoScreens.writeImage(4, 4, Color.RED, Color.RED, Color.RED, Color.RED);
        // The picked file comes back as the result's data URI, and the launcher starts a screen
        // for it.
        shadowLauncher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent show = shadowLauncher.getNextStartedActivity();
        assertEquals(Uri.fromFile(image), show.getData());
        GeneratingActivity screen = Robolectric.buildActivity(GeneratingActivity.class, show).setup().get();

        PhotoScreens.press(screen, R.id.action_load_another_image);
        assertTrue(screen.isFinishing());
        // The screen closing with a cancel sends the launcher back to the picker, and the launcher
        // itself stays open.
        shadowLauncher.receiveResult(show, Activity.RESULT_CANCELED, null);
        Intent pickAgain = shadowLauncher.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickAgain.getAction());
        assertFalse(launcher.isFinishing());

        // Cancelling the picker, with no screen open, finishes the launcher.
        shadowLauncher.receiveResult(pickAgain, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    /** P1/P3 error paths: an image that can't be read shows the fallback view, and generating it reports the error and leaves. */
    @Test
    public void unreadableImageFallsBackAndGeneratingItReportsTheError() throws Exception {
        // gone.png is never written, so decoding the URI fails.
        GeneratingActivity screen = PhotoScreens.open(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png")));
        assertEquals(-1, shownWidth(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spare_image).getVisibility());

        PhotoScreens.press(screen, R.id.action_generate);
        // Generating the unreadable image ends by finishing the screen, so the wait runs until it
        // does.
        PhotoScreens.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.generating_error), ShadowToast.getTextOfLatestToast());
    }
}
