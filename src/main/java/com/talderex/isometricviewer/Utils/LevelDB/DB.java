/*
 * Wraps a native database handle and forwards file operations to an attached ViewerSession. open
 * stores the handle returned by nativeOpen in mPtr, and getPlayerFromDB passes that handle back to
 * native code. closeNativeObject frees the handle and detaches the session. Once the session is
 * detached, each file operation returns 2, or null for listFolder, instead of reaching the
 * session.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

import com.badlogic.gdx.Gdx;
import com.talderex.isometricviewer.Utils.NativeObject;
import com.talderex.isometricviewer.ViewerSession;

import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("unused")
public class DB extends NativeObject {

    /**
     * Set once in the constructor; each file operation checks it for null before forwarding.
     */
    private ViewerSession session;

    public DB(ViewerSession session) {
        this.session = session;
    }

    public int closeDescriptor(int flags) {
        // Returns 2 whenever no session is attached, as after closeNativeObject or
        // deleteResolver.
        return session != null ? session.closeDbFile(flags) : 2;
    }

    @Override
    protected void closeNativeObject(long ptr) {
        nativeClose(ptr);
        // Don't hold onto session after closing database
        session = null;
    }

    public void deleteResolver() {
        session = null;
    }

    public int deleteFile(String flags) {
        return session != null ? session.deleteDbFile(flags) : 2;
    }

    /**
     * Logs both arrays in Arrays.toString form, e.g. [1, 2] and [3].
     */
    public static void print(byte[] key, byte[] value) {
        Gdx.app.log("tester","key: " + Arrays.toString(key) + " value: " + Arrays.toString(value));
    }

    /**
     * Reads with the handle stored by open and a flags value of 0, so open must have succeeded
     * first.
     */
    public byte[] getPlayerFromDB() {
        return nativeGetPlayerFromDB(mPtr, 0);
    }

    /**
     * Gives null, not an empty array, when no session is attached.
     */
    public String[] listFolder(String path) {
        return session != null ? session.listDbFiles(path) : null;
    }

    public int openDescriptorForFile(String mode, String fileLevel, boolean updateTimeStamp) {
        return session != null ? session.openDbFile(mode, fileLevel, updateTimeStamp) : 2;
    }

    public int renameFile(String src, String dest) {
        return session != null ? session.renameDbFile(src, dest) : 2;
    }

    public void open(String path, boolean isCompressionEnabled) throws IOException, DatabaseCorruptException, NotFoundException, NotSupportedException, InvalidArgumentException {
        // The native side opens the db subfolder, so a path p becomes p/db; mPtr changes only if
        // nativeOpen returns without throwing.
        mPtr = nativeOpen(path + "/db", isCompressionEnabled);
    }

    public static native byte[] nativeGetPlayerFromDB(long ptr, long flags);

    public static native void nativeClose(long ptr);

    public native long nativeOpen(String path, boolean isCompressionEnabled) throws IOException, DatabaseCorruptException, NotFoundException,
            NotSupportedException, InvalidArgumentException;

}
