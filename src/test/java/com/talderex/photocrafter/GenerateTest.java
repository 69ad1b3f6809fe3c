/*
 * Runs the photo-to-blocks flow of GeneratingActivity end to end through the PhotoScreens helpers.
 * It opens a screen on an image written with four coloured areas, sets the output size and presses
 * generate. It then checks the progress dialog, the events sent to the registry delegate, the
 * generated.png and the block array file, and what the save dialog's buttons do. The tests wait on
 * the background generation with idleUntil or the helpers. A RecordingDelegate set before each
 * test and cleared after it counts events such as "Generate" and "GeneratedPixelArt".
 */
package com.talderex.photocrafter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;
import com.talderex.photocrafter.Model.ResourceManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.logging.DelegateRegistry;

@RunWith(RobolectricTestRunner.class)
public class GenerateTest {
    // colours of the placeholder textures of red, yellow and lime wool (id 35, damage 14, 4, 5); clear maps to air (id 0)
    private static final int RED = 0xFFA12723, YELLOW = 0xFFF8C628, CLEAR = 0, LIME = 0xFF70B91A;

    /**
     * Synchronized, as the test reads it while a generation may still be in progress.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void recordEvents() {
        DelegateRegistry.setDelegate(new AppSingletonTest.RecordingDelegate(events, new ArrayList<>()));
    }

    @After
    public void clearDelegate() {
        DelegateRegistry.setDelegate(null);
    }

    private static GeneratingActivity generated() throws Exception {
        // An 8×8 image generated at 4×4 blocks. By the expectations below, red covers the top-left
        // 2×2 cells, yellow the top-right, clear the bottom-left and lime the bottom-right.
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(8, 8, RED, YELLOW, CLEAR, LIME));
        PhotoScreens.generate(screen, "4", "4");
        return screen;
    }

    private static Dialog saveDialog(GeneratingActivity screen) {
        // Returns the Dialog of the fragment tagged "saveDialog". It throws if that fragment is
        // absent, so tests that expect it gone use PhotoScreens.dialog directly.
        return PhotoScreens.dialog(screen, "saveDialog").getDialog();
    }

    /** P3: progress out of the real maximum, generated.png and the block array written, the result shown, the save dialog. */
    @Test
    public void generatesTheBlocksTheColoursMapToAndOffersSaving() throws Exception {
        GeneratingActivity screen = generated();

        assertEquals(1, PhotoScreens.progressDialogs().size());
        // The maximum is the number of cells: 4 × 4 = 16.
        assertEquals(16, PhotoScreens.progressDialogs().get(0).getMax());
        assertFalse(PhotoScreens.progressDialogs().get(0).isShowing());
        assertEquals(1, Collections.frequency(events, "GeneratedPixelArt"));
        assertTrue(saveDialog(screen).isShowing());

        Bitmap png = BitmapFactory.decodeFile(new File(screen.getFilesDir(), "generated.png").getPath());
        // Each block is drawn 32 pixels wide, so 4 blocks give 128.
        assertEquals(4 * 32, png.getWidth());
        assertEquals(4 * 32, png.getHeight());
        // Pixel (10, 10) falls in cell (0, 0), which is red; (127, 127) in cell (3, 3), which is
        // lime; and (10, 127) in cell (0, 3), which is clear.
        assertEquals(RED, png.getPixel(10, 10));
        assertEquals(LIME, png.getPixel(127, 127));
        assertEquals(CLEAR, png.getPixel(10, 127));
        assertEquals(4 * 32, GeneratingActivityTest.shownWidth(screen));

        // cell (x, y) is at x·4096 + 255 − y; its damage nibble at 65536 + offset/2, the high one for odd offsets
        byte[] blocks = Files.readAllBytes(new File(screen.getCacheDir(), "tempReading").toPath());
        // 65536 one-byte block ids followed by 32768 bytes that hold two damage nibbles each:
        // 65536 + 32768 = 98304.
        assertEquals(98304, blocks.length);
        int[][] damage = {{14, 14, 4, 4}, {14, 14, 4, 4}, {0, 0, 5, 5}, {0, 0, 5, 5}};
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++) {
                // For example, cell (1, 2) sits at 4096 + 253 = 4349. That offset is odd, so its
                // damage is the high nibble of byte 65536 + 2174.
                int offset = x * 4096 + 255 - y;
                int nibbles = blocks[65536 + offset / 2];
                // The clear quadrant, x below 2 and y at least 2, is air (0); every other cell is
                // wool (35).
                assertEquals(x < 2 && y >= 2 ? 0 : 35, blocks[offset]);
                assertEquals(damage[y][x], offset % 2 == 1 ? nibbles >> 4 & 15 : nibbles & 15);
            }
        // The first column past the building, and the row below it, are still air, so the building
        // does not spill outside 4×4.
        assertEquals(0, blocks[4 * 4096 + 255]);
        assertEquals(0, blocks[255 - 4]);
    }

    /** P3: a generation that ends after the screen was stopped (state saved) offers saving when it is back. */
    @Test
    public void generationEndingAfterTheScreenStoppedOffersSaving() throws Exception {
        // A 600×600 image at 20×20 gives a generation long enough to still be running when the
        // screen stops.
        ActivityController<GeneratingActivity> controller = PhotoScreens.controller(PhotoScreens.picked(PhotoScreens.writeImage(600, 600, RED, YELLOW, CLEAR, LIME)));
        GeneratingActivity screen = controller.get();
        PhotoScreens.setOptions(screen, "20", "20");
        PhotoScreens.press(screen, R.id.action_generate);
        // Saving state before stop means the save dialog can't be committed now, so the screen
        // must offer it once it is back.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Also stops waiting if the screen finishes, so a failed generation reaches the assert
        // below instead of waiting out the helper.
        PhotoScreens.idleUntil(() -> Collections.frequency(events, "GeneratedPixelArt") == 1 && PhotoScreens.dialog(screen, "saveDialog") != null || screen.isFinishing());

        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertTrue(saveDialog(screen).isShowing());
    }

    /** P1: a large picked photo is decoded at most 2048 pixels a side (5000×8 sampled by 4). */
    @Test
    public void aLargePickedPhotoIsSampled() throws Exception {
        Uri photo = PhotoScreens.picked(PhotoScreens.writeImage(5000, 8, RED, YELLOW, CLEAR, LIME));
        Bitmap decoded = ResourceManager.decodeSampledBitmapFromPath(photo.toString(), new BitmapFactory.Options(), RuntimeEnvironment.getApplication().getContentResolver());
        // Halving once would leave 2500 pixels, still over 2048; sampling by 4 gives 5000 / 4 =
        // 1250 and 8 / 4 = 2.
        assertEquals("1250x2", decoded.getWidth() + "x" + decoded.getHeight());
    }

    /** P3: a second press while it runs does nothing; cancel in the progress dialog stops the generator: no result, and generate works again. */
    @Test
    public void cancelStopsTheGeneration() throws Exception {
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(600, 600, RED, YELLOW, CLEAR, LIME));
        // 300 × 300 cells keep the generator busy long enough for the second press and the cancel
        // to happen while it runs.
        PhotoScreens.setOptions(screen, "300", "300");
        PhotoScreens.press(screen, R.id.action_generate);
        PhotoScreens.idleUntil(() -> !PhotoScreens.progressDialogs().isEmpty());
        PhotoScreens.press(screen, R.id.action_generate);
        ShadowLooper.idleMainLooper();
        // The second press left no second "Generate" event and no second progress dialog.
        assertEquals(1, Collections.frequency(events, "Generate"));
        assertEquals(1, PhotoScreens.progressDialogs().size());
        ProgressDialog progress = PhotoScreens.progressDialogs().get(0);
        // The maximum is the cell count: 300 × 300 = 90000.
        assertEquals(300 * 300, progress.getMax());
        assertTrue(progress.isShowing());

        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // waits for the generator's task to end
        ShadowLooper.idleMainLooper();

        assertFalse(progress.isShowing());
        assertNull(PhotoScreens.dialog(screen, "saveDialog"));
        // A cancelled run writes no block array, so importing afterwards asks to generate first.
        assertFalse(new File(screen.getCacheDir(), "tempReading").exists());
        assertEquals(0, Collections.frequency(events, "GeneratedPixelArt"));
        PhotoScreens.fragment(screen).importToMinecraft();
        assertEquals(screen.getString(R.string.please_generate_image), ShadowToast.getTextOfLatestToast());
        PhotoScreens.press(screen, R.id.action_generate);
        assertEquals(2, Collections.frequency(events, "Generate"));
        // Stops the generation started by the last press, so it does not run on past the test.
        PhotoScreens.fragment(screen).cancel();
    }

    /** P4: "save" puts generated.png into the gallery through MediaStore (SDK 35) and tells so. */
    @Test
    public void savePutsThePictureIntoTheGallery() throws Exception {
        GeneratingActivity screen = generated();
        saveDialog(screen).findViewById(R.id.saveAsPictureBtn).performClick();
        ShadowLooper.idleMainLooper();

        // The first insert is the picture's, with PNG type, the DCIM folder and a name starting
        // "Photocrafter-".
        ContentValues values = shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_DCIM, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Photocrafter-"));
        // Robolectric's media provider keeps the record and its file
        try (Cursor records = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, records.getCount());
            records.moveToFirst();
            Uri record = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, records.getLong(records.getColumnIndexOrThrow("_id")));
            try (InputStream saved = screen.getContentResolver().openInputStream(record)) {
                // The gallery copy holds exactly the bytes of generated.png.
                assertArrayEquals(Files.readAllBytes(new File(screen.getFilesDir(), "generated.png").toPath()), saved.readAllBytes());
            }
        }
        assertEquals(screen.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // The save dialog is dismissed once the picture is saved.
        assertNull(PhotoScreens.dialog(screen, "saveDialog"));
    }

    /** P5: "import" starts the world list in PLACING mode with the building extras. */
    @Test
    public void importStartsTheWorldListForPlacing() throws Exception {
        GeneratingActivity screen = generated();

        saveDialog(screen).findViewById(R.id.importToMinecraftBtn).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorldListWIthAdsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ViewerConstants.EditMode.PLACING, started.getSerializableExtra("mode"));
        // The world list gets the folder and name of the block array written by the generation,
        // the same tempReading file the first test reads.
        assertEquals(screen.getCacheDir().getAbsolutePath(), started.getStringExtra("filePath"));
        assertEquals("tempReading", started.getStringExtra("fileName"));
        // A 4-row building reaches from y 255 down to 251, and 4 × 4 cells take one chunk on each
        // axis.
        assertEquals(255 - 4, started.getIntExtra("bottomY", -1));
        assertEquals(255, started.getIntExtra("topY", -1));
        assertEquals(1, started.getIntExtra("chunksOnX", -1));
        assertEquals(1, started.getIntExtra("chunksOnY", -1));
        assertEquals(256, started.getIntExtra("buildingWorldTop", -1));
    }

    /** P4/P5: before any generation, saving and importing ask to generate first. */
    @Test
    public void beforeGeneratingSaveAndImportAskToGenerate() throws Exception {
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(4, 4, RED, RED, RED, RED));
        String pleaseGenerate = screen.getString(R.string.please_generate_image);

        PhotoScreens.fragment(screen).saveImage();
        assertEquals(pleaseGenerate, ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so that the next assert can only pass if importing shows its
        // own.
        ShadowToast.reset();
        PhotoScreens.fragment(screen).importToMinecraft();
        assertEquals(pleaseGenerate, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Neither call may start anything or write to the gallery before a generation exists.
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());
    }

    /** P4: an interrupted permission request (empty results) counts as denied. */
    @Test
    public void anInterruptedPermissionRequestCountsAsDenied() throws Exception {
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(4, 4, RED, RED, RED, RED));
        // Empty arrays are what an interrupted request delivers; the screen treats them as a
        // refusal and shows its message.
        PhotoScreens.fragment(screen).onRequestPermissionsResult(12312, new String[0], new int[0]); // WRITE_STORAGE_PERM
        assertEquals("Please, grant permission to write on your sd card", ShadowToast.getTextOfLatestToast());
    }
}
