/*
 * addTask stores a task under a key and attaches the starting activity; later activities call
 * attach and detach with the same key. All three methods lock the one shared instance, so calls
 * from different threads see one consistent map.
 */
package com.talderex.photocrafter.Entity;

import com.talderex.photocrafter.Activity.ImportActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running import tasks by key for the whole process, so that a recreated ImportActivity
 * reaches the task its predecessor started.
 */
public class ImportTaskHelper {

    private static final ImportTaskHelper instance = new ImportTaskHelper();

    private final Map<String, ImportActivity.ImportTask> tasks = new HashMap<>();

    public static ImportTaskHelper getInstance() {
        return instance;
    }

    public synchronized void addTask(String key, ImportActivity.ImportTask task, ImportActivity activity) {
        // An existing key is overwritten, and the task it held is no longer reachable here.
        tasks.put(key, task);
        task.attach(activity);
    }

    /** Hands the activity to the task under key, if there is one. */
    public synchronized void attach(String key, ImportActivity activity) {
        // An unknown key does nothing, as it also does in detach.
        ImportActivity.ImportTask task = tasks.get(key);
        if (task != null) {
            task.attach(activity);
        }
    }

    /** The task under key lets go of its activity; it stays here for the next attach. */
    public synchronized void detach(String key) {
        ImportActivity.ImportTask task = tasks.get(key);
        if (task != null) {
            task.detach();
        }
    }
}
