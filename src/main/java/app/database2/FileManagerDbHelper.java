/*
 * Keeps file_manager.db at schema version 2 with the connections and fast_access tables. A fresh
 * file gets both from onCreate, while a version-1 file gains fast_access only through onUpgrade,
 * so the two fast_access definitions must stay identical.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FileManagerDbHelper extends SQLiteOpenHelper {
    public FileManagerDbHelper(final Context context) {
        super(context, "file_manager.db", null, 2);
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE connections (_id INTEGER PRIMARY KEY,type INTEGER,name TEXT,host TEXT,host_ip TEXT,port INTEGER,start_path TEXT,anonymous INTEGER,username TEXT,password TEXT,extra TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE fast_access (_id INTEGER PRIMARY KEY,type INTEGER,name TEXT,path TEXT,uri TEXT,connection INTEGER,extra TEXT)");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Any file below version 2 lacks fast_access, and this statement would fail if the table
        // already existed.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("CREATE TABLE fast_access (_id INTEGER PRIMARY KEY,type INTEGER,name TEXT,path TEXT,uri TEXT,connection INTEGER,extra TEXT)");
        }
    }
}
