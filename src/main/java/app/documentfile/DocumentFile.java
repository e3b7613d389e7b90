/*
 * Wraps a Storage Access Framework tree URI as a document handle whose operations go through a
 * ContentResolver. fromTreeUri builds the first handle. findFile lists the children of the
 * handle's own document and then queries each child's display name, so a lookup costs one listing
 * query plus one query per child. Checking write access and creating files or directories are left
 * to subclasses.
 */
package app.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;

public abstract class DocumentFile {
   public abstract boolean canWrite();

   public abstract DocumentFile createDirectory(String displayName);

   public abstract DocumentFile createFile(String mimeType, String displayName);

   /**
    * Throws ClassCastException unless this is a TreeDocumentFile, and displayName must be non-null
    * because equals is called on it; returns the first child whose display name matches, otherwise
    * null.
    */
   public final DocumentFile findFile(String displayName) {
      TreeDocumentFile treeFile = (TreeDocumentFile) this;
      ContentResolver resolver = treeFile.context.getContentResolver();
      Uri treeUri = treeFile.uri;
      Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getDocumentId(treeUri));
      ArrayList results = new ArrayList();
      Cursor cursor = null;

      try {
         // A failed query or a null cursor is caught and logged, which leaves the listing empty,
         // so the result is null just as when nothing matches.
         cursor = resolver.query(childrenUri, new String[]{"document_id"}, null, null, null);
         while (cursor.moveToNext()) {
            String documentId = cursor.getString(0);
            results.add(DocumentsContract.buildDocumentUriUsingTree(treeFile.uri, documentId));
         }
      } catch (Exception e) {
         Log.w("DocumentFile", "Failed query: " + e);
      } finally {
         TreeDocumentFile.closeQuietly(cursor);
      }

      Uri[] uris = (Uri[]) results.toArray(new Uri[results.size()]);
      DocumentFile[] files = new DocumentFile[uris.length];

      for (int i = 0; i < uris.length; ++i) {
         files[i] = new TreeDocumentFile(treeFile, treeFile.context, uris[i]);
      }

      for (DocumentFile file : files) {
         TreeDocumentFile child = (TreeDocumentFile) file;
         if (displayName.equals(DocumentQueries.queryString(child.context, child.uri, "_display_name"))) {
            return file;
         }
      }

      return null;
   }

   public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
      String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
      // A tree URI that also names a document keeps that document's id; a bare tree URI falls back
      // to the tree's root document id.
      String documentId = DocumentsContract.isDocumentUri(context, treeUri) ? DocumentsContract.getDocumentId(treeUri) : treeDocumentId;
      return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
   }
}
