/*
 * updateWorldsList rebuilds a name-to-path map from the viewer's own WorldsManager scan of one
 * fixed folder on external storage. copyWorld and renameLevel act on world folders given by path.
 */
package com.talderex.photocrafter.Manager;

import android.os.Environment;

import com.talderex.isometricviewer.FileUtils;
import com.talderex.isometricviewer.WorldInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The worlds in the game's folder on external storage, by the name the game shows (levelname.txt).
 */
public class WorldsManager {

    /**
     * Resolved once, when the manager is built.
     */
    private final File worldsFolder = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    /**
     * TreeMap orders names by String order, which is case-sensitive: "Zed" sorts before "apple".
     */
    private final Map<String, String> worldsNameFolderMap = new TreeMap<>();

    /** Scans the folder; the list is empty until the first call (ImportActivity's onResume). */
    public void updateWorldsList() {
        worldsNameFolderMap.clear();
        // The viewer's scan; its WorldInfo holds the folder name as name and the world's name as path.
        for (WorldInfo world : new com.talderex.isometricviewer.WorldsManager(worldsFolder.getPath()).getWorlds()) {
            // Two folders with the same world name leave one entry, the one scanned last.
            worldsNameFolderMap.put(world.getLevelName(), new File(worldsFolder, world.getName()).getPath());
        }
    }

    /** World name to the world folder's path, sorted by name. */
    public Map<String, String> getWorldsNameFolderMap() {
        // Returns the same map each time, so a held reference shows the next scan's contents.
        return worldsNameFolderMap;
    }

    public void copyWorld(File source, File dest) throws IOException {
        FileUtils.copyRecursively(source, dest);
    }

    /** Writes the name the game shows into the world's levelname.txt. */
    public void renameLevel(String folderPath, String name) throws IOException {
        // FileOutputStream truncates an existing file, so it ends up holding only the new name in
        // UTF-8, with no line break. The stream closes even when write throws.
        try (OutputStream out = new FileOutputStream(new File(folderPath, "levelname.txt"))) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
    }
}
