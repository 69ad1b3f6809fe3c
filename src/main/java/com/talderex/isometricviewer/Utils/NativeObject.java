/*
 * Subclasses store a handle in mPtr, with 0 meaning none; close clears the field before calling
 * closeNativeObject, so repeated or re-entrant closes release nothing twice.
 */
package com.talderex.isometricviewer.Utils;

/**
 * Holds a handle of the native library; close() releases it once.
 */
public abstract class NativeObject {
    protected long mPtr;

    public long getPtr() {
        return mPtr;
    }

    protected abstract void closeNativeObject(long ptr);

    public void close() {
        if (mPtr != 0) {
            long ptr = mPtr;
            mPtr = 0;
            closeNativeObject(ptr);
        }
    }
}
