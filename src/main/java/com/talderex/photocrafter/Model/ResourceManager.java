/*
 * Holds the block palette that image conversion draws from. Every block texture is decoded into an
 * in-memory LRU cache keyed by asset path, and two deserialized maps link an average colour to an
 * asset path and to a Block. init must run before any getter, because until then the maps, the
 * colour set and the cache are null. decodeSampledBitmapFromPath loads a user picture, downsampled
 * by a power of two when a side exceeds 2048 pixels.
 */
package com.talderex.photocrafter.Model;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.collection.LruCache;

import com.talderex.photocrafter.Service.BlockImageGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Set;

public class ResourceManager {
    /**
     * Key under which the transparent texture is stored; it has the same value as
     * BlockImageGenerator.TRANSPARENT_COLOR.
     */
    public static final int TRANSPARENT_COLOR = 0x29A;
    public static final String TRANSPARENT_BITMAP_NAME = "blocks/0.png";

    private static final int MAX_IMAGE_SIZE = 2048;

    private Set<Integer> availableColors;
    private HashMap<Integer, String> color_pathMap;
    private HashMap<Integer, Block> color_blockMap;
    private LruCache<String, Bitmap> memoryCache;
    private int firstAvailableColor;

    private ResourceManager() { }

    /**
     * Starts at 1 and doubles until both divided sides drop below the request. For example,
     * 5000×3000 against 2048 tries 1, then 2, then 4 (1250×750) and returns 4. An image no larger
     * than the request on either side keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Double inSampleSize until both sampled dimensions are smaller
            // than the requested height and width.
            while ((height / inSampleSize) >= reqHeight
                    || (width / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void createMemoryCacheForBlockBitmaps(AssetManager assetManager) {
        try {
            String[] fileNames = assetManager.list("blocks");
            // The budget is in KB, like sizeOf. A 32×32 ARGB_8888 bitmap costs 4 KB, so 100 files
            // give 400 KB; any bitmap decoded larger uses more of the budget and forces evictions.
            int cacheSize = fileNames.length * BlockImageGenerator.BLOCK_SIZE * BlockImageGenerator.BLOCK_SIZE * 4 / 1024;

            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

            for(String fileName : fileNames) {
                String assetPath = "blocks/" + fileName;
                InputStream is = assetManager.open(assetPath);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                memoryCache.put(assetPath, bitmap);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap decodeSampledBitmapFromPath(String pathName, BitmapFactory.Options options, ContentResolver resolver)
            throws IOException{
        // The first pass reads only the header into options, so the sample size is chosen before
        // any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;

        Log.d("tester", "picturePath: " + pathName);

        // On API 28 and later, any path outside "/data" is parsed as a content Uri. This branch
        // takes the same power-of-two sample from the size in the image's header.
        if(Build.VERSION.SDK_INT >= 28 && !pathName.startsWith("/data")) {
            ImageDecoder.Source source = ImageDecoder.createSource(resolver, Uri.parse(pathName));
            // ImageDecoder reports the real size in this callback, so the sample is recomputed
            // there. The copy gives a mutable ARGB_8888 bitmap whose pixels getPixel can read.
            return ImageDecoder.decodeBitmap(source, (decoder, info, src) -> {
                options.outWidth = info.getSize().getWidth();
                options.outHeight = info.getSize().getHeight();
                int sample = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
                decoder.setTargetSize(Math.max(1, options.outWidth / sample), Math.max(1, options.outHeight / sample));
            }).copy(Bitmap.Config.ARGB_8888, true);
        }
        else {
            // The second pass decodes with inSampleSize set; decodeFile returns null when the file
            // cannot be decoded.
            return BitmapFactory.decodeFile(pathName, options);
        }
    }

    public static ResourceManager getInstance() {
        return ResourceManagerHolder.INSTANCE;
    }

    /**
     * Ids are signed bytes, so ids above 127 appear here as negative values.
     */
    public static boolean hasTextureVariants(byte id) {
        return id == 1 || id == 5 || id == 35 || id == -97 || id == -20 || id == -19;
    }

    public Set<Integer> getAvailableColors() {
        return availableColors;
    }

    /**
     * Reads only the cache and never reloads an asset, so an evicted or unknown path yields null
     * after logging.
     */
    public Bitmap getBitmapFromAsset(String path) {
        Bitmap bitmap = memoryCache.get(path);
        if(bitmap == null) {
            Log.e("tester", "bitmap " + path + " is null");
        }
        return bitmap;
    }

    public Bitmap getBitmapFromColor(int color) {
        return getBitmapFromAsset(color_pathMap.get(color));
    }

    public Block getBlock(int color) {
        return  color_blockMap.get(color);
    }

    public int getFirstAvailableColor() {
        return firstAvailableColor;
    }

    public void init(AssetManager assetManager) {
        createMemoryCacheForBlockBitmaps(assetManager);

        try {
            InputStream is = assetManager.open("color_path.map");
            ObjectInputStream ois = new ObjectInputStream(is);
            color_pathMap = (HashMap<Integer, String>) ois.readObject();
            ois.close();

            is = assetManager.open("color_block.map");
            ois = new ObjectInputStream(is);
            color_blockMap = (HashMap<Integer, Block>) ois.readObject();
            ois.close();

            // availableColors is a key-set view of color_pathMap. firstAvailableColor is whichever
            // key HashMap iteration yields first, and nearestAvailableColor uses it as its
            // starting guess. An empty map makes toArray()[0] throw
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            availableColors = color_pathMap.keySet();
            firstAvailableColor = (int) availableColors.toArray()[0];
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static class ResourceManagerHolder {
        final static ResourceManager INSTANCE = new ResourceManager();
    }
}
