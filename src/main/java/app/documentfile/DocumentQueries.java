/*
 * Reads one column from the first row at a content URI and returns a fallback instead of throwing;
 * cursors are closed without passing on checked close errors.
 */
package app.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class DocumentQueries {
   /**
    * A null argument does nothing; runtime exceptions from close are rethrown and checked ones are
    * dropped.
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

   /**
    * Returns defaultValue when there is no row or the column is null; a failed query or null
    * cursor also returns it, because the exception is caught and logged.
    */
   public static long queryLong(Context context, Uri uri, String column, long defaultValue) {
      ContentResolver resolver = context.getContentResolver();
      Cursor cursor = null;

      try {
         cursor = resolver.query(uri, new String[]{column}, null, null, null);
         if (!cursor.moveToFirst() || cursor.isNull(0)) {
            return defaultValue;
         }

         return cursor.getLong(0);
      } catch (Exception e) {
         Log.w("DocumentFile", "Failed query: " + e);
         return defaultValue;
      } finally {
         closeQuietly(cursor);
      }
   }

   /**
    * Follows the same flow as queryLong with null as the fallback, so a caller cannot tell a
    * missing value from a failed query.
    */
   public static String queryString(Context context, Uri uri, String column) {
      ContentResolver resolver = context.getContentResolver();
      Cursor cursor = null;

      try {
         cursor = resolver.query(uri, new String[]{column}, null, null, null);
         if (!cursor.moveToFirst() || cursor.isNull(0)) {
            return null;
         }

         return cursor.getString(0);
      } catch (Exception e) {
         Log.w("DocumentFile", "Failed query: " + e);
         return null;
      } finally {
         closeQuietly(cursor);
      }
   }
}
