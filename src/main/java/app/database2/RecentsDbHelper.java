/*
 * Creates recents.db at schema version 1 with one recents table holding per-book reading state
 * such as saved_page, max_saved_page and last_read.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RecentsDbHelper extends SQLiteOpenHelper {
    public RecentsDbHelper(final Context context) {
        super(context, "recents.db", null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE recents (_id INTEGER PRIMARY KEY,lib_id INTEGER,name TEXT,cover TEXT,path TEXT,filename TEXT,filesize INTEGER,num_pages INTEGER,saved_page INTEGER DEFAULT 0,max_saved_page INTEGER DEFAULT 0,type TEXT,last_read INTEGER,year INTEGER,chapter TEXT,volume TEXT,comic_info TEXT)");
    }

    /**
     * Runs only if the version passed to super rises above the stored one, so at 1 it never runs.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }
}
