/*
 * Finds world folders in one of two ways and records each as a WorldInfo holding a folder name, a
 * display name, a last-modified time and an icon location. scanFolder checks the root's subfolders
 * synchronously and uses the first line of levelname.txt as the name or, failing that, accepts a
 * folder that has a db entry. searchDocumentTree goes through the Storage Access Framework on
 * Android R and later, accepts only folders with a db child and names them from the full text of
 * levelname.txt. A WorldFinderListener hears when a tree search starts, about errors and when it
 * finishes; getWorlds and findWorldByName read the shared list afterwards.
 */
package com.talderex.isometricviewer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.util.Log;

import com.talderex.isometricviewer.Utils.BackgroundExecutor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Collects the worlds under one root, either a plain folder scanned in the constructor or a
 * document tree searched on the background executor. Results accumulate in worlds until a
 * refresh empties it; hasWorlds turns true with the first addition and false on a refresh.
 */
public class WorldsManager {
    /**
     * Set only by the path constructor; refresh rescans it when it is present.
     */
    private File rootDir;
    /**
     * Set only by the document-tree constructor; refresh relaunches the search from it when
     * rootDir is null.
     */
    private Uri rootUri;

    /**
     * Filled by scanFolder on the caller's thread or by searchDocumentTree on the executor thread;
     * getWorlds hands out this same list.
     */
    private ArrayList<WorldInfo> worlds = new ArrayList<>();
    private boolean hasWorlds = false;

    public WorldsManager(final Uri documentTree, Context context, WorldFinderListener listener) {
        // The search runs in the background, so the list may still be empty when the constructor
        // returns; listener.finish marks the end.
        rootUri = documentTree;

        launchSearch(documentTree, context, listener);
    }

    public WorldsManager(String worldsPath) {
        // The scan is complete before the constructor returns.
        rootDir = new File(worldsPath);

        scanFolder(rootDir);
    }


    private void launchSearch(final Uri documentTree, Context context, WorldFinderListener listener) {
        // start is called on the caller's thread before the task is queued; onError and finish
        // come later from the background task.
        listener.start();

        // The task's true result is never read here; outcomes reach the caller only through the
        // listener.
        FutureTask<Boolean> searchTask = new FutureTask<>(() -> searchDocumentTree(context, documentTree, listener));

        BackgroundExecutor.submit(searchTask);
    }

    private void scanFolder(File rootDir) {
        // listFiles gives null when the root is not a readable directory; that case and an empty
        // folder both add nothing and leave hasWorlds unchanged.
        File[] files = rootDir.listFiles();

        if (files == null || files.length == 0)
            return;

        // Only direct subfolders are examined; plain files in the root are skipped.
        for (File file : files) {
            if (file.isDirectory()) {
                File levelNameFile = new File(file, "levelname.txt");
                // A readable levelname.txt decides on its own: its first line is the display name,
                // and an empty file yields a null line, so the folder is skipped even if it holds
                // a db folder.
                if (levelNameFile.exists() && levelNameFile.canRead()) { // world has levelname.txt
                    try {
                        BufferedReader reader = new BufferedReader(new FileReader(levelNameFile));
                        String worldName = reader.readLine();
                        if (worldName != null) {
                            // The icon path is always the folder plus /world_icon.jpeg, whether or
                            // not that file exists.
                            worlds.add(new WorldInfo(file.getName(), worldName, file.lastModified(), file.getAbsolutePath() + "/world_icon.jpeg"));
                            hasWorlds = true;
                        }

                        reader.close();
                    } catch (IOException e) {
                        // A read failure is only logged, with a null message shown as the text
                        // null; that world is left out and the scan continues.
                        Log.e("tester", e.getMessage() + "");
                    }
                }
                else { // world has no levelname.txt or it's not readable
                    // Without a usable levelname.txt the folder name becomes the display name,
                    // provided a readable db folder exists.
                    File dbDir = new File(file, "db");
                    if (dbDir.exists() && dbDir.canRead()) {
                        worlds.add(new WorldInfo(file.getName(), file.getName(), file.lastModified(), file.getAbsolutePath() + "/world_icon.jpeg"));
                        hasWorlds = true;
                    }
                }
            }
        }
    }

    private Boolean searchDocumentTree(Context context, final Uri documentTree, WorldFinderListener listener) throws Exception {
        // Used only for the timing log at the end.
        long startTime = System.currentTimeMillis();

        // Below Android R nothing is searched, but finish is still called and the list stays
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Each row of this query is taken as a world folder; columns 0, 1 and 2 are the
            // document id, display name and last-modified value, in the projection's order, and
            // try-with-resources closes the cursor.
            try (Cursor worldsCursor = context.getContentResolver().query(
                        documentTree,
                        new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED},
                        null,
                        null,
                        null
                )) {

                if (worldsCursor != null && worldsCursor.getCount() > 0) {
                    worldsCursor.moveToFirst();

                    Uri worldDirUriChildren;
                    Cursor worldDbsCursor;

                    // 'do {...} while' construction assumes that the worldsDirectoryCursor is not null and not empty
                    do {
                        // The child-documents URI of this folder lists its entries and is also
                        // stored in the WorldInfo as the world's location.
                        worldDirUriChildren = DocumentsContract.buildChildDocumentsUriUsingTree(
                                documentTree,
                                worldsCursor.getString(0) // DocumentId Of Current World Directory
                        );

                        // Get the Document cursor for the world directory
                        worldDbsCursor = context.getContentResolver().query(
                                worldDirUriChildren, // World Uri
                                new String[]{
                                        Document.COLUMN_DOCUMENT_ID,
                                        Document.COLUMN_DISPLAY_NAME
                                }, null, null, null);


                        // A world folder with no entries is skipped, and its cursor is closed in
                        // the else branch below.
                        if (worldDbsCursor != null && worldDbsCursor.getCount() > 0) {
                            worldDbsCursor.moveToFirst();

                            String nameOfWorld = null;
                            Uri iconUriChildren = null;
                            boolean hasDb = false;

                            do {
                                // Entry names are matched exactly, including case.
                                if (worldDbsCursor.getString(1).equals("levelname.txt")) {
                                    Uri levelNameUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                                            documentTree,
                                            worldDbsCursor.getString(0) // DocumentId of levelname.txt
                                    );

                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                    InputStream levelNameStream = context.getContentResolver().openInputStream(levelNameUri);

                                    if (levelNameStream != null) {
                                        int nRead;
                                        byte[] data = new byte[1024];

                                        // The whole file is copied in 1024-byte blocks and decoded
                                        // as UTF-8, so any trailing newline stays part of the
                                        // name, unlike the first-line read in scanFolder.
                                        while ((nRead = levelNameStream.read(data, 0, data.length)) != -1) {
                                            byteArrayOutputStream.write(data, 0, nRead);
                                        }

                                        levelNameStream.close();
                                        byteArrayOutputStream.flush();
                                        byteArrayOutputStream.close();

                                        nameOfWorld = byteArrayOutputStream.toString("UTF-8");
                                    }
                                }
                                else if (worldDbsCursor.getString(1).equals("world_icon.jpeg"))
                                    iconUriChildren = DocumentsContract.buildChildDocumentsUriUsingTree(documentTree, worldDbsCursor.getString(0));

                                else if (worldDbsCursor.getString(1).equals("db"))
                                    hasDb = true;
                            } while (worldDbsCursor.moveToNext());

                            worldDbsCursor.close();

                            String dirName = worldsCursor.getString(1);
                            // Falls back to the folder's display name when levelname.txt is absent
                            // or its stream could not be opened.
                            String worldName = nameOfWorld == null ? dirName : nameOfWorld;

                            if (hasDb) {
                                // Last-modified arrives as a string column and is parsed to a
                                // long. Any exception in this walk stops it and is reported to
                                // onError; worlds added so far are kept, and finish still runs.
                                worlds.add(new WorldInfo(dirName, worldName, Long.parseLong(worldsCursor.getString(2)), iconUriChildren, worldDirUriChildren));
                                hasWorlds = true;
                            }
                        }
                        else if (worldDbsCursor != null)
                            worldDbsCursor.close();
                    } while (worldsCursor.moveToNext());
                }
                else
                    listener.onError(new Exception("worldsCursor is null"));
            } catch (Exception e) {
                listener.onError(e);
            }
        }

        // Reached after success, after a caught Exception or on an old Android version, so such a
        // search still ends with finish.
        listener.finish();

        Log.d("tester", "finding worlds took " + (System.currentTimeMillis() - startTime) + " ms");

        return true;
    }

    /**
     * Accepts any existing folder holding a levelname.txt, level.dat or db entry; unlike the
     * scans, it also counts level.dat and reads no file.
     */
    public static boolean isWorldFolder(File dir) {
        return dir.exists() &&
                (new File(dir, "levelname.txt").exists() || new File(dir, "level.dat").exists()
                || new File(dir, "db").exists());
    }


    public WorldInfo findWorldByName(final String worldName) {
        // Returns the first entry whose getName equals worldName, in the order the worlds were
        // added; returns null for no match or an empty list.
        if (worlds != null && worlds.size() > 0) {
            for (WorldInfo worldInfo : worlds) {
                if (worldInfo.getName().equals(worldName)) {
                    return worldInfo;
                }
            }

            return null;
        }
        else {
            return null;
        }
    }


    public ArrayList<WorldInfo> getWorlds() {
        // This is the live list, so later refreshes and background additions show through it.
        return worlds;
    }

    public void refresh(Context context, WorldFinderListener listener) {
        // Old results are dropped before the rescan; a document-tree search refills the list only
        // as it runs, so the list reads empty until then.
        if (worlds != null && worlds.size() > 0)
            worlds.clear();
        hasWorlds = false;

        // context and listener matter only in the document-tree case; with no root of either kind,
        // nothing is searched.
        if (rootDir != null) {
            scanFolder(rootDir);
        }
        else {
            if (rootUri != null)
                launchSearch(rootUri, context, listener);
        }
    }

    public boolean hasWorlds() {
        return hasWorlds;
    }

    /**
     * start arrives on the constructing or refreshing thread, while onError and finish arrive on
     * the search task's thread.
     */
    interface WorldFinderListener {
        void onError(Exception e);
        void finish();
        void start();
    }



    /**
     * Holds numbers, flags, a label and a list of entries behind plain getters and setters; type
     * starts at -1, count and index at 0 and entries as an empty list, and the other fields keep
     * Java's defaults.
     */
    private class WorldMetadata {
        private long timestamp;
        private long stamp;
        private long start;
        private long end;
        private long offset;
        private long size;

        private int level;
        private int count = 0;
        private int index = 0;
        private int depth;
        private int limit;
        private int max;
        private int rows;
        private int columns;
        private int slots;
        private int flags;
        private int code;
        private int mode;
        private int extra;

        private byte flag;
        private byte tag;

        private float scale;
        private float ratio;
        private int type = -1;

        private String label;
        private List<Object> entries = new ArrayList<>();

        public long getTimestamp() {
            return timestamp;
        }

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public List<Object> getEntries() {
            return entries;
        }

        public int getFlags() {
            return flags;
        }

        public int getIndex() {
            return index;
        }

        public byte getTag() {
            return tag;
        }

        public long getOffset() {
            return offset;
        }

        public String getLabel() {
            return label;
        }

        public float getRatio() {
            return ratio;
        }

        public int getCode() {
            return code;
        }

        public int getColumns() {
            return columns;
        }

        public int getRows() {
            return rows;
        }

        public int getSlots() {
            return slots;
        }

        public int getMode() {
            return mode;
        }

        public float getScale() {
            return scale;
        }

        public int getExtra() {
            return extra;
        }

        public byte getFlag() {
            return flag;
        }

        public int getLevel() {
            return level;
        }

        public int getDepth() {
            return depth;
        }

        public int getLimit() {
            return limit;
        }

        public int getMax() {
            return max;
        }

        public long getSize() {
            return size;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public long getStamp() {
            return stamp;
        }


        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setTag(byte tag) {
            this.tag = tag;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        public void setRows(int rows) {
            this.rows = rows;
        }

        public void setSlots(int slots) {
            this.slots = slots;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setExtra(int extra) {
            this.extra = extra;
        }

        public void setFlag(byte flag) {
            this.flag = flag;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }
    }
}
