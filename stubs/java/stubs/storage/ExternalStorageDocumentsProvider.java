// Stand-in for the device's shared-storage documents provider (com.android.externalstorage.documents),
// which exists only on a device: a small DocumentsProvider over a plain folder. Document ids are
// "primary:" + the path below Environment.getExternalStorageDirectory(), as on the device. Tests
// register it (Robolectric's ProviderController / ShadowContentResolver).
package stubs.storage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY = "primary:";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private static File fileFor(String docId) throws FileNotFoundException {
        if (!docId.startsWith(PRIMARY)) throw new FileNotFoundException("Unknown document " + docId);
        File file = new File(root(), docId.substring(PRIMARY.length()));
        if (!file.exists()) throw new FileNotFoundException("Missing file for " + docId + " at " + file);
        return file;
    }

    private static String docIdFor(File file) {
        String path = file.getAbsolutePath().substring(root().getAbsolutePath().length());
        return PRIMARY + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static void addRow(MatrixCursor cursor, File file) {
        // Every file gets the MIME type application/octet-stream, and every row gets the write,
        // delete, rename and move flags; the device provider takes the MIME type from the file
        // extension and sets those flags only when the file is writable.
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, docIdFor(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_MOVE
                        | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Only one root with these four columns is reported; the device provider also reports
        // columns such as available space, and it can list further volumes.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        cursor.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_DOCUMENT_ID, PRIMARY)
                .add(Root.COLUMN_TITLE, "Internal storage").add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, fileFor(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = fileFor(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) addRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    /** As on the device, a document that doesn't exist is reported with IllegalArgumentException. */
    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        try {
            String parent = fileFor(parentDocumentId).getCanonicalPath();
            String child = fileFor(documentId).getCanonicalPath();
            return child.startsWith(parent + "/") || child.equals(parent);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to determine if " + documentId + " is child of " + parentDocumentId + ": " + e);
        }
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(fileFor(parentDocumentId), displayName);
        try {
            // An existing name makes creation fail here, whereas the device provider picks a
            // unique name and adds an extension that matches the MIME type.
            boolean created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            if (!created) throw new IllegalStateException("Failed to create " + file);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + file, e);
        }
        return docIdFor(file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = fileFor(documentId);
        File renamed = new File(file.getParentFile(), displayName);
        if (!file.renameTo(renamed)) throw new IllegalStateException("Failed to rename " + file + " to " + renamed);
        return docIdFor(renamed);
    }

    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId) throws FileNotFoundException {
        File file = fileFor(sourceDocumentId);
        File moved = new File(fileFor(targetParentDocumentId), file.getName());
        if (!file.renameTo(moved)) throw new IllegalStateException("Failed to move " + file + " to " + moved);
        return docIdFor(moved);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        delete(fileFor(documentId));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        if (!file.delete()) throw new IllegalStateException("Failed to delete " + file);
    }
}
