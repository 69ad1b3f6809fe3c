/*
 * A checked exception, so callers must catch or declare it; the message is optional.
 */
package com.talderex.isometricviewer.Utils;

/**
 * Thrown by the native library when a chunk can't be read or written.
 */
public class ChunkException extends Exception {
    public ChunkException() {
    }

    public ChunkException(String message) {
        super(message);
    }
}
