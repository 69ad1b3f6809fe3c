/*
 * Turns a pixel color into a block texture and records what was placed. The constructor reads
 * three serialized maps from assets: color to texture path, path to block id, and path to damage
 * value. Each getBlockBitmap call looks up the path, appends the id (and, for some ids, the
 * damage) to the lists, counts one use of that path and returns a cached or newly loaded bitmap.
 * getNamesArray, getBitmapsArray and getNumOfUses walk the same unchanged HashMap, so index i
 * refers to the same block in all three arrays. clearArrays resets this state; listFiles and
 * saveMapToFile rebuild the color map from the texture files.
 */
package com.talderex.photocrafter.Entity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.talderex.photocrafter.Activity.GeneratingActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Blocks
{
    private ArrayList<Integer> blocksArray;
    private ArrayList<Integer> damageArray;
    private HashMap<String, Bitmap> path_bitmapMap;
    private HashMap<String, Integer> path_idsMap;
    private HashMap<String, Integer> path_damageMap;
    private HashMap<Integer, String> color_pathMap;
    private HashMap<String, Integer> numOfUsesMap;
    private GeneratingActivity activity;

    public Blocks(GeneratingActivity a)
    {
        activity = a;
        path_bitmapMap = new HashMap<>();
        blocksArray = new ArrayList<>();
        damageArray = new ArrayList<>();
        // Absent keys read as 0 rather than null, so the increment in getBlockBitmap works on a
        // first use without a containsKey check and without an unboxing NullPointerException.
        numOfUsesMap = new HashMap<String, Integer>() {
            @Override
            public Integer get(Object key) {
                return !super.containsKey(key) ? 0 : super.get(key);
            }
        };
        loadMaps();
    }

    public String[] getNamesArray()
    {
        String[] result = new String[numOfUsesMap.size()];
        int index = 0;
        for (String key: numOfUsesMap.keySet()){
            // Strips the folder prefix and extension and turns underscores into spaces, so
            // "blocks/stone_brick.png" becomes "stone brick".
            String name = key.replaceAll(".png", "").replaceAll("blocks/", "").replaceAll("_", " ");
            result[index] = name;
            index++;
        }
        return result;
    }

    public Bitmap[] getBitmapsArray()
    {
        Bitmap[] result = new Bitmap[numOfUsesMap.size()];
        int index = 0;
        for (String key: numOfUsesMap.keySet()){
            // Each call loads a new 16-pixel bitmap, and getBitmapFromAsset puts it into
            // path_bitmapMap in place of any larger bitmap cached for that path.
            result[index] = getBitmapFromAsset(activity, key, 16);
            index++;
        }
        return result;
    }


    public Integer[] getNumOfUses()
    {
        return numOfUsesMap.values().toArray(new Integer[0]);
    }

    /**
     * Returns the live list, one id appended per getBlockBitmap call; clearArrays empties it in
     * place.
     */
    public ArrayList<Integer> getBlocksArray()
    {
        return blocksArray;
    }

    /**
     * Gets an entry only for the five ids tested in getBlockBitmap, so its indices line up with
     * blocksArray only when every block has one of those ids.
     */
    public ArrayList<Integer> getDamageArray()
    {
        return damageArray;
    }

    /**
     * A failure is logged and not rethrown, and any map not yet read stays null.
     */
    private void loadMaps()
    {
        try
        {
            InputStream istream = activity.getAssets().open("color_path.map");
            ObjectInputStream ois = new ObjectInputStream(istream);
            color_pathMap = (HashMap<Integer, String>) ois.readObject();
            ois.close();

            istream = activity.getAssets().open("path_idsMap.map");
            ois = new ObjectInputStream(istream);
            path_idsMap = (HashMap<String, Integer>) ois.readObject();
            ois.close();

            istream = activity.getAssets().open("path_damageMap.map");
            ois = new ObjectInputStream(istream);
            path_damageMap = (HashMap<String, Integer>) ois.readObject();

            ois.close();
            istream.close();
        }catch(IOException ioe){
            Log.e("error", "IOException:" + ioe);
        }catch(ClassNotFoundException cnfe){
            Log.e("error", "ClassNotFoundException:" + cnfe);
        }
    }

    public Bitmap getBlockBitmap(int color, int blockSize)
    {
        // The color must be an exact key; an unknown color gives a null path, and unboxing the
        // looked-up id then throws.
        String path = color_pathMap.get(color);
        int id = path_idsMap.get(path);
        blocksArray.add(id);
        if (id == 35 || id == 159 || id == 17 || id == 162 || id == 5)
        {
            damageArray.add(path_damageMap.get(path));
        }
        numOfUsesMap.put(path, numOfUsesMap.get(path) + 1);
        // reuse an already loaded bitmap for this block
        if (path_bitmapMap.keySet().size() > 0){
            for (String currPath: path_bitmapMap.keySet()){
                if (path.equals(currPath)){
                    return path_bitmapMap.get(path);
                }
            }
        }
        return getBitmapFromAsset(activity, path, blockSize);
    }


    /**
     * size is the target width and height in pixels. Returns null if the asset cannot be
     * opened.
     */
    private Bitmap getBitmapFromAsset(Context c, String path, int size)
    {
        AssetManager assetManager = c.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            // With filtering off the scaling uses nearest-neighbour sampling, so texture pixels
            // stay sharp blocks.
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
            path_bitmapMap.put(path, bitmap);
        } catch (IOException e) {
            Log.e("error", "" + e);
        }
        return bitmap;
    }


    /**
     * Sums each channel over every pixel and divides by the pixel count, ignoring alpha; two
     * pixels with red 10 and 21 give red 31 / 2 = 15, and an empty bitmap divides by zero.
     */
    private int getAvgColorOfBlock(Bitmap block)
    {
        int avgR = 0;
        int avgG = 0;
        int avgB = 0;
        int i = 0;
        for (int y = 0; y < block.getHeight(); y++)
        {
            for(int x = 0; x < block.getWidth(); x++)
            {
                i++;
                int color = block.getPixel(x, y);
                avgR += Color.red(color);
                avgG += Color.green(color);
                avgB += Color.blue(color);
            }
        }
        avgR = Math.round(avgR / i);
        avgG = Math.round(avgG / i);
        avgB = Math.round(avgB / i);
        return Color.rgb(avgR, avgG, avgB);
    }


    /**
     * Each file's unscaled bitmap is cached under dirFrom, but its color entry always gets the
     * "blocks/" prefix; two files with the same average color leave only the later one.
     */
    private void listFiles(String dirFrom)
    {
        color_pathMap = new HashMap<>();
        AssetManager am = activity.getAssets();
        try {
            String[] files = am.list(dirFrom);
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    InputStream istr = am.open(dirFrom + "/" + files[i]);
                    Bitmap temp = BitmapFactory.decodeStream(istr);
                    path_bitmapMap.put(dirFrom + "/" + files[i], temp);
                    color_pathMap.put(getAvgColorOfBlock(temp), "blocks/" + files[i]);
                }
            }
        }catch (IOException ioe){
            Log.e("error", "" + ioe);
        }
    }

    /**
     * Writes the rebuilt map as a serialized HashMap, the same form loadMaps reads from the
     * "color_path.map" asset.
     */
    private void saveMapToFile()
    {
        listFiles("blocks");
        try {
            FileOutputStream fileOut = new FileOutputStream(Environment.getExternalStorageDirectory() + "/color_path.map");
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(color_pathMap);
            out.close();
        }catch (IOException e){
            Log.e("error", ""+e);
        }
    }

    public HashMap<Integer, String> getColorPathMap()
    {
        return color_pathMap;
    }

    /**
     * Recycled bitmaps can no longer be drawn, including any still cached that callers got
     * earlier. The three loaded maps are kept, so the instance can be reused.
     */
    public void clearArrays()
    {
        if (path_bitmapMap.size() > 0){
            for (Bitmap bitmap: path_bitmapMap.values()){
                bitmap.recycle();
            }
            path_bitmapMap.clear();
        }
        numOfUsesMap.clear();
        blocksArray.clear();
        damageArray.clear();
    }
}
