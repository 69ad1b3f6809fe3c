/*
 * Signals an invalid-argument failure from DB.open; the message is optional.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class InvalidArgumentException extends LevelDBException {

    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String message) {
        super(message);
    }
}
