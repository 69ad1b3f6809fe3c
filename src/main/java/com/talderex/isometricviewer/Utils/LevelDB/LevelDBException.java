/*
 * Checked base class: catching it also catches DatabaseCorruptException and NotFoundException; the
 * message is optional.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

/**
 * Base of the failures the native LevelDB reports.
 */
public class LevelDBException extends Exception {
    public LevelDBException() {
    }

    public LevelDBException(String message) {
        super(message);
    }
}
