/*
 * Keeps comics.db at schema version 7. On a fresh file SQLiteOpenHelper calls onCreate, which
 * builds every table in its current shape at once. An older file instead goes through onUpgrade,
 * where guarded blocks run in ascending version order and each adds what its version brought. Both
 * paths must end at the same schema. A new column or table therefore belongs in onCreate and in a
 * new guarded block, with the version number raised.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ComicsDbHelper extends SQLiteOpenHelper {
    public ComicsDbHelper(final Context context) {
        // Raising this number is what makes onUpgrade run on existing files, and it must match the
        // highest guard below, here oldVersion < 7.
        super(context, "comics.db", null, 7);
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // Columns declared DEFAULT 0 read as 0 rather than NULL when an insert omits them, and
        // SQLite ignores the doubled spaces in some definitions.
        sqLiteDatabase.execSQL("CREATE TABLE comic (_id INTEGER PRIMARY KEY,name TEXT,cover TEXT,cover_page INTEGER DEFAULT 0,favorite TEXT,path TEXT,filename TEXT,uri TEXT,source INTEGER DEFAULT 0,filesize INTEGER,num_pages INTEGER,saved_page INTEGER DEFAULT 0,max_saved_page INTEGER DEFAULT 0,serie INTEGER,author TEXT,author_id INTEGER,type TEXT,add_date INTEGER,last_read INTEGER,year INTEGER,chapter TEXT,volume TEXT,is_hd TEXT,tags TEXT,tags_id TEXT,cf_serie TEXT,cf_volume  INTEGER DEFAULT 0,cf_volumeNumber  TEXT,cf_volumeCount  INTEGER DEFAULT 0,cf_title TEXT,cf_releaseDay  INTEGER DEFAULT 0,cf_releaseMonth  INTEGER DEFAULT 0,cf_releaseYear  INTEGER DEFAULT 0,cf_storyline  TEXT,cf_number  INTEGER DEFAULT 0,cf_maxNumber  INTEGER DEFAULT 0,cf_storyArc  TEXT,cf_serieGroup  TEXT,cf_author  TEXT,cf_artist  TEXT,cf_penciller  TEXT,cf_inker  TEXT,cf_colorist  TEXT,cf_letterer  TEXT,cf_coverArtist  TEXT,cf_editor  TEXT,cf_format  TEXT,cf_publisher TEXT,cf_imprint  TEXT,cf_rating  TEXT,cf_manga  TEXT,cf_lang TEXT,cf_blackAndWhite  TEXT,cf_genre TEXT,cf_summary TEXT,cf_notes TEXT,cf_characters  TEXT,cf_teams  TEXT,cf_locales  TEXT,cf_scanInfo  TEXT,cf_web TEXT,cf_pages INTEGER,cf_xml TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE author (_id INTEGER PRIMARY KEY,name TEXT,name_fixed TEXT,type  TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE excluded_comics (_id INTEGER PRIMARY KEY,name TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE serie (_id INTEGER PRIMARY KEY,name TEXT,name_fixed TEXT,cover TEXT,last_read TEXT)");
        // author_link and collection_books have no primary key, so the schema itself accepts
        // duplicate link rows.
        sqLiteDatabase.execSQL("CREATE TABLE author_link (id INTEGER,comic INTEGER,name TEXT,type TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE collection (_id INTEGER PRIMARY KEY,name TEXT,description TEXT,tag_filter TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE collection_books (collection_id INTEGER,comic_id INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY,name TEXT,description TEXT)");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // The guards are separate ifs, not else-ifs, so a file passes through every later block.
        // For example, a file at version 4 skips the first three blocks and runs the < 5, < 6 and
        // < 7 blocks, ending at version 7.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("CREATE TABLE excluded_comics (_id INTEGER PRIMARY KEY,name TEXT)");
        }
        if (oldVersion < 3) {
            // ALTER TABLE fills existing rows with the column's DEFAULT, so old comics get
            // cover_page 0, while favorite stays NULL.
            sqLiteDatabase.execSQL("ALTER TABLE comic ADD cover_page  INTEGER DEFAULT 0");
            sqLiteDatabase.execSQL("ALTER TABLE comic ADD favorite TEXT");
        }
        if (oldVersion < 4) {
            final String[] cfColumns = {
                    "ALTER TABLE comic ADD cf_volume  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_volumeNumber  TEXT",
                    "ALTER TABLE comic ADD cf_volumeCount  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_releaseDay  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_releaseMonth  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_releaseYear  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_storyline  TEXT",
                    "ALTER TABLE comic ADD cf_number  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_maxNumber  INTEGER DEFAULT 0",
                    "ALTER TABLE comic ADD cf_storyArc  TEXT",
                    "ALTER TABLE comic ADD cf_serieGroup  TEXT",
                    "ALTER TABLE comic ADD cf_author  TEXT",
                    "ALTER TABLE comic ADD cf_artist  TEXT",
                    "ALTER TABLE comic ADD cf_penciller  TEXT",
                    "ALTER TABLE comic ADD cf_inker  TEXT",
                    "ALTER TABLE comic ADD cf_colorist  TEXT",
                    "ALTER TABLE comic ADD cf_letterer  TEXT",
                    "ALTER TABLE comic ADD cf_coverArtist  TEXT",
                    "ALTER TABLE comic ADD cf_editor  TEXT",
                    "ALTER TABLE comic ADD cf_format  TEXT",
                    "ALTER TABLE comic ADD cf_imprint  TEXT",
                    "ALTER TABLE comic ADD cf_rating  TEXT",
                    "ALTER TABLE comic ADD cf_manga  TEXT",
                    "ALTER TABLE comic ADD cf_blackAndWhite  TEXT",
                    "ALTER TABLE comic ADD cf_characters  TEXT",
                    "ALTER TABLE comic ADD cf_teams  TEXT",
                    "ALTER TABLE comic ADD cf_locales  TEXT",
                    "ALTER TABLE comic ADD cf_scanInfo  TEXT",
                    "ALTER TABLE author ADD type  TEXT"
            };
            // The bound 29 equals the length of cfColumns, so a new entry needs the bound raised
            // too. The last entry alters author, not comic.
            for (int i = 0; i < 29; ++i) {
                sqLiteDatabase.execSQL(cfColumns[i]);
            }
            // author_link arrives with version 4 and must keep the same definition as in onCreate.
            sqLiteDatabase.execSQL("CREATE TABLE author_link (id INTEGER,comic INTEGER,name TEXT,type TEXT)");
        }
        if (oldVersion < 5) {
            sqLiteDatabase.execSQL("ALTER TABLE comic ADD add_date  INTEGER");
        }
        if (oldVersion < 6) {
            // CREATE TABLE without IF NOT EXISTS fails if the table is present. The ALTERs that
            // follow need serie and author to exist already in the file being upgraded.
            sqLiteDatabase.execSQL("CREATE TABLE collection (_id INTEGER PRIMARY KEY,name TEXT,description TEXT,tag_filter TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY,name TEXT,description TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE collection_books (collection_id INTEGER,comic_id INTEGER)");
            final String[] tagColumns = {
                    "ALTER TABLE comic ADD tags  TEXT",
                    "ALTER TABLE comic ADD tags_id  TEXT",
                    "ALTER TABLE serie ADD name_fixed  TEXT",
                    "ALTER TABLE author ADD name_fixed  TEXT"
            };
            for (int j = 0; j < 4; ++j) {
                sqLiteDatabase.execSQL(tagColumns[j]);
            }
        }
        if (oldVersion < 7) {
            final String[] sourceColumns = {
                    "ALTER TABLE comic ADD uri  TEXT",
                    "ALTER TABLE comic ADD source   INTEGER DEFAULT 0"
            };
            // Both columns arrive with version 7. source becomes 0 on every existing row, and uri
            // stays NULL until it is written.
            for (int k = 0; k < 2; ++k) {
                sqLiteDatabase.execSQL(sourceColumns[k]);
            }
        }
    }
}
