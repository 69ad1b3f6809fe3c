/*
 * Converts a picture into a grid of block textures on a background task, writing the result as a
 * PNG and packing block ids and damage values into a byte array. start records the limits and
 * paths and fetches the ResourceManager, which must already be initialised; generate then submits
 * the work to BackgroundExecutor. For each cell the task averages the source pixels, picks the
 * nearest palette colour, draws that block's texture into a one-block-tall row bitmap and stores
 * the block, then streams the finished row to the PNG. Results go to CreationListener, and the
 * task polls BackgroundExecutor.isStopped so it can end early.
 */
package com.talderex.photocrafter.Service;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.photocrafter.AppSingleton;
import com.talderex.photocrafter.Model.Block;
import com.talderex.photocrafter.Model.ResourceManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@SuppressWarnings("FieldCanBeLocal")
public class BlockImageGenerator {
    public static final int BLOCK_SIZE = 32;
    /**
     * Returned by averageColor for an area whose pixels all have zero alpha.
     */
    public static final int TRANSPARENT_COLOR = 0x29A;
    public static final int MAX_HEIGHT = 256;

    /**
     * Upper bounds on the output grid, counted in blocks; the scale factor is chosen so the grid
     * fits within both.
     */
    private int maxWidth;
    private int maxHeight;
    private String imagePath;
    private String outputPath;

    private CreationListener listener;
    private ResourceManager resourceManager;


    /**
     * Scans the whole palette, scoring each colour by the square root of the summed absolute RGB
     * differences and ignoring alpha. The strict < keeps the earlier colour on ties. For example,
     * (10,20,30) against (12,18,30) scores sqrt(4) = 2.
     */
    private int nearestAvailableColor(int color) {
        int closestColor = resourceManager.getFirstAvailableColor();
        double smallestDistance = Math.sqrt(Math.abs(Color.red(color) - Color.red(closestColor))
                + Math.abs(Color.green(color) - Color.green(closestColor))
                + Math.abs(Color.blue(color) - Color.blue(closestColor)));

        for (int availableColor : resourceManager.getAvailableColors()) {
            double distance = Math.sqrt(Math.abs(Color.red(color) - Color.red(availableColor))
                    + Math.abs(Color.green(color) - Color.green(availableColor))
                    + Math.abs(Color.blue(color) - Color.blue(availableColor)));
            if (distance < smallestDistance) {
                closestColor = availableColor;
                smallestDistance = distance;
            }
        }
        return closestColor;
    }

    /**
     * Averages the step×step square whose top-left corner is (startX, startY); the caller must
     * keep that square inside the bitmap. The sentinel is returned only when the alpha sum is 0.
     * Otherwise each channel sum, which includes the RGB of transparent pixels, is divided by the
     * pixel count with integer division to give an opaque colour.
     */
    public static int averageColor(Bitmap texture, int startX, int startY, int step) {
        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;
        int alphaBucket = 0;

        int pixelCount = 0;
        int resultColor = BlockImageGenerator.TRANSPARENT_COLOR;

        for (int y = startY; y < (step+startY); y++) {
            for (int x = startX; x < (step+startX); x++) {
                int c = texture.getPixel(x, y);

                pixelCount++;

                redBucket += Color.red(c);
                greenBucket += Color.green(c);
                blueBucket += Color.blue(c);
                alphaBucket += Color.alpha(c);
            }
        }

        if (alphaBucket > 0){
            resultColor = Color.rgb(
                    Math.round(redBucket / pixelCount),
                    Math.round(greenBucket / pixelCount),
                    Math.round(blueBucket / pixelCount));
        }

        return resultColor;
    }

    public BlockImageGenerator(CreationListener listener) {
        this.listener = listener;
    }

    /**
     * imagePath is passed to decodeSampledBitmapFromPath, so on API 28 and later it may be a
     * content Uri string rather than a file path.
     */
    public void start(int maxWidth, int maxHeight, String imagePath, String outputPath, ContentResolver resolver) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.imagePath = imagePath;
        this.outputPath = outputPath;

        resourceManager = ResourceManager.getInstance();

        generate(resolver);
    }

    /**
     * Only shuts down the executor pool; the running task stops at its next
     * BackgroundExecutor.isStopped check, which it makes before each block row.
     */
    public void cancel() {
        BackgroundExecutor.shutdownPool();
    }

    private void generate(ContentResolver resolver) {
        final long timeStart = System.nanoTime();

        Callable<Boolean> bgTask = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if(BackgroundExecutor.isStopped())
                    return false;

                Bitmap sourceBitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();

                try {
                    sourceBitmap = ResourceManager.decodeSampledBitmapFromPath(imagePath, options, resolver);

                    int sourceWidth = sourceBitmap.getWidth();
                    int sourceHeight = sourceBitmap.getHeight();
                    // scaleFactor is the side, in source pixels, of one cell. For 2048×1536 with
                    // limits 100×60: ratioX = ceil(20.48) = 21 and ratioY = ceil(25.6) = 26, so a
                    // scale of 26 gives 78 by 59 blocks.
                    int ratioX = (int)Math.ceil((float)sourceWidth / (float)maxWidth);
                    int ratioY = (int)Math.ceil((float)sourceHeight / (float) maxHeight);
                    int scaleFactor = Math.max(ratioX, ratioY);

                    int heightInBlocks = (int) Math.floor(sourceHeight / scaleFactor);
                    int widthInBlocks = (int) Math.floor(sourceWidth / scaleFactor);

                    // check if scaling is needed or take original image
                    if(scaleFactor < 1)
                        scaleFactor = 1;

                    if(BackgroundExecutor.isStopped())
                        return false;

                    // tell the listener how many blocks will be processed
                    listener.startCreating(widthInBlocks * heightInBlocks);

                    // Ids are stored in sections 16 columns wide, so 78 columns need ceil(78/16) =
                    // 5 sections.
                    int chunksOnX = (int) Math.ceil(widthInBlocks / 16f);

                    // Each 98304-byte section holds 16 columns of 4096 id bytes (65536 in total),
                    // followed by 32768 bytes that hold two 4-bit damage values each.
                    byte[] idArray = new byte[chunksOnX * 98304];

                    int indexIncrement = 98304;
                    int columnSize = 4096;

                    // create canvas to collect 32px rows to wall them together later
                    int rowWidth = widthInBlocks * BLOCK_SIZE;
                    Bitmap canvasBitmap = Bitmap.createBitmap(rowWidth, BLOCK_SIZE, Bitmap.Config.ARGB_8888);
                    Canvas rowCanvas = new Canvas(canvasBitmap);

                    //  new paint for better bitmap quality rendering
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

                    // pixel buffer arrays
                    int[] imageBuffer = new int[rowWidth];

                    // init PNG image
                    ImageInfo imgInfo = new ImageInfo(rowWidth, heightInBlocks * BLOCK_SIZE, 8, true);
                    // The PNG is rowWidth × heightInBlocks·32 with 8 bits per channel and alpha, so
                    // 100x60 cells give 3200x1920.
                    ImageLineInt line = new ImageLineInt(imgInfo);

                    // create PNG image
                    File file = new File(outputPath);
                    // Deflate level 1 with no row filter trades file size for encoding speed.
                    PngWriter pngWriter = new PngWriter(file, imgInfo, true);
                    pngWriter.getPixelsWriter().setDeflaterCompLevel(1);
                    // disable row filtering
                    pngWriter.setFilterType(FilterType.FILTER_NONE);

                    // image cursor
                    int progress = 0, colorPositionY = 0;

                    // A stop between rows closes the writer and returns false, with no
                    // finishCreating or error callback.
                    for (int y = 0; y < heightInBlocks; y++) {
                        if(BackgroundExecutor.isStopped()) {
                            pngWriter.close();
                            return false;
                        }

                        int currentCol = 0;
                        int sectionStart = 0;

                        int colorPositionX = 0;
                        int pixelPositionX = 0;
                        // Within a section, the id for row y and column c sits at c·4096 + 255 −
                        // y, so the top block row lands at offset 255. From row 256 on the offset
                        // is negative, so those rows are left out of idArray but still drawn into
                        // the PNG.
                        int sectionOffset = 255 - y;

                        // walk across the row and replace each cell with the nearest block
                        for (int x = 0; x < widthInBlocks; x++) {
                            pixelPositionX = x * BLOCK_SIZE;
                            colorPositionX = x * scaleFactor;

                            int photoPixelColor = averageColor(sourceBitmap, colorPositionX, colorPositionY, scaleFactor);
                            int nearestBlockColor = nearestAvailableColor(photoPixelColor);

                            Block block = resourceManager.getBlock(nearestBlockColor);

                            rowCanvas.drawBitmap(resourceManager.getBitmapFromColor(nearestBlockColor), pixelPositionX, 0, paint);

                            // store the block id; damage values of blocks with texture variants
                            // are packed as nibbles starting at offset 65536 of each section
                            if(sectionOffset >= 0) {
                                // For example, x = 17, y = 3 falls in section 1, column 1: the
                                // offset is 4096 + 252 = 4348, so the id goes to index 102652.
                                // Because the offset is even, the damage goes to the low nibble of
                                // byte 98304 + 65536 + 2174.
                                idArray[sectionStart + sectionOffset] = block.id;
                                if(ResourceManager.hasTextureVariants(block.id)){
                                    int pos = 65536 + sectionStart + (sectionOffset >> 1);
                                    byte damageByte = idArray[pos];
                                    // Odd offsets replace the high nibble and keep the low one;
                                    // even offsets OR the damage's low four bits into the low
                                    // nibble.
                                    if((sectionOffset % 2) == 1)
                                        damageByte = (byte) ((((block.damage & 0xFF) << 4) | (damageByte & 0x0F)) & 0xFF);
                                    else
                                        damageByte = (byte) (((damageByte & 0xFF) | (block.damage & 0x0F)) & 0xFF);
                                    idArray[pos] = damageByte;
                                }
                                // After the 16th column, the next id starts a new section at the
                                // same row offset.
                                if (currentCol == 15) {
                                    currentCol = 0;
                                    sectionOffset = 255 - y;
                                    sectionStart += indexIncrement;
                                }
                                else {
                                    currentCol++;
                                    sectionOffset += columnSize;
                                }
                            }

                            // update progress
                            listener.setProgress(progress);
                            // setProgress receives 0 through widthInBlocks·heightInBlocks − 1, matching
                            // the total passed to startCreating.
                            progress++;
                        }

                        int k = 0;
                        // write each pixel line of the block row to the PNG
                        for (int i = 0; i < BLOCK_SIZE; i++) {
                            int rgb;
                            // get rgb data from bitmap
                            canvasBitmap.getPixels(imageBuffer, 0, rowWidth, 0, i, rowWidth, 1);

                            // convert rgb data
                            for(k = 0; k < rowWidth; k++) {
                                rgb = imageBuffer[k];
                                ImageLineHelper.setPixelRGBA8(line, k, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, rgb >> 24 & 0xFF);
                            }
                            pngWriter.writeRow(line);
                        }
                        // revert canvas for another row writing
                        rowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                        // Moves the source cursor down by one cell of source pixels for each block
                        // row.
                        colorPositionY += scaleFactor;
                    }

                    // end completes the PNG once all heightInBlocks·32 lines have been written.
                    pngWriter.end();
                    canvasBitmap.recycle();

                    sourceBitmap.recycle();

                    if(!BackgroundExecutor.isStopped()) {
                        Log.d("tester", "process took " + (System.nanoTime() - timeStart) / 1000000 + " ms");

                        // bottomY is 255 minus the height in blocks, floored at 0, so 59 rows give
                        // 196.
                        int bottomY = 255 - heightInBlocks;
                        if(bottomY < 0)
                            bottomY = 0;


                        // Sent only when not cancelled. chunksOnX is the number of sections.
                        listener.finishCreating(idArray, chunksOnX, bottomY);
                    }
                }
                catch (Exception e) {
                    // Any failure, including a null bitmap from decoding, is logged and reported
                    // through error(), and the task still returns true.
                    Log.e("tester", "error generating: " + e.getMessage());

                    AppSingleton.logException(e);
                    listener.error();
                }

                return true;
            }
        };
        BackgroundExecutor.submit(new FutureTask<>(bgTask));
    }

    /**
     * Called from inside the background task: startCreating first, then setProgress once per
     * block, and finally either finishCreating or error, or neither when the task is stopped.
     */
    public interface CreationListener {
        void error();
        void startCreating(int maxProgress);
        void setProgress(int progress);
        void finishCreating(byte[] mapData, int chunksOnX, int bottomY);
    }
}
