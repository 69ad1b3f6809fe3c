/*
 * Runs MapSaver on the app's assets, then reads back the two serialized maps it writes to the
 * files folder: colour to texture path, and colour to Block. It compares them with maps rebuilt
 * here from the blocks/ textures. The same expectation is checked against color_path.map and
 * color_block.map shipped in assets, so the shipped files must equal what save produces.
 */
package com.talderex.photocrafter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talderex.photocrafter.Model.Block;
import com.talderex.photocrafter.Model.MapSaver;
import com.talderex.photocrafter.Model.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapSaverTest {

    /** M1: each texture's average colour maps to its path and block; the shipped maps are these. */
    @Test
    public void mapsEachTexturesColourToItsPathAndBlock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapSaver.getInstance().save(context.getAssets(), context);
        Map<Integer, String> paths = read(new FileInputStream(new File(context.getFilesDir(), "color_path.map")));
        Map<Integer, Block> blocks = read(new FileInputStream(new File(context.getFilesDir(), "color_block.map")));

        Map<Integer, String> expectedPaths = new HashMap<>();
        Map<Integer, Block> expectedBlocks = new HashMap<>();
        for (String name : context.getAssets().list("blocks")) {
            Bitmap texture = BitmapFactory.decodeStream(context.getAssets().open("blocks/" + name));
            // the placeholders are solid squares: their average is any pixel; blocks/0.png is transparent
            int colour = name.equals("0.png") ? ResourceManager.TRANSPARENT_COLOR : texture.getPixel(5, 7);
            // A name is id.png or id_damage.png. For example, 35_14.png gives Block(35, 14), and a
            // name without an underscore gets damage 0.
            String[] idDamage = name.replace(".png", "").split("_");
            expectedPaths.put(colour, "blocks/" + name);
            expectedBlocks.put(colour, new Block(Integer.parseInt(idDamage[0]), idDamage.length > 1 ? Integer.parseInt(idDamage[1]) : 0));
        }
        // Both maps are keyed by colour, so 21 entries also shows that no two textures share a
        // colour; a clash would drop one.
        assertEquals(21, expectedPaths.size());
        assertEquals(expectedPaths, paths);
        assertEquals(expectedBlocks, blocks);
        assertEquals(expectedPaths, read(context.getAssets().open("color_path.map")));
        assertEquals(expectedBlocks, read(context.getAssets().open("color_block.map")));
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(InputStream in) throws Exception {
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            return (T) objects.readObject();
        }
    }
}
