/*
 * Copies files and directory trees between local storage and Storage Access Framework document
 * trees, copies and deletes local trees, measures sizes and formats byte counts. The document-tree
 * helpers query child rows through the ContentResolver and build each child URI from the tree URI
 * and the child's document id, then recurse. The local helpers walk File listings. Every byte copy
 * streams through a BUFFER_SIZE chunk, with both streams closed by try-with-resources.
 */
package com.talderex.isometricviewer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * File helpers
 */
public class FileUtils {

    /**
     * Chunk size used by every stream copy in this class.
     */
    private static final int BUFFER_SIZE = 16834;

    /**
     * A directory row is rebuilt locally by creating dest and recursing into each child listed by
     * the query, with the MIME type deciding between directory and file. A file row is streamed
     * into dest, overwriting any existing file.
     */
    public static void copyFromUri(ContentResolver resolver, Uri uri, File dest, boolean isDirectory) throws IOException {
        if (isDirectory) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("Cannot create dir " + dest.getAbsolutePath());
            }
            try (Cursor childDocuments = resolver.query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null)) {
                // A null or empty cursor copies nothing, but the directory made above still
                // remains.
                if (childDocuments != null && childDocuments.getCount() > 0) {
                    childDocuments.moveToFirst();
                    do {
                        copyFromUri(resolver, DocumentsContract.buildChildDocumentsUriUsingTree(uri, childDocuments.getString(0)), new File(dest, childDocuments.getString(1)), isDirectoryMimeType(childDocuments.getString(2)));
                    } while (childDocuments.moveToNext());
                }
            }
        }
        else {
            try (InputStream in = resolver.openInputStream(uri); FileOutputStream out = new FileOutputStream(dest)) {
                byte[] data = new byte[BUFFER_SIZE];
                int count;
                // When the resolver gives no input stream, dest has already been created and is
                // left empty.
                if (in != null) {
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Mirrors a local tree into a document tree. Each child becomes a new document under dest with
     * the child's name and a MIME type, and the method then recurses into that document; a plain
     * file is streamed into dest.
     */
    public static void copyToUri(ContentResolver resolver, File source, Uri dest) throws Exception {
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    String docName = child.getName();
                    String mimeType;
                    if (child.isDirectory()) {
                        mimeType = DocumentsContract.Document.MIME_TYPE_DIR;
                    }
                    else {
                        // The provider takes a MIME type; an extension with none known is sent as
                        // generic binary.
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(docName));
                        if (mimeType == null) {
                            mimeType = "application/octet-stream";
                        }
                    }
                    Uri newDocument = DocumentsContract.createDocument(resolver, dest, mimeType, docName);
                    copyToUri(resolver, child, newDocument);
                }
            }
        }
        else {
            try (InputStream in = new FileInputStream(source); OutputStream out = resolver.openOutputStream(dest)) {
                byte[] data = new byte[BUFFER_SIZE];
                int count;
                // When the resolver gives no output stream, nothing is written, although the
                // source file is still opened and closed.
                if (out != null) {
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Local-to-local copy. Directories are created as needed, and each file overwrites its target.
     */
    public static void copyRecursively(File input, File output) throws IOException {
        if (input.isDirectory()) {
            if (!output.exists() && !output.mkdirs()) {
                throw new IOException("Cannot create dir " + output.getAbsolutePath());
            }
            String[] children = input.list();
            if (children != null) {
                for (String s : children) {
                    copyRecursively(new File(input, s), new File(output, s));
                }
            }
        }
        else {
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            File parentFile = output.getParentFile();
            // Parent directories are made first because FileOutputStream fails when the parent is
            // missing.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
            }
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                while((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                }
            }
        }
    }

    /**
     * Deletes only the first child whose display name equals name, then stops. If nothing matches,
     * it returns without error. The cursor is closed on every return path, and deleteDocument may
     * throw FileNotFoundException.
     */
    public static void deleteChildByName(ContentResolver resolver, Uri uri, String name) throws FileNotFoundException {
        Cursor childDocuments = resolver.query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
        if (childDocuments == null || childDocuments.getCount() <= 0) {
            if (childDocuments != null) {
                childDocuments.close();
            }
            return;
        }
        childDocuments.moveToFirst();
        do {
            if (name.equals(childDocuments.getString(1))) {
                DocumentsContract.deleteDocument(resolver, DocumentsContract.buildChildDocumentsUriUsingTree(uri, childDocuments.getString(0)));
                childDocuments.close();
                return;
            }
        } while (childDocuments.moveToNext());
        childDocuments.close();
    }

    /**
     * Returns the lower-cased extension of name, as found by MimeTypeMap. For example, "my
     * map.PNG" becomes "my+map.PNG", then "my%20map.PNG", which gives "PNG" and then "png".
     */
    public static String getFileExtension(String name) {
        try {
            // URL-encoding turns spaces and other characters into escapes that the URL-based
            // extension parser accepts; the UTF-8 encoding is always available, so the catch does
            // not fire in practice.
            name = URLEncoder.encode(name, "UTF-8");
            name = name.replace("+", "%20");
        }
        catch (UnsupportedEncodingException ignored) {
        }
        return MimeTypeMap.getFileExtensionFromUrl(name).toLowerCase();
    }

    /**
     * Sums COLUMN_SIZE over every file in a document tree and recurses into rows whose MIME type
     * is the directory type. A null or empty listing counts as 0.
     */
    public static long getTreeSize(ContentResolver resolver, Uri uri) {
        long length = 0L;
        Cursor childDocuments = resolver.query(uri, new String[]{DocumentsContract.Document.COLUMN_SIZE, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
        if (childDocuments == null || childDocuments.getCount() <= 0) {
            if (childDocuments != null) {
                childDocuments.close();
            }
            return 0;
        }
        childDocuments.moveToFirst();
        do {
            if (childDocuments.getString(1).equals(DocumentsContract.Document.MIME_TYPE_DIR)) {
                length += FileUtils.getTreeSize(resolver, DocumentsContract.buildChildDocumentsUriUsingTree(uri, childDocuments.getString(2)));
            }
            else {
                length += childDocuments.getLong(0);
            }
        } while (childDocuments.moveToNext());
        childDocuments.close();
        return length;
    }

    /**
     * Sums File.length over a local tree. A null file counts as 0, and so does a directory that
     * cannot be listed.
     */
    public static long getDirectorySize(File file) {
        long size = 0L;

        if (file != null) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        size += getDirectorySize(child);
                    }
                }
            }
            else {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * Formats with binary units, keeping the sign of size. Below 1024 it prints plain bytes, such
     * as "512 B". With 1536, the loop does not run, so the result is 1536 / 1024.0 with unit K,
     * giving "1.5 KiB". With 3145728, one shift gives 3072 with unit M, giving "3.0 MiB".
     * String.format uses the default locale, so the decimal separator can differ.
     */
    public static String formatFileSize(long size) {
        final String SIZE_UNITS = "KMGTPE";
        // Math.abs(Long.MIN_VALUE) overflows back to a negative number, so that single value is
        // mapped to Long.MAX_VALUE.
        long bytes = size != Long.MIN_VALUE ? Math.abs(size) : Long.MAX_VALUE;
        if (bytes < 1024) {
            return size + " B";
        }
        CharacterIterator iterator = new StringCharacterIterator(SIZE_UNITS);
        long value = bytes;
        for (int i = 40; i >= 0 && bytes > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            iterator.next();
        }
        return String.format("%.1f %ciB", value * Long.signum(size) / 1024.0, iterator.current());
    }

    private static boolean isDirectoryMimeType(String contentType) {
        // Calling equals on the constant makes a null MIME type return false rather than throw.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(contentType);
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. The result
     * reflects only the final delete of file itself. A null file returns true.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                }
            }
            return file.delete();
        }
        return true;
    }
}
