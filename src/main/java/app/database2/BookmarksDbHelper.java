/*
 * Opens or creates bookmarks.db at schema version 1 with a single bookmarks table, which
 * SQLiteOpenHelper builds through onCreate the first time the file has no schema.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BookmarksDbHelper extends SQLiteOpenHelper {
    public BookmarksDbHelper(final Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY,comic_id INTEGER,date INTEGER,page_number INTEGER,page_notes TEXT)");
    }

    /**
     * Runs only when the version passed to super exceeds the stored one, so at version 1 it never
     * runs.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }
}
