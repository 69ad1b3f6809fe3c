/*
 * Keeps one process-wide DB together with whether it is open. getInstance creates the holder
 * lazily with double-checked locking on the volatile instance field. open does nothing while
 * already open; otherwise it removes the session's lock file, opens a new DB and reports any
 * failure through the session, leaving opened false. close closes the database only when opened,
 * then detaches the session from the DB either way.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

import com.talderex.isometricviewer.ViewerSession;

import java.io.IOException;

public final class DatabaseHolder {

    private static volatile DatabaseHolder instance;
    private DB db;
    private volatile boolean opened = false;

    private DatabaseHolder() {}

    public static DatabaseHolder getInstance() {
        if (instance == null) {
            synchronized (DatabaseHolder.class) {
                if (instance == null) {
                    instance = new DatabaseHolder();
                }
            }
        }

        return instance;
    }

    public void close() {
        if (opened) {
            opened = false;
            db.close();
        }
        if (db != null) {
            db.deleteResolver();
        }
    }

    /**
     * open must have run before this; until then db is null.
     */
    public long getPointer() {
        return db.getPtr();
    }

    public boolean isOpen() {
        return opened;
    }

    public void open(String path, ViewerSession session) {
        if (!opened) {
            try {
                session.deleteLockFile();
                db = new DB(session);
                // The session's isScopedStorageAllowed() value is passed as the compression flag.
                db.open(path, session.isScopedStorageAllowed());
                opened = true;
            } catch (NullPointerException | NotFoundException | NotSupportedException | InvalidArgumentException | IOException ex) {
                opened = false;
                session.onDatabaseLocked();
                session.onError(ex);
            } catch (DatabaseCorruptException ex) {
                opened = false;
                session.onError(ex);
                session.onDatabaseCorrupted();
            }
        }
    }
}
