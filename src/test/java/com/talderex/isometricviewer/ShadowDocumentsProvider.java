/*
 * Forwards the five-argument query that Robolectric calls on any DocumentsProvider to that
 * provider's Bundle query, so the real provider subclass answers the test.
 */
package com.talderex.isometricviewer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * On a device ContentResolver.query(uri, projection, selection, args, sort) reaches a DocumentsProvider
 * as its Bundle query; Robolectric calls the provider's pre-O query, which DocumentsProvider refuses.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
    /**
     * Robolectric fills this with the provider instance being shadowed, so the call reaches its
     * actual subclass.
     */
    @RealObject private DocumentsProvider real;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only uri and projection go on; selection, selectionArgs and sortOrder are dropped, and
        // no query Bundle or cancellation signal is given.
        return real.query(uri, projection, (Bundle) null, (CancellationSignal) null);
    }
}
