/*
 * Builds two lookup tables from the block textures in the assets' blocks folder and serializes
 * them into the app's files directory. save has putPath fill both maps in one pass, each keyed by
 * a texture's average colour. It then has saveMap write each map with Java serialization as
 * color_path.map and color_block.map. ResourceManager.init reads files with those names from the
 * assets, not from the files directory.
 */
package com.talderex.photocrafter.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talderex.photocrafter.Service.BlockImageGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class MapSaver {
    private static final String BLOCKS_DIR = "blocks";


    public static MapSaver getInstance() {
        return MapSaverHolder.INSTANCE;
    }

    /**
     * Each file name must be digits, optionally followed by an underscore and more digits:
     * 35_14.png gives Block(35, 14) and 1.png gives Block(1, 0). Textures with the same average
     * colour share a key, so the file listed later replaces the earlier one in both maps.
     */
    private void putPath(HashMap<Integer, String> color_pathMap, HashMap<Integer, Block> color_blockMap,
                         AssetManager assetManager) throws IOException {
        String[] fileNames = assetManager.list(BLOCKS_DIR);
        if(fileNames != null) {
            for(String fileName : fileNames) {
                String assetPath = BLOCKS_DIR + "/" + fileName;
                InputStream is = assetManager.open(assetPath);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                int color = BlockImageGenerator.averageColor(bitmap, 0, 0, BlockImageGenerator.BLOCK_SIZE);

                // The transparent texture is keyed by ResourceManager.TRANSPARENT_COLOR instead of
                // its measured colour; that is the same value averageColor returns when every
                // pixel of an area has zero alpha.
                if(assetPath.equals(ResourceManager.TRANSPARENT_BITMAP_NAME)) {
                    color = ResourceManager.TRANSPARENT_COLOR;
                }

                color_pathMap.put(color, assetPath);

                String[] nameParts = fileName.replaceAll(".png", "").split("_");

                int id = Integer.valueOf(nameParts[0]);
                int damage = 0;
                if (nameParts.length > 1) {
                    damage = Integer.valueOf(nameParts[1]);
                }
                Block block = new Block(id, damage);

                color_blockMap.put(color, block);
            }
        }
    }

    /**
     * Failures are logged here and not rethrown, so the catch in save only sees errors raised by
     * putPath.
     */
    private void saveMap(HashMap map, String fileName, Context context) throws IOException {
        try {
            FileOutputStream fileOut = new FileOutputStream(context.getFilesDir() + "/" + fileName);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(map);
            out.close();

        } catch (IOException e) {
            Log.e("tester", "error saving map " + e.getMessage());
        }
    }

    @SuppressLint("UseSparseArrays")
    public void save(AssetManager assetManager, Context context) {
        HashMap<Integer, String> color_pathMap = new HashMap<>();
        HashMap<Integer, Block> color_blockMap = new HashMap<>();

        try {
            putPath(color_pathMap, color_blockMap, assetManager);

            saveMap(color_pathMap, "color_path.map", context);
            saveMap(color_blockMap, "color_block.map", context);

            Log.d("tester", "maps were saved");
        } catch (IOException e) {
            Log.e("error", "" + e);
        }
    }

    /**
     * INSTANCE is created once, by class initialisation, the first time getInstance touches this
     * holder.
     */
    private static final class MapSaverHolder {
        private static final MapSaver INSTANCE = new MapSaver();
    }
}
