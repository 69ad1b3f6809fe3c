/*
 * Extends LevelDBException, so any handler for that base catches this too; the message is
 * optional.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

/**
 * The world's database is damaged.
 */
public class DatabaseCorruptException extends LevelDBException {
    public DatabaseCorruptException() {
    }

    public DatabaseCorruptException(String message) {
        super(message);
    }
}
