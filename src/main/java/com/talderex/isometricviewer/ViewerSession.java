package com.talderex.isometricviewer;

import java.io.File;

/**
 * Open viewer handle
 */
public interface ViewerSession extends Logger {

    /**
     * Implementations also receive the Logger callbacks, since this interface extends Logger.
     */
    void setBounds(int x0, int z0, int x1, int z1, int flag);
    void setOption(String option, int value);
    void setMode(int mode);
    void prepare();
    void reset();
    void setListener(MainGame.ActionCallback callback);
    void updateProgress(int percent);
    void setDuration(long nanoseconds);
    boolean isPaused();
    void setPaused(boolean flag);
    void start();
    void cancel();
    void flush();
    void save();
    void release();
    void setName(String name);
    void loadFile(String path);
    boolean isReady();
    int getIndex(String name);
    String[] listNames(String basePath);
    int compareNames(String a, String b);
    int compareEntries(String path, String name, boolean mode);
    int getLevel(int index);
    long getTotalBytes();
    File getFile();
    long getSize();
    long getElapsed();
}
