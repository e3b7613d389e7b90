/*
 * Implements the document handle for one document inside a Storage Access Framework tree, holding
 * only a context and the document's URI. canWrite checks the caller's URI grant and then reads the
 * document's mime_type and flags columns through DocumentQueries. Creating a file or directory
 * asks DocumentsContract to make a child of this URI and wraps the returned URI in a new handle.
 */
package app.documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

public final class TreeDocumentFile extends DocumentFile {
   public Context context;
   public Uri uri;

   // the parent is not kept
   public TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
      this.context = context;
      this.uri = uri;
   }

   /**
    * Checked exceptions from close are dropped and runtime exceptions are rethrown; a null
    * argument is ignored.
    */
   public static void closeQuietly(AutoCloseable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
         } catch (RuntimeException e) {
            throw e;
         } catch (Exception ignored) {
         }
      }

   }

   @Override
   public final boolean canWrite() {
      Context context = this.context;
      Uri uri = this.uri;
      boolean writable = false;
      // 2 asks about the write grant and 0 means granted; without the grant no column is queried
      // and the result is false. Example: text/plain with flags 2 gives true, a directory with
      // flags 8 gives true, and an empty mime type gives false whatever the flags.
      if (context.checkCallingOrSelfUriPermission(uri, 2) == 0) {
         String mimeType = DocumentQueries.queryString(context, uri, "mime_type");
         int flags = (int) DocumentQueries.queryLong(context, uri, "flags", 0L);
         // documents without a MIME type are never writable; 4 = delete, 8 = create in directory, 2 = write
         if (!TextUtils.isEmpty(mimeType) && ((flags & 4) != 0
                 || "vnd.android.document/directory".equals(mimeType) && (flags & 8) != 0
                 || !TextUtils.isEmpty(mimeType) && (flags & 2) != 0)) {
            writable = true;
         }
      }

      return writable;
   }

   @Override
   public final DocumentFile createDirectory(String displayName) {
      Context context = this.context;
      Uri parentUri = this.uri;
      Uri created = null;

      try {
         created = DocumentsContract.createDocument(context.getContentResolver(), parentUri, "vnd.android.document/directory", displayName);
      } catch (Exception ignored) {
         // failure is reported by returning null
      }

      return created != null ? new TreeDocumentFile(this, this.context, created) : null;
   }

   @Override
   public final DocumentFile createFile(String mimeType, String displayName) {
      Context context = this.context;
      Uri parentUri = this.uri;
      Uri created = null;

      try {
         // The new document is made as a child of this handle's URI; a null URI from the provider
         // also yields null.
         created = DocumentsContract.createDocument(context.getContentResolver(), parentUri, mimeType, displayName);
      } catch (Exception ignored) {
         // failure is reported by returning null
      }

      return created != null ? new TreeDocumentFile(this, this.context, created) : null;
   }
}
