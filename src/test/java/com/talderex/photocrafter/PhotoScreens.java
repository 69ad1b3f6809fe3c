/*
 * Helpers that push GeneratingActivity through the steps a user takes. An image is drawn and saved
 * as PNG, served under a content URI, and handed back as the picker's result, and then the screen
 * it starts is built. Toolbar items are pressed through the menu, dialogs are found by fragment
 * tag, and the main looper is idled after each step so fragment transactions run. Generation works
 * on another thread, so idleUntil polls with short sleeps instead of idling once.
 */
package com.talderex.photocrafter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Controller.GeneratingFragment;
import com.talderex.photocrafter.View.SplitToolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the photo screens as a user does: picker, toolbar items, dialogs. */
final class PhotoScreens {
    private PhotoScreens() {}

    /** A PNG in the cache folder: w×h in the four quadrant colours (top-left, top-right, bottom-left, bottom-right). */
    static File writeImage(int w, int h, int... colours) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                bitmap.setPixel(x, y, colours[(y < h / 2 ? 0 : 2) + (x < w / 2 ? 0 : 1)]);
        // The size is part of the name, so images of different sizes don't overwrite each other;
        // an image of the same size does.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picked image as the system picker hands it over: a content URI (Robolectric serves its stream). */
    static Uri picked(File image) {
        Uri uri = Uri.parse("content://com.talderex.phototest/" + image.getName());
        // Each request opens a new stream, so the screen can read the image more than once.
        // FileNotFoundException is rethrown unchecked because the supplier cannot throw it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(image);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /** Starts the launcher, answers its picker with the image and starts the screen it opens. */
    static ActivityController<GeneratingActivity> controller(Uri image) {
        // Built without an intent, the activity first starts the picker; that started intent is
        // answered with RESULT_OK and the URI as data.
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(GeneratingActivity.class).setup().get());
        launcher.receiveResult(launcher.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
        // Answering the picker makes the launcher start another activity, and its intent builds
        // the screen the tests use.
        return Robolectric.buildActivity(GeneratingActivity.class, launcher.getNextStartedActivity()).setup();
    }

    static GeneratingActivity open(Uri image) {
        return controller(image).get();
    }

    static GeneratingActivity open(File image) {
        return open(picked(image));
    }

    static GeneratingFragment fragment(GeneratingActivity activity) {
        return (GeneratingFragment) activity.getSupportFragmentManager().findFragmentByTag(GeneratingActivity.GENERATING_TAG);
    }

    static void press(Activity activity, int itemId) {
        SplitToolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item through the toolbar menu's handler, as a tap
        // would.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    static DialogFragment dialog(GeneratingActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the options, types the limits and closes them; answers the options fragment. */
    static DialogFragment setOptions(GeneratingActivity activity, String maxWidth, String maxHeight) {
        press(activity, R.id.action_options);
        // Idling commits the dialog fragment's transaction before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = dialog(activity, "optionsDialog");
        android.app.Dialog options = fragment.getDialog();
        ((EditText) options.findViewById(R.id.maxWidth)).setText(maxWidth);
        ((EditText) options.findViewById(R.id.maxHeight)).setText(maxHeight);
        options.dismiss();
        ShadowLooper.idleMainLooper();
        // The fragment is still returned after dismissal, and OptionsTest reads the limits from
        // it.
        return fragment;
    }

    /** The progress dialogs shown so far. */
    static List<ProgressDialog> progressDialogs() {
        List<ProgressDialog> shown = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                shown.add((ProgressDialog) dialog);
        return shown;
    }

    /** Runs the main looper while the generator's thread works, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 rounds of 5 ms, about 15 s. On timeout it returns without failing, and the
        // caller's next check reports it.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Generates with the given limits and waits for the save dialog. */
    static void generate(GeneratingActivity activity, String maxWidth, String maxHeight) throws InterruptedException {
        setOptions(activity, maxWidth, maxHeight);
        press(activity, R.id.action_generate);
        // A save dialog fragment being present is taken as the end of generation.
        idleUntil(() -> dialog(activity, "saveDialog") != null);
    }
}
