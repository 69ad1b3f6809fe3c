/*
 * Loads a picture from a file path or a saved Bundle into one mutable bitmap, inputBitmap, and
 * keeps a Canvas bound to it so that putOverlay paints further bitmaps onto that picture in place.
 * Loading from storage recycles the previous bitmap first. It then decodes the file, scaling small
 * images to fit 1024 or subsampling large ones. reloadBitmap repeats that load on the activity's
 * UI thread, using the intent's picturePath extra.
 */
package com.talderex.photocrafter.Manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;

import com.talderex.photocrafter.Activity.GeneratingActivity;

public class BitmapManager {
    /**
     * A side at or above this value makes the decoder subsample the image by a factor of 3.
     */
    private int                     MAX_IMAGE_SIZE = 2048;
    private static final int        SCALE_IMAGE_SIZE = 1024;
    private GeneratingActivity      processingActivity;
    private BitmapFactory.Options   opt;
    private Canvas                  mCanvas;
    private Bitmap                  inputBitmap;
    private Paint                   paint;

    public BitmapManager(GeneratingActivity processingActivity){
        this.processingActivity = processingActivity;
        opt = new BitmapFactory.Options();
        // Mutable decoding is needed because mCanvas draws straight into the decoded bitmap;
        // RGB_565 stores each pixel in two bytes and has no alpha.
        opt.inMutable       = true;
        opt.inDither        = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        mCanvas             = new Canvas();
        paint               = new Paint(Paint.FILTER_BITMAP_FLAG);
        Runtime rt          = Runtime.getRuntime();
        rt.maxMemory();
    }

    public void reloadBitmap(){

        if( inputBitmap !=null && !inputBitmap.isRecycled()){
            inputBitmap.recycle();
            System.gc();
        }
        if(inputBitmap!=null && inputBitmap.isRecycled()){
            final Intent intent = processingActivity.getIntent();

            // The reload and the view update run on the UI thread; getImageBitmapFromStorage
            // rebinds mCanvas to the new bitmap by itself.
            processingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputBitmap = getImageBitmapFromStorage(intent.getStringExtra("picturePath"));
                    processingActivity.setMutatedImageToView(inputBitmap);
                }
            });
            mCanvas.setBitmap(inputBitmap);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bm, float width , float height) {
        if(bm == null) return null;
        Bitmap newbm;
        int bmWidth  = bm.getWidth();
        int bmHeight = bm.getHeight();

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        float mscale;
        // With both targets at 1024, an 800x600 source gets min(1024/800, 1024/600) = 1.28 and
        // becomes 1024x768, keeping its aspect ratio.
        mscale = Math.min(height / bmWidth, width / bmHeight);
        matrix.postScale(mscale, mscale);

        // create the scaled Bitmap and recycle the source
        newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // The source is recycled, so callers must use only the returned bitmap.
        bm.recycle();
        return newbm;
    }

    private Bitmap decodeSampledBitmapFromPath(String path, BitmapFactory.Options opt) {
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        Bitmap bmp;

        // If either side is below 1024, the whole file is decoded and then scaled to fit
        // 1024x1024.
        if(opt.outHeight < SCALE_IMAGE_SIZE || opt.outWidth < SCALE_IMAGE_SIZE) {
            opt.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(path, opt);
            bmp = scaleBitmap(bmp,SCALE_IMAGE_SIZE,SCALE_IMAGE_SIZE);
            return bmp;
        }

        int picHeight   = opt.outHeight;
        int picWidth    = opt.outWidth;

        // Example: 3000x2000 passes the check above and, because 3000 >= 2048, decodes with sample
        // size 3, while 1500x1200 decodes at full size.
        if(picHeight >= MAX_IMAGE_SIZE || picWidth >= MAX_IMAGE_SIZE)
            opt.inSampleSize = 3;

        opt.inJustDecodeBounds = false;

        try {
            bmp = BitmapFactory.decodeFile(path, opt);
        } catch(OutOfMemoryError e){
            // On an OutOfMemoryError the decode is retried once with a larger sample size.
            opt.inSampleSize = 4;
            bmp = BitmapFactory.decodeFile(path, opt);
        }
        return bmp;
    }

    public void putOverlay(Bitmap overlayBitmap, float x, float y) {
        mCanvas.drawBitmap(overlayBitmap, x, y, paint);
    }

    public Bitmap getImageBitmapFromParcelable(Bundle inState) {

        // Binds the canvas to the bitmap stored under "bitmap", so later overlays draw onto it.
        inputBitmap = inState.getParcelable("bitmap");
        mCanvas.setBitmap(inputBitmap);
        return inputBitmap;
    }
    public Bitmap getImageBitmapFromStorage(String filePath) {

        // Recycling the old bitmap before decoding frees its memory; any other reference to it
        // becomes unusable.
        if(inputBitmap !=null && !inputBitmap.isRecycled()){
            inputBitmap.recycle();
            System.gc();
        }
        inputBitmap = decodeSampledBitmapFromPath(filePath, opt) ;
        mCanvas.setBitmap(inputBitmap);

        return inputBitmap;
    }

    public Bitmap getInputBitmap() {
        return inputBitmap;
    }

    public void setInputBitmap(Bitmap inputBitmap) {
        // Only the field changes, so mCanvas stays bound to the earlier bitmap until a load method
        // rebinds it.
        this.inputBitmap = inputBitmap;
    }
}
