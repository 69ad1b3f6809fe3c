/*
 * Extends Logger with what a viewer session asks of its host. That covers install progress and
 * results, messages and dialogs, finishing with a selection or an error, and database lock or
 * corruption events. It also covers database-file operations that return int or long results, plus
 * native heap figures in kilobytes.
 */
package com.talderex.isometricviewer;

import java.io.File;

/**
 * Open viewer handle
 */
public interface ViewerSession extends Logger {

    void finishWithSelection(int bottomY, int topY, int chunksOnY, int chunksOnX, int buildingWorldTop);
    void showMessage(String message, int option);
    void onInstallProgress(int progress);
    void deleteLockFile();
    void onDatabaseLocked();
    void makeBackup(MainGame.ActionCallback callback);
    void updateProgress(int percent);
    void finishInstall(long result);
    boolean isScopedStorageAllowed();
    void showFinishDialog(boolean showFinaliseDialogs);
    void returnBuilding();
    void cancel();
    void onDatabaseCorrupted();
    void hideInstallCancelButton();
    void showDatabaseLockedMessage();
    void finishWithError(String message);
    void openVideo(String videoId);
    boolean isFinished();
    int deleteDbFile(String fileName);
    String[] listDbFiles(String path);
    int renameDbFile(String oldName, String newName);
    int openDbFile(String fileName, String openMode, boolean isDirectory);
    int closeDbFile(int fd);
    long getNativeHeapUsedKb();
    File getArrayFile();
    long getNativeHeapSizeKb();
    long getInstallResult();
}
