/*
 * Signals a not-supported failure from DB.open; the message is optional.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class NotSupportedException extends LevelDBException {

    public NotSupportedException() {
    }

    public NotSupportedException(String message) {
        super(message);
    }
}
