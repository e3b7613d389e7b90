/*
 * Test-only ContentProvider that answers a document tree's children query by listing a real
 * directory. query takes the document id from the URI and drops everything up to its first colon.
 * It resolves the rest under Environment.getExternalStorageDirectory() and returns one
 * MatrixCursor row per child, filling only the requested columns. The write operations do nothing
 * and report no change.
 */
package app.library.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract.Document;

import java.io.File;

/**
 * Stand-in (tests only) for Android's external storage documents provider
 * (com.android.externalstorage.documents), which Robolectric does not have: it answers the
 * children query of a document tree on the primary volume ("primary:RELATIVE/PATH") from
 * Robolectric's external storage directory, with the columns SafFileSystem.listFiles2 reads.
 * Registered by a test with Robolectric.setupContentProvider.
 */
public class ExternalStorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // .../tree/TREE_ID/document/DOC_ID/children
        String docId = uri.getPathSegments().get(3);
        // Example: docId "primary:Comics/Manga" resolves to Comics/Manga under external storage.
        // With no colon, indexOf gives -1, so the whole id is used.
        File dir = new File(Environment.getExternalStorageDirectory(), docId.substring(docId.indexOf(':') + 1));
        MatrixCursor cursor = new MatrixCursor(projection);
        // listFiles returns null for a missing path or a plain file, which is treated as having no
        // children.
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    // A child's id is the parent id plus "/name", so a later query on that child
                    // resolves one level deeper by the same rule.
                    case Document.COLUMN_DOCUMENT_ID: row[i] = docId + "/" + f.getName(); break;
                    case Document.COLUMN_DISPLAY_NAME: row[i] = f.getName(); break;
                    case Document.COLUMN_SIZE: row[i] = f.length(); break;
                    case Document.COLUMN_MIME_TYPE:
                        row[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
                        break;
                    // Every child reports delete and write support. Folders get the directory MIME
                    // type, and all files a generic binary type.
                    case Document.COLUMN_FLAGS: row[i] = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE; break;
                    case Document.COLUMN_LAST_MODIFIED: row[i] = f.lastModified(); break;
                    // Columns not listed here are left null in the row.
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
