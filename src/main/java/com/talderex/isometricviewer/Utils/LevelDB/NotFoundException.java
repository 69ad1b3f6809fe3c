/*
 * Extends LevelDBException, so handlers of the base catch it as well; the message is optional.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

/**
 * The world's database (or a file in it) does not exist.
 */
public class NotFoundException extends LevelDBException {
    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
