/*
 * Stores and reads the comic library, authors, collections, reading history, bookmarks and remote
 * accounts across four SQLite databases. Each database has its own helper, and the constructor
 * opens it into reader and writer handles kept on the instance. A comic row is written from a
 * ComicBook's fields and metadata. Four getters read the same columns back into a ComicBook,
 * joining lists into comma text on write and splitting them on read. Writing a comic follows a
 * fixed order: author rows first, then the comic row, then author_link rows that point at both. A
 * history row either stands alone or points at a library comic through lib_id, in which case the
 * library row is loaded instead.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.ProviderAccount;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.ProviderAccountDraft;
import br.com.telbetix.leitor_manga.utils.Utils;

import collection.ComicCollection;

import app.metadata.ComicMetadata;

import app.database2.BookmarksDbHelper;
import app.database2.ComicsDbHelper;
import app.database2.FileManagerDbHelper;
import app.database2.RecentsDbHelper;

import app.folders.FolderEntry;

import app.model.Bookmark;
import app.model.Chapter;
import app.model.ComicBook;

import schema.AuthorSchema;
import schema.BookmarkColumns;
import schema.CollectionColumns;
import schema.RecentsSchema;

import app.model.SourceType;
import app.types.AuthorRole;

import java.util.ArrayList;

/**
 * Every column is read through getColumnIndex, which returns -1 when the name is not in the
 * projection passed to query, and the lint check for that is switched off for the whole class. So
 * any column read below must also appear in the column array used by that query, or getInt and
 * getString receive -1.
 */
@SuppressLint("Range")
public final class LibraryDatabase {

    public static LibraryDatabase instance;

    /**
     * There is one helper per database file. The constructor creates all four and takes their
     * handles at once, so every method can run right after construction.
     */
    public BookmarksDbHelper bookmarksHelper;
    public RecentsDbHelper recentsHelper;
    public ComicsDbHelper comicHelper;
    public FileManagerDbHelper connectionsHelper;

    /**
     * Reader and writer handles for each database. The connections database has no reader, so
     * getConnection, getFastAccess and getConnections run their queries through connectionsWriter.
     */
    public SQLiteDatabase comicReader;
    public SQLiteDatabase comicWriter;
    public SQLiteDatabase bookmarksReader;
    public SQLiteDatabase bookmarksWriter;
    public SQLiteDatabase recentsReader;
    public SQLiteDatabase recentsWriter;
    public SQLiteDatabase connectionsWriter;

    /**
     * Kept so reopenDatabases can build fresh helpers; with a null context that method returns
     * without doing anything.
     */
    public Context context;

    /**
     * Opens all seven handles eagerly, so a database that cannot be opened or upgraded makes the
     * getReadableDatabase or getWritableDatabase call here throw, rather than failing at first
     * use.
     */
    public LibraryDatabase(Context context) {
        this.context = context;
        this.comicHelper = new ComicsDbHelper(context);
        this.recentsHelper = new RecentsDbHelper(context);
        this.bookmarksHelper = new BookmarksDbHelper(context);
        this.connectionsHelper = new FileManagerDbHelper(context);
        comicReader = comicHelper.getReadableDatabase();
        comicWriter = comicHelper.getWritableDatabase();
        recentsReader = recentsHelper.getReadableDatabase();
        recentsWriter = recentsHelper.getWritableDatabase();
        bookmarksReader = bookmarksHelper.getReadableDatabase();
        bookmarksWriter = bookmarksHelper.getWritableDatabase();
        connectionsWriter = connectionsHelper.getWritableDatabase();
    }

    /**
     * Asking a helper for its readable database opens the file again when it was closed, so the
     * null tests themselves reopen the databases. A new helper is built only when the helper field
     * is null or returns null. Of the handle fields, only comicReader is taken again, and that is
     * the handle getSerieId and getAuthorId check before their queries.
     */
    public final void reopenDatabases() {
        if (context == null)
            return;
        if (comicHelper == null || comicHelper.getReadableDatabase() == null)
            comicHelper = new ComicsDbHelper(context);
        comicReader = comicHelper.getReadableDatabase();
        if (recentsHelper == null || recentsHelper.getReadableDatabase() == null)
            recentsHelper = new RecentsDbHelper(context);
        if (bookmarksHelper == null || bookmarksHelper.getReadableDatabase() == null)
            bookmarksHelper = new BookmarksDbHelper(context);
    }

    /**
     * Looks up a series by exact name, escaped with sqlEscapeString so that quotes in the name
     * cannot break the clause. When several rows share the name, the ordering by _id DESC picks
     * the newest one. No match or a null name gives -1.
     */
    public final int getSerieId(String seriename) {
        if (seriename == null)
            return -1;
        // comicReader may have been closed since construction; reopenDatabases puts an open handle
        // back into that field before the query runs.
        if (!comicReader.isOpen()) {
            reopenDatabases();
        }
        String whereClause = "name = " + DatabaseUtils.sqlEscapeString(seriename);
        Cursor crs = comicReader.query("serie", BookmarkColumns.serieColumns, whereClause, null, null, null, "_id DESC");
        if (crs.getCount() == 0) {
            crs.close();
            return -1;
        }
        crs.moveToFirst();
        int result = crs.getInt(crs.getColumnIndex("_id"));
        crs.close();
        return result;
    }

    /**
     * Works like getSerieId against the author table: a null name or no row gives -1, and
     * duplicates resolve to the highest _id. insertComic uses the -1 to decide whether to create
     * an author, and linkAuthors uses it to skip a link.
     */
    public final int getAuthorId(String authorName) {
        if (authorName == null)
            return -1;
        if (!comicReader.isOpen()) {
            reopenDatabases();
        }
        String whereClause = "name= " + DatabaseUtils.sqlEscapeString(authorName);
        Cursor crs = comicReader.query("author", AuthorSchema.authorColumns, whereClause, null, null, null, "_id DESC");
        if (crs.getCount() == 0) {
            crs.close();
            return -1;
        }
        crs.moveToFirst();
        int result = crs.getInt(crs.getColumnIndex("_id"));
        crs.close();
        return result;
    }

    /**
     * Finds the history row for a path and checks that it still fits the caller. A row linked to a
     * library comic (lib_id not 0) gives -1 when that comic no longer exists. It also gives -1
     * when the comic now lives under a different path, and in that case the row is deleted too. An
     * unlinked row found for a caller passing a nonzero libid also gives -1.
     */
    public final int getRecentId(String path, int libid) {
        String whereClause = "path= " + DatabaseUtils.sqlEscapeString(path);
        Cursor crs = recentsReader.query("recents", RecentsSchema.recentsColumns, whereClause, null, null, null, "_id DESC");
        if (crs.getCount() == 0) {
            crs.close();
            // a file from another app has its row under its plain path; History resumes it as LOCAL(0).
            if (path.startsWith("LOCAL(0):")) return getRecentId(path.substring(9), libid);
            return -1;
        }
        // Only the newest row for the path is checked, because the query orders by _id DESC and
        // moveToFirst lands on that row.
        crs.moveToFirst();
        int result = crs.getInt(crs.getColumnIndex("_id"));
        int idlib = crs.getInt(crs.getColumnIndex("lib_id"));
        if (idlib != 0) {
            // a recent entry linked to the library is only valid while the library comic still has this path
            ComicBook c = getComicById(crs.getInt(crs.getColumnIndex("lib_id")));
            if (c == null) {
                result = -1;
                crs.close();
                return result;
            } else if (!c.getFile().getAbsolutePath().equals(path)) {
                deleteRecent(path);
                result = -1;
            }
        } else if (libid != 0) {
            // An unlinked row is reported only to callers that pass libid 0.
            result = -1;
        }
        crs.close();
        return result;
    }

    /**
     * serieData holds name, cover and last_read at positions 0, 1 and 2; an array shorter than
     * three throws ArrayIndexOutOfBoundsException. Returns the new row id, or -1 when SQLite
     * rejects the insert.
     */
    public final long insertSerie(String[] serieData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", serieData[0]);
        contentValues.put("cover", serieData[1]);
        contentValues.put("last_read", serieData[2]);
        return comicWriter.insert("serie", "null", contentValues);
    }

    /**
     * Creates an author row with type "0" and returns its row id, or -1 if the insert fails.
     * saveAuthor later appends roles to this type text, so saving this name as a writer afterwards
     * gives "0, " followed by the writer role's value.
     */
    public final long insertAuthor(String author) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", author);
        contentValues.put("type", String.valueOf(0));
        return comicWriter.insert("author", "null", contentValues);
    }

    /**
     * Links an author id to a comic row id, with the role value stored as text. An id or comic of
     * 0 makes the call return without writing; the -1 from getAuthorId is filtered out by the
     * callers instead.
     */
    public final void insertAuthorLink(int id, int comic, String name, AuthorRole role) {
        if (id == 0 || comic == 0)
            return;
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("comic", comic);
        contentValues.put("name", name);
        contentValues.put("type", String.valueOf(role.value));
        comicWriter.insert("author_link", "null", contentValues);
        contentValues.clear();
    }

    /**
     * Builds author_link rows for each creator of the comic whose name already has an author row;
     * names that getAuthorId cannot find are skipped. That is why insertComic and updateComic call
     * insertCreators first. mComic.author is linked as a writer, and if the same name is also in
     * the writers list it gets a second writer link. A null readState stops after the main author.
     */
    public final void linkAuthors(ComicBook mComic, int comic) {
        if (mComic == null || comic == 0)
            return;
        if (mComic.author != null) {
            int id = getAuthorId(mComic.author);
            if (id != -1) {
                insertAuthorLink(id, comic, mComic.author, AuthorRole.WRITER);
            }
        }
        if (mComic.readState == null)
            return;
        if (mComic.readState.getWriters() != null) {
            for (String w : mComic.readState.getWriters()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.WRITER);
                }
            }
        }
        // The blocks from here on repeat the writer loop, one per role; a null list for one role
        // is skipped without affecting the others.
        if (mComic.readState.getPencillers() != null) {
            for (String w : mComic.readState.getPencillers()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.PENCILLER);
                }
            }
        }
        if (mComic.readState.getInkers() != null) {
            for (String w : mComic.readState.getInkers()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.INKER);
                }
            }
        }
        if (mComic.readState.getColorists() != null) {
            for (String w : mComic.readState.getColorists()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.COLORIST);
                }
            }
        }
        if (mComic.readState.getLetterers() != null) {
            for (String w : mComic.readState.getLetterers()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.LETTERER);
                }
            }
        }
        if (mComic.readState.getCoverArtists() != null) {
            for (String w : mComic.readState.getCoverArtists()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.COVER_ARTIST);
                }
            }
        }
        if (mComic.readState.getEditors() != null) {
            for (String w : mComic.readState.getEditors()) {
                int id = getAuthorId(w);
                if (id != -1) {
                    insertAuthorLink(id, comic, w, AuthorRole.EDITOR);
                }
            }
        }
    }

    /**
     * Calls saveAuthor once for each name in each role list. A person listed under two roles is
     * therefore saved twice and collects both roles on one row. Null lists are skipped, and names
     * within a list are not de-duplicated.
     */
    public final void insertCreators(ComicMetadata comicInfo) {
        String[] aw = comicInfo.getWriters();
        if (aw != null) {
            for (String s : comicInfo.getWriters()) {
                saveAuthor(s, AuthorRole.WRITER);
            }
        }
        if (comicInfo.getPencillers() != null) {
            for (String s : comicInfo.getPencillers()) {
                saveAuthor(s, AuthorRole.PENCILLER);
            }
        }
        if (comicInfo.getInkers() != null) {
            for (String s : comicInfo.getInkers()) {
                saveAuthor(s, AuthorRole.INKER);
            }
        }
        if (comicInfo.getColorists() != null) {
            for (String s : comicInfo.getColorists()) {
                saveAuthor(s, AuthorRole.COLORIST);
            }
        }
        if (comicInfo.getLetterers() != null) {
            for (String s : comicInfo.getLetterers()) {
                saveAuthor(s, AuthorRole.LETTERER);
            }
        }
        if (comicInfo.getCoverArtists() != null) {
            for (String s : comicInfo.getCoverArtists()) {
                saveAuthor(s, AuthorRole.COVER_ARTIST);
            }
        }
        if (comicInfo.getEditors() != null) {
            for (String s : comicInfo.getEditors()) {
                saveAuthor(s, AuthorRole.EDITOR);
            }
        }
    }

    /**
     * Inserts one comic row. The main author is looked up and created if absent before the row is
     * written, and insertCreators stores every metadata creator. Only after the insert, once the
     * new row id is known, does linkAuthors build the link rows. With no author, the author_id
     * column is set to 0.
     */
    public final void insertComic(ComicBook mComic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", mComic.compiledName);
        int authorid = 0;
        if (mComic.author != null) {
            authorid = getAuthorId(mComic.author);
            if (authorid == -1) {
                // insertAuthor returns the new id, or -1 if its insert fails, and that value is
                // what goes into author_id.
                authorid = (int) insertAuthor(mComic.author);
            }
            contentValues.put("author", mComic.author);
        }
        contentValues.put("author_id", authorid);
        contentValues.put("cover", mComic.cover);
        contentValues.put("path", mComic.filepath);
        contentValues.put("uri", mComic.uri);
        contentValues.put("source", mComic.fileSource);
        contentValues.put("filename", mComic.filename);
        contentValues.put("num_pages", mComic.numPages);
        // add_date holds whole seconds since the epoch; for example, 12,345 ms becomes 12 through
        // integer division.
        contentValues.put("add_date", System.currentTimeMillis() / 1000);
        contentValues.put("serie", mComic.serieId);
        contentValues.put("type", mComic.type);
        contentValues.put("filesize", mComic.fileSize);
        // A year of -1 is left out of the values, so the new row gets whatever the table gives a
        // missing column.
        if (mComic.year != -1)
            contentValues.put("year", mComic.year);
        contentValues.put("chapter", mComic.chapter);
        contentValues.put("volume", mComic.volume);
        // Booleans put into ContentValues are stored as 1 or 0, which is why the readers compare
        // is_hd, cf_manga and cf_blackAndWhite with "1".
        contentValues.put("is_hd", mComic.hd);
        contentValues.put("cf_xml", mComic.xml);
        if (mComic.readState != null) {
            // Without readState, no cf_ column is written and no creator is saved, so only the
            // main author can be linked afterwards.
            insertCreators(mComic.readState);
            contentValues.put("cf_serie", mComic.readState.getSeries());
            contentValues.put("cf_volume", mComic.readState.getVolume());
            contentValues.put("cf_volumeNumber", mComic.readState.getVolumeNumber());
            contentValues.put("cf_volumeCount", mComic.readState.getVolumeCount());
            contentValues.put("cf_title", mComic.readState.getTitle());
            contentValues.put("cf_releaseDay", mComic.readState.getReleaseDay());
            contentValues.put("cf_releaseMonth", mComic.readState.getReleaseMonth());
            contentValues.put("cf_releaseYear", mComic.readState.getReleaseYear());
            contentValues.put("cf_storyline", mComic.readState.getStoryline());
            contentValues.put("cf_number", mComic.readState.getNumber());
            contentValues.put("cf_maxNumber", mComic.readState.getMaxNumber());
            contentValues.put("cf_storyArc", mComic.readState.getStoryArc());
            contentValues.put("cf_serieGroup", mComic.readState.getSerieGroup());
            // Each list field is stored as one comma-joined string, and the readers split it back
            // with Utils.splitCsv.
            contentValues.put("cf_author", Utils.joinWithComma(mComic.readState.getWriters()));
            contentValues.put("cf_penciller", Utils.joinWithComma(mComic.readState.getPencillers()));
            contentValues.put("cf_inker", Utils.joinWithComma(mComic.readState.getInkers()));
            contentValues.put("cf_colorist", Utils.joinWithComma(mComic.readState.getColorists()));
            contentValues.put("cf_letterer", Utils.joinWithComma(mComic.readState.getLetterers()));
            contentValues.put("cf_coverArtist", Utils.joinWithComma(mComic.readState.getCoverArtists()));
            contentValues.put("cf_editor", Utils.joinWithComma(mComic.readState.getEditors()));
            contentValues.put("cf_format", mComic.readState.getFormat());
            contentValues.put("cf_publisher", mComic.readState.getPublisher());
            contentValues.put("cf_imprint", mComic.readState.getImprint());
            contentValues.put("cf_rating", mComic.readState.getRating());
            contentValues.put("cf_manga", mComic.readState.isManga());
            contentValues.put("cf_lang", mComic.readState.getLanguage());
            contentValues.put("cf_blackAndWhite", mComic.readState.isBlackAndWhite());
            contentValues.put("cf_genre", Utils.joinWithComma(mComic.readState.getGenres()));
            // cf_pages takes the file's page count, not a value from the metadata.
            contentValues.put("cf_pages", mComic.numPages);
            contentValues.put("cf_summary", mComic.readState.getSummary());
            contentValues.put("cf_notes", mComic.readState.getNotes());
            contentValues.put("cf_characters", Utils.joinWithComma(mComic.readState.getCharacters()));
            contentValues.put("cf_teams", Utils.joinWithComma(mComic.readState.getTeams()));
            contentValues.put("cf_locales", Utils.joinWithComma(mComic.readState.getLocales()));
            contentValues.put("cf_scanInfo", mComic.readState.getScanInfo());
            contentValues.put("cf_web", mComic.readState.getWeb());
        }
        // The row id returned here is narrowed to int for the link rows, because linkAuthors and
        // insertAuthorLink take ints.
        long rowid = comicWriter.insert("comic", "null", contentValues);
        contentValues.clear();
        linkAuthors(mComic, (int) rowid);
    }

    /**
     * Stores a remote account. A rowId of 0 leaves _id out so SQLite assigns one; a nonzero rowId
     * writes that id, and if the id already exists the insert fails and the method returns false.
     * Each field must go to the column that getConnection and getConnections read it from: path to
     * host_ip, user to start_path and basePath to username.
     */
    public final boolean insertConnection(ProviderAccount request) {
        ContentValues contentValues = new ContentValues();
        if (request.rowId != 0)
            contentValues.put("_id", request.rowId);
        contentValues.put("type", request.providerType.id);
        contentValues.put("name", request.name);
        contentValues.put("host", request.host);
        contentValues.put("host_ip", request.path);
        contentValues.put("port", request.port);
        contentValues.put("start_path", request.user);
        // autoLogin is stored as 1 or 0 in the anonymous column, and the readers turn only 1 back
        // into true.
        contentValues.put("anonymous", request.autoLogin);
        contentValues.put("username", request.basePath);
        // the password is stored through encryptPassword and read back with Utils.decryptAes
        // only for accounts without autoLogin.
        contentValues.put("password", request.encryptPassword());
        contentValues.put("extra", request.token);
        return connectionsWriter.insert("connections", "null", contentValues) != -1L;
    }

    /**
     * Stores a shortcut row in fast_access, with the same rowId rule as insertConnection. The
     * field-to-column pairs are host to path, path to uri, port to connection and user to extra,
     * the same pairs getFastAccess reads back.
     */
    public final boolean insertFastAccess(ProviderAccountDraft request) {
        ContentValues contentValues = new ContentValues();
        if (request.rowId != 0)
            contentValues.put("_id", request.rowId);
        contentValues.put("type", request.providerType.id);
        contentValues.put("name", request.name);
        contentValues.put("path", request.host);
        contentValues.put("uri", request.path);
        contentValues.put("connection", request.port);
        contentValues.put("extra", request.user);
        return connectionsWriter.insert("fast_access", "null", contentValues) != -1L;
    }

    /**
     * Adds a membership row that pairs a collection id with a comic id. An exception from the
     * insert is printed and gives false.
     */
    public final boolean addComicToCollection(int mCollection, int mComic) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("collection_id", mCollection);
            contentValues.put("comic_id", mComic);
            comicWriter.insert("collection_books", "null", contentValues);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a role to the author row for a name, or creates that row. Only a single exact match
     * counts as existing; when no row or more than one row has the name, a new row is inserted
     * holding this role alone. A null name skips the lookup and inserts a row whose name is null.
     */
    public final void saveAuthor(String name, AuthorRole role) {
        Chapter dbauthor = null;
        if (name != null) {
            String whereClause = "name= " + DatabaseUtils.sqlEscapeString(name);
            Cursor crs = comicReader.query("author", AuthorSchema.authorColumns, whereClause, null, null, null, null);
            if (crs.getCount() == 1) {
                crs.moveToFirst();
                // Chapter serves only as a holder here: id takes the author's _id, name the author
                // name, and number the stored role list text.
                dbauthor = new Chapter();
                dbauthor.id = crs.getInt(crs.getColumnIndex("_id"));
                dbauthor.name = crs.getString(crs.getColumnIndex("name"));
                dbauthor.number = crs.getString(crs.getColumnIndex("type"));
                crs.close();
            } else
                crs.close();
        }
        ContentValues contentValues = new ContentValues();
        if (dbauthor != null) {
            // an existing author gets the new role appended to its role list
            contentValues.put("name", dbauthor.name);
            // Worked example: type "1" plus a role of value 2 becomes "1, 2". Type "1" plus a role
            // of value 1 becomes "1, 1", because the list is not checked for the role first. An
            // empty or null type becomes just the role value.
            contentValues.put("type", (dbauthor.number != null && !dbauthor.number.isEmpty() ?
                    (dbauthor.number + ", " + role.value) : String.valueOf(role.value)));
            // The update targets the one matching row by its _id and writes back the name it
            // already had.
            String whereClause = "_id=" + dbauthor.id;
            comicWriter.update("author", contentValues, whereClause, null);
        } else {
            contentValues.put("name", name);
            contentValues.put("type", String.valueOf(role.value));
            comicWriter.insert("author", "null", contentValues);
        }
    }

    /**
     * Finds one account by name and provider type. A missing name or type, no match, or more than
     * one match all give null. The name is escaped, while the type id is an integer placed
     * directly in the clause.
     */
    public final ProviderAccount getConnection(ProviderAccount request) {
        if (request.name == null || request.providerType == null)
            return null;
        String whereClause = "name= " + DatabaseUtils.sqlEscapeString(request.name) + " AND " + "type" + " = " + request.providerType.id;
        Cursor crs = connectionsWriter.query("connections", BookmarkColumns.connectionsColumns, whereClause, null, null, null, null);
        int count = crs.getCount();
        if (count != 1) {
            crs.close();
            return null;
        }
        crs.moveToFirst();
        ProviderAccount connection = new ProviderAccount();
        connection.rowId = crs.getInt(crs.getColumnIndex("_id"));
        // SourceType.fromId turns the stored id back into the provider type whose id
        // insertConnection wrote.
        connection.providerType = SourceType.fromId(crs.getInt(crs.getColumnIndex("type")));
        connection.name = crs.getString(crs.getColumnIndex("name"));
        connection.host = crs.getString(crs.getColumnIndex("host"));
        connection.path = crs.getString(crs.getColumnIndex("host_ip"));
        connection.port = crs.getInt(crs.getColumnIndex("port"));
        connection.user = crs.getString(crs.getColumnIndex("start_path"));
        connection.autoLogin = crs.getInt(crs.getColumnIndex("anonymous")) == 1;
        connection.basePath = crs.getString(crs.getColumnIndex("username"));
        // For autoLogin accounts the password field stays null, and the stored value is never
        // read.
        if (!connection.autoLogin) {
            connection.password = Utils.decryptAes(crs.getString(crs.getColumnIndex("password")));
        }
        connection.token = crs.getString(crs.getColumnIndex("extra"));
        crs.close();
        return connection;
    }

    /**
     * Writes reading progress and favourite state on the comic row with mComic.id. favorite is
     * stored as "true" or an empty string, and the readers treat anything other than "true" as
     * false. If no row has that id, nothing changes.
     */
    public final void updateProgress(ComicBook mComic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("saved_page", mComic.savedPage);
        contentValues.put("max_saved_page", mComic.maxPage);
        contentValues.put("last_read", mComic.lastRead);
        contentValues.put("favorite", mComic.favorite ? "true" : "");
        String whereClause = "_id=" + mComic.id;
        comicWriter.update("comic", contentValues, whereClause, null);
        contentValues.clear();
    }

    /**
     * Uses the same column mapping as insertComic, minus add_date, so the original add time is
     * kept. The author and creators are stored first and the row is updated by id. Then all
     * author_link rows of this comic are deleted and rebuilt from the current lists, so links for
     * names removed from the metadata disappear.
     */
    public final void updateComic(ComicBook mComic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", mComic.compiledName);
        int authorid = 0;
        if (mComic.author != null) {
            authorid = getAuthorId(mComic.author);
            if (authorid == -1) {
                authorid = (int) insertAuthor(mComic.author);
            }
            contentValues.put("author", mComic.author);
        }
        contentValues.put("author_id", authorid);
        contentValues.put("cover", mComic.cover);
        contentValues.put("path", mComic.filepath);
        contentValues.put("uri", mComic.uri);
        contentValues.put("source", mComic.fileSource);
        contentValues.put("filename", mComic.filename);
        contentValues.put("num_pages", mComic.numPages);
        contentValues.put("serie", mComic.serieId);
        contentValues.put("type", mComic.type);
        contentValues.put("filesize", mComic.fileSize);
        // A year of -1 is left out, so the stored year stays as it was.
        if (mComic.year != -1)
            contentValues.put("year", mComic.year);
        contentValues.put("chapter", mComic.chapter);
        contentValues.put("volume", mComic.volume);
        contentValues.put("is_hd", mComic.hd);
        contentValues.put("cf_xml", mComic.xml);
        if (mComic.readState != null) {
            insertCreators(mComic.readState);
            contentValues.put("cf_serie", mComic.readState.getSeries());
            contentValues.put("cf_volume", mComic.readState.getVolume());
            contentValues.put("cf_volumeNumber", mComic.readState.getVolumeNumber());
            contentValues.put("cf_volumeCount", mComic.readState.getVolumeCount());
            contentValues.put("cf_title", mComic.readState.getTitle());
            contentValues.put("cf_releaseDay", mComic.readState.getReleaseDay());
            contentValues.put("cf_releaseMonth", mComic.readState.getReleaseMonth());
            contentValues.put("cf_releaseYear", mComic.readState.getReleaseYear());
            contentValues.put("cf_storyline", mComic.readState.getStoryline());
            contentValues.put("cf_number", mComic.readState.getNumber());
            contentValues.put("cf_maxNumber", mComic.readState.getMaxNumber());
            contentValues.put("cf_storyArc", mComic.readState.getStoryArc());
            contentValues.put("cf_serieGroup", mComic.readState.getSerieGroup());
            contentValues.put("cf_author", Utils.joinWithComma(mComic.readState.getWriters()));
            contentValues.put("cf_penciller", Utils.joinWithComma(mComic.readState.getPencillers()));
            contentValues.put("cf_inker", Utils.joinWithComma(mComic.readState.getInkers()));
            contentValues.put("cf_colorist", Utils.joinWithComma(mComic.readState.getColorists()));
            contentValues.put("cf_letterer", Utils.joinWithComma(mComic.readState.getLetterers()));
            contentValues.put("cf_coverArtist", Utils.joinWithComma(mComic.readState.getCoverArtists()));
            contentValues.put("cf_editor", Utils.joinWithComma(mComic.readState.getEditors()));
            contentValues.put("cf_format", mComic.readState.getFormat());
            contentValues.put("cf_publisher", mComic.readState.getPublisher());
            contentValues.put("cf_imprint", mComic.readState.getImprint());
            contentValues.put("cf_rating", mComic.readState.getRating());
            contentValues.put("cf_manga", mComic.readState.isManga());
            contentValues.put("cf_lang", mComic.readState.getLanguage());
            contentValues.put("cf_blackAndWhite", mComic.readState.isBlackAndWhite());
            contentValues.put("cf_genre", Utils.joinWithComma(mComic.readState.getGenres()));
            contentValues.put("cf_pages", mComic.numPages);
            contentValues.put("cf_summary", mComic.readState.getSummary());
            contentValues.put("cf_notes", mComic.readState.getNotes());
            contentValues.put("cf_characters", Utils.joinWithComma(mComic.readState.getCharacters()));
            contentValues.put("cf_teams", Utils.joinWithComma(mComic.readState.getTeams()));
            contentValues.put("cf_locales", Utils.joinWithComma(mComic.readState.getLocales()));
            contentValues.put("cf_scanInfo", mComic.readState.getScanInfo());
            contentValues.put("cf_web", mComic.readState.getWeb());
        }
        String whereClause = "_id=" + mComic.id;
        comicWriter.update("comic", contentValues, whereClause, null);
        // author links for mComic.id are replaced after the row is updated.
        comicWriter.delete("author_link", "comic=?", new String[]{String.valueOf(mComic.id)});
        // linkAuthors is given mComic.id; an id of 0 makes it return without adding links.
        linkAuthors(mComic, mComic.id);
        contentValues.clear();
    }

    /**
     * A lower-level progress write by id. Unlike updateProgress, it also overwrites add_date with
     * mDateKey and leaves favorite alone.
     */
    public final void updateReadProgress(int mComic, long mLastRead, long mDateKey, int mSavedPage, int maxpage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("saved_page", mSavedPage);
        contentValues.put("max_saved_page", maxpage);
        contentValues.put("last_read", mLastRead);
        contentValues.put("add_date", mDateKey);
        String whereClause = "_id=" + mComic;
        comicWriter.update("comic", contentValues, whereClause, null);
    }

    /**
     * Writes only cover_page; every other column of the row is left as it was.
     */
    public final void updateCoverPage(ComicBook mComic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cover_page", mComic.coverPage);
        String whereClause = "_id=" + mComic.id;
        comicWriter.update("comic", contentValues, whereClause, null);
    }

    /**
     * Writes only favorite and last_read, using the same "true" or empty-string encoding as
     * updateProgress.
     */
    public final void updateFavorite(ComicBook mComic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", mComic.favorite ? "true" : "");
        contentValues.put("last_read", mComic.lastRead);
        String whereClause = "_id=" + mComic.id;
        comicWriter.update("comic", contentValues, whereClause, null);
    }

    /**
     * Removes a comic: first its history row by path (skipped when mPath is null), then its
     * author_link rows, then the comic row. Author and series rows stay in place.
     */
    public final void deleteComic(int mComic, String mPath) {
        if (mPath != null) {
            deleteRecent(mPath);
        }
        String whereClause = "comic=" + mComic;
        comicWriter.delete("author_link", whereClause, null);
        String whereClause2 = "_id=" + mComic;
        comicWriter.delete("comic", whereClause2, null);
    }

    /**
     * Deletes one bookmark by its _id, which getBookmarks puts in Bookmark.page.
     */
    public final void deleteBookmark(int id) {
        String whereClause = "_id=" + id;
        bookmarksWriter.delete("bookmarks", whereClause, null);
    }

    /**
     * Returns true only when exactly one row was deleted. No membership deletes 0 rows and gives
     * false. A pair added twice by addComicToCollection deletes 2 rows and also gives false, even
     * though both rows are gone.
     */
    public final boolean removeComicFromCollection(int col, int com) {
        String whereClause = "collection_id=" + col + " AND comic_id=" + com;
        return comicWriter.delete("collection_books", whereClause, null) == 1;
    }

    /**
     * Deletes every history row with this exact path, escaped with sqlEscapeString.
     */
    public final void deleteRecent(String path) {
        String whereClause = "path= "
                + DatabaseUtils.sqlEscapeString(path);
        recentsWriter.delete("recents", whereClause, null);
    }

    /**
     * Loads one history entry by its recents _id. An unlinked row becomes a ComicBook built from
     * the recents columns, with id set to the recents _id, serieId 0, hd false, and metadata
     * parsed from the comic_info XML when present. A linked row is replaced by the library comic,
     * and the result is null when that comic is gone.
     */
    public final ComicBook getRecent(int id) {
        String whereClause = "_id=" + id;
        Cursor crs = recentsReader.query("recents",
                RecentsSchema.recentsColumns, whereClause, null, null, null,
                "last_read DESC");
        int count = crs.getCount();
        if (count != 1) {
            crs.close();
            return null;
        }
        crs.moveToFirst();
        ComicBook rc = new ComicBook();
        // A lib_id of 0 marks an entry that is not tied to a library comic.
        if (crs.getInt(crs.getColumnIndex("lib_id")) == 0) {
            rc.id = crs.getInt(crs.getColumnIndex("_id"));
            rc.compiledName = crs.getString(crs.getColumnIndex("name"));
            rc.cover = crs.getString(crs.getColumnIndex("cover"));
            rc.filepath = crs.getString(crs.getColumnIndex("path"));
            rc.filename = crs.getString(crs.getColumnIndex("filename"));
            rc.numPages = crs.getInt(crs.getColumnIndex("num_pages"));
            rc.savedPage = crs.getInt(crs.getColumnIndex("saved_page"));
            rc.serieId = 0;
            rc.type = crs.getString(crs.getColumnIndex("type"));
            rc.lastRead = crs.getLong(crs.getColumnIndex("last_read"));
            rc.fileSize = crs.getLong(crs.getColumnIndex("filesize"));
            rc.year = crs.getInt(crs.getColumnIndex("year"));
            rc.chapter = crs.getString(crs.getColumnIndex("chapter"));
            rc.volume = crs.getString(crs.getColumnIndex("volume"));
            rc.hd = false;
            rc.xml = crs.getString(crs.getColumnIndex("comic_info"));
            rc.readState = rc.xml != null ? new ComicMetadata(rc.xml) : null;
        } else {
            rc = getComicById(crs.getInt(crs.getColumnIndex("lib_id")));
        }
        crs.close();
        return rc;
    }

    /**
     * filter is passed to query unchanged as the where clause, so any value inside it must be
     * escaped by the caller; null returns every link. Each row becomes a Chapter built from the
     * author id, name, role text and comic id, in that order.
     */
    public final ArrayList<Chapter> getAuthorLinks(String filter) {
        Cursor crs;
        if (filter == null) {
            crs = comicReader.query("author_link", RecentsSchema.authorLinkColumns, null, null, null, null, null);
        } else {
            crs = comicReader.query("author_link", RecentsSchema.authorLinkColumns, filter, null, null, null, null);
        }
        ArrayList<Chapter> chapters = new ArrayList<>();
        // moveToFirst runs before the count check; with zero rows the do-while is never entered,
        // and an empty list is returned.
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                int id = crs.getInt(crs.getColumnIndex("id"));
                String role = crs.getString(crs.getColumnIndex("type"));
                int comic = crs.getInt(crs.getColumnIndex("comic"));
                String name = crs.getString(crs.getColumnIndex("name"));
                chapters.add(new Chapter(id, name, role, comic));
            } while (crs.moveToNext());
        }
        crs.close();
        return chapters;
    }

    /**
     * Loads every comic row in table order, with no sorting. The mapping is the same as in
     * getComicById, getComicByPath and getComicsFiltered, so a new column has to be added to all
     * four.
     */
    public final ArrayList<ComicBook> getAllComics() {
        String orderBy = null;
        Cursor crs;
        crs = comicReader.query("comic", RecentsSchema.comicColumns, null, null, null, null, orderBy);
        ArrayList<ComicBook> comicList = new ArrayList<>();
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                ComicBook c = new ComicBook();
                c.id = crs.getInt(crs.getColumnIndex("_id"));
                c.compiledName = crs.getString(crs.getColumnIndex("name"));
                c.author = crs.getString(crs.getColumnIndex("author"));
                c.authorId = crs.getInt(crs.getColumnIndex("author_id"));
                c.cover = crs.getString(crs.getColumnIndex("cover"));
                c.coverPage = crs.getInt(crs.getColumnIndex("cover_page"));
                // Only the exact text "true" counts as a favourite; an empty string and NULL both
                // give false.
                c.favorite = crs.getString(crs.getColumnIndex("favorite")) != null && crs.getString(crs.getColumnIndex("favorite")).equals("true");
                c.filepath = crs.getString(crs.getColumnIndex("path"));
                c.uri = crs.getString(crs.getColumnIndex("uri"));
                c.fileSource = crs.getInt(crs.getColumnIndex("source"));
                c.filename = crs.getString(crs.getColumnIndex("filename"));
                c.numPages = crs.getInt(crs.getColumnIndex("num_pages"));
                c.savedPage = crs.getInt(crs.getColumnIndex("saved_page"));
                c.maxPage = crs.getInt(crs.getColumnIndex("max_saved_page"));
                c.serieId = crs.getInt(crs.getColumnIndex("serie"));
                c.type = crs.getString(crs.getColumnIndex("type"));
                c.addDate = crs.getLong(crs.getColumnIndex("add_date"));
                c.lastRead = crs.getLong(crs.getColumnIndex("last_read"));
                c.fileSize = crs.getLong(crs.getColumnIndex("filesize"));
                c.year = crs.getInt(crs.getColumnIndex("year"));
                String chaptername = crs.getString(crs.getColumnIndex("chapter"));
                // Every occurrence of the literal %KCH% is removed from the stored chapter text,
                // and a NULL chapter stays null.
                c.chapter = chaptername == null ? null : chaptername.replace("%KCH%", "");
                c.volume = crs.getString(crs.getColumnIndex("volume"));
                // is_hd is read without a null check, so every row is expected to hold 1 or 0
                // there, as insertComic and updateComic write it from mComic.hd.
                c.hd = crs.getString(crs.getColumnIndex("is_hd")).equals("1");
                c.tags = crs.getString(crs.getColumnIndex("tags"));
                c.xml = crs.getString(crs.getColumnIndex("cf_xml"));
                // The cf_ columns fill c.readState field by field; the xml text is kept as stored
                // and is not parsed here.
                c.readState.series = crs.getString(crs.getColumnIndex("cf_serie"));
                c.readState.volume = crs.getInt(crs.getColumnIndex("cf_volume"));
                c.readState.volumeNumber = crs.getString(crs.getColumnIndex("cf_volumeNumber"));
                c.readState.volumeCount = crs.getInt(crs.getColumnIndex("cf_volumeCount"));
                c.readState.title = crs.getString(crs.getColumnIndex("cf_title"));
                c.readState.releaseDay = crs.getInt(crs.getColumnIndex("cf_releaseDay"));
                c.readState.releaseMonth = crs.getInt(crs.getColumnIndex("cf_releaseMonth"));
                c.readState.releaseYear = crs.getInt(crs.getColumnIndex("cf_releaseYear"));
                c.readState.storyline = crs.getString(crs.getColumnIndex("cf_storyline"));
                c.readState.number = crs.getInt(crs.getColumnIndex("cf_number"));
                c.readState.maxNumber = crs.getInt(crs.getColumnIndex("cf_maxNumber"));
                c.readState.storyArc = crs.getString(crs.getColumnIndex("cf_storyArc"));
                c.readState.serieGroup = crs.getString(crs.getColumnIndex("cf_serieGroup"));
                // splitCsv undoes the comma join that insertComic and updateComic apply on write.
                c.readState.writers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_author")));
                // the artist column is parsed but not kept
                String ar = crs.getString(crs.getColumnIndex("cf_artist"));
                Utils.splitCsv(ar);
                String[] p = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_penciller")));
                c.readState.pencillers = p;
                c.readState.inkers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_inker")));
                c.readState.colorists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_colorist")));
                c.readState.letterers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_letterer")));
                c.readState.coverArtists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_coverArtist")));
                c.readState.editors = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_editor")));
                c.readState.format = crs.getString(crs.getColumnIndex("cf_format"));
                c.readState.publisher = crs.getString(crs.getColumnIndex("cf_publisher"));
                c.readState.imprint = crs.getString(crs.getColumnIndex("cf_imprint"));
                c.readState.rating = crs.getString(crs.getColumnIndex("cf_rating"));
                c.readState.manga = crs.getString(crs.getColumnIndex("cf_manga")) != null && crs.getString(crs.getColumnIndex("cf_manga")).equals("1");
                c.readState.language = crs.getString(crs.getColumnIndex("cf_lang"));
                c.readState.blackAndWhite = crs.getString(crs.getColumnIndex("cf_blackAndWhite")) != null && crs.getString(crs.getColumnIndex("cf_blackAndWhite")).equals("1");
                c.readState.genres = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_genre")));
                c.readState.summary = crs.getString(crs.getColumnIndex("cf_summary"));
                c.readState.notes = crs.getString(crs.getColumnIndex("cf_notes"));
                c.readState.characters = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_characters")));
                c.readState.teams = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_teams")));
                c.readState.locales = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_locales")));
                c.readState.scanInfo = crs.getString(crs.getColumnIndex("cf_scanInfo"));
                c.readState.web = crs.getString(crs.getColumnIndex("cf_web"));
                comicList.add(c);
            } while (crs.moveToNext());
        }
        crs.close();
        return comicList;
    }

    /**
     * Returns the names from excluded_comics in table order; getAllFilePaths appends them to the
     * library paths.
     */
    public final ArrayList<String> getExcludedComics() {
        String orderBy = null;
        Cursor crs = comicReader.query("excluded_comics", CollectionColumns.excludedComicsColumns, null, null, null, null, orderBy);
        ArrayList<String> comics = new ArrayList<>();
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                comics.add(crs.getString(crs.getColumnIndex("name")));
            } while (crs.moveToNext());
        }
        crs.close();
        return comics;
    }

    /**
     * The full path (path + "/" + filename) of every comic row, followed by the excluded comics,
     * which are stored by full path too; a library scan skips all of them.
     */
    public final ArrayList<String> getAllFilePaths() {
        // Calling moveToNext from the cursor's starting position before the first row visits every
        // row, including the first. Worked example: path "/sdcard/Comics" and filename "a.cbz"
        // give "/sdcard/Comics/a.cbz", the same form getComicByPath splits apart.
        Cursor crs = comicReader.query("comic", new String[]{"path", "filename"}, null, null, null, null, null);
        ArrayList<String> paths = new ArrayList<>();
        while (crs.moveToNext()) {
            paths.add(crs.getString(0) + "/" + crs.getString(1));
        }
        crs.close();
        paths.addAll(getExcludedComics());
        return paths;
    }

    /**
     * Returns the collections sorted by name, each built by ComicCollection.create from id, name,
     * description and tag_filter.
     */
    public final ArrayList<ComicCollection> getCollections() {
        ArrayList<ComicCollection> comicCollectionList = new ArrayList<>();
        String orderBy = "name ASC";
        Cursor crs = comicReader.query("collection", CollectionColumns.collectionColumns, null, null, null, null, orderBy);
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                ComicCollection c = ComicCollection.create(
                        crs.getInt(crs.getColumnIndex("_id")),
                        crs.getString(crs.getColumnIndex("name")),
                        crs.getString(crs.getColumnIndex("description")),
                        crs.getString(crs.getColumnIndex("tag_filter")));
                comicCollectionList.add(c);
            } while (crs.moveToNext());
        }
        crs.close();
        return comicCollectionList;
    }

    /**
     * Returns the ids of every collection containing the comic, in ascending order; a duplicate
     * membership row makes the same id appear twice.
     */
    public final ArrayList<Integer> getCollectionIdsForComic(int comicId) {
        String whereClause = "comic_id = " + comicId;
        Cursor crs = comicReader.query("collection_books", AuthorSchema.collectionBooksColumns, whereClause, null, null, null, "collection_id ASC");
        ArrayList<Integer> collectionIds = new ArrayList<>();
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                collectionIds.add(crs.getInt(crs.getColumnIndex("collection_id")));
            } while (crs.moveToNext());
        }
        crs.close();
        return collectionIds;
    }

    /**
     * Reads every comic row and keeps those of an allowed type inside a visible folder. The
     * filtering happens in Java after the full query, not in SQL. When pdf is false, rows whose
     * type is exactly "pdf" are dropped.
     */
    public final ArrayList<ComicBook> getComicsFiltered(boolean subfolders, boolean pdf, ArrayList<FolderEntry> paths) {
        String orderBy = null;
        Cursor crs = comicReader.query("comic", RecentsSchema.comicColumns, null, null, null, null, orderBy);
        ArrayList<ComicBook> comicList = new ArrayList<>();
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                String type = crs.getString(crs.getColumnIndex("type"));
                String path = crs.getString(crs.getColumnIndex("path"));
                String filename = crs.getString(crs.getColumnIndex("filename"));
                // continue inside a do-while jumps to the moveToNext condition, so a skipped row
                // still advances the cursor.
                if (type.equals("pdf") && !pdf) {
                    continue;
                }
                // only comics inside a visible folder; with subfolders a path prefix is enough
                boolean ok = false;
                // an empty folder list, or one whose entries are all hidden, gives an empty
                // result.
                for (FolderEntry cmf : paths) {
                    if (!cmf.visible) {
                        continue;
                    }
                    // Worked example with the folder "/sdcard/Comics": without subfolders, only a
                    // path equal to it matches. With subfolders, "/sdcard/Comics/Marvel" matches,
                    // and so does "/sdcard/ComicsOld", because the test is a plain string prefix.
                    if (!subfolders ? path.equals(cmf.path) : path.startsWith(cmf.path)) {
                        ok = true;
                        break;
                    }
                }
                if (ok) {
                    ComicBook c = new ComicBook();
                    c.id = crs.getInt(crs.getColumnIndex("_id"));
                    c.compiledName = crs.getString(crs.getColumnIndex("name"));
                    c.author = crs.getString(crs.getColumnIndex("author"));
                    c.authorId = crs.getInt(crs.getColumnIndex("author_id"));
                    c.cover = crs.getString(crs.getColumnIndex("cover"));
                    c.coverPage = crs.getInt(crs.getColumnIndex("cover_page"));
                    c.favorite = crs.getString(crs.getColumnIndex("favorite")) != null && crs.getString(crs.getColumnIndex("favorite")).equals("true");
                    c.filepath = path;
                    c.uri = crs.getString(crs.getColumnIndex("uri"));
                    c.fileSource = crs.getInt(crs.getColumnIndex("source"));
                    c.filename = filename;
                    c.numPages = crs.getInt(crs.getColumnIndex("num_pages"));
                    c.savedPage = crs.getInt(crs.getColumnIndex("saved_page"));
                    c.maxPage = crs.getInt(crs.getColumnIndex("max_saved_page"));
                    c.serieId = crs.getInt(crs.getColumnIndex("serie"));
                    c.type = type;
                    c.addDate = crs.getLong(crs.getColumnIndex("add_date"));
                    c.lastRead = crs.getLong(crs.getColumnIndex("last_read"));
                    c.fileSize = crs.getLong(crs.getColumnIndex("filesize"));
                    c.year = crs.getInt(crs.getColumnIndex("year"));
                    String chaptername = crs.getString(crs.getColumnIndex("chapter"));
                    c.chapter = chaptername == null ? null : chaptername.replace("%KCH%", "");
                    c.volume = crs.getString(crs.getColumnIndex("volume"));
                    c.hd = crs.getString(crs.getColumnIndex("is_hd")).equals("1");
                    c.tags = crs.getString(crs.getColumnIndex("tags"));
                    c.xml = crs.getString(crs.getColumnIndex("cf_xml"));
                    c.readState.series = crs.getString(crs.getColumnIndex("cf_serie"));
                    c.readState.volume = crs.getInt(crs.getColumnIndex("cf_volume"));
                    c.readState.volumeNumber = crs.getString(crs.getColumnIndex("cf_volumeNumber"));
                    c.readState.volumeCount = crs.getInt(crs.getColumnIndex("cf_volumeCount"));
                    c.readState.title = crs.getString(crs.getColumnIndex("cf_title"));
                    c.readState.releaseDay = crs.getInt(crs.getColumnIndex("cf_releaseDay"));
                    c.readState.releaseMonth = crs.getInt(crs.getColumnIndex("cf_releaseMonth"));
                    c.readState.releaseYear = crs.getInt(crs.getColumnIndex("cf_releaseYear"));
                    c.readState.storyline = crs.getString(crs.getColumnIndex("cf_storyline"));
                    c.readState.number = crs.getInt(crs.getColumnIndex("cf_number"));
                    c.readState.maxNumber = crs.getInt(crs.getColumnIndex("cf_maxNumber"));
                    c.readState.storyArc = crs.getString(crs.getColumnIndex("cf_storyArc"));
                    c.readState.serieGroup = crs.getString(crs.getColumnIndex("cf_serieGroup"));
                    c.readState.writers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_author")));
                    // the artist column is parsed but not kept
                    String ar = crs.getString(crs.getColumnIndex("cf_artist"));
                    Utils.splitCsv(ar);
                    String[] p = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_penciller")));
                    c.readState.pencillers = p;
                    c.readState.inkers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_inker")));
                    c.readState.colorists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_colorist")));
                    c.readState.letterers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_letterer")));
                    c.readState.coverArtists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_coverArtist")));
                    c.readState.editors = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_editor")));
                    c.readState.format = crs.getString(crs.getColumnIndex("cf_format"));
                    c.readState.publisher = crs.getString(crs.getColumnIndex("cf_publisher"));
                    c.readState.imprint = crs.getString(crs.getColumnIndex("cf_imprint"));
                    c.readState.rating = crs.getString(crs.getColumnIndex("cf_rating"));
                    c.readState.manga = crs.getString(crs.getColumnIndex("cf_manga")) != null && crs.getString(crs.getColumnIndex("cf_manga")).equals("1");
                    c.readState.language = crs.getString(crs.getColumnIndex("cf_lang"));
                    c.readState.blackAndWhite = crs.getString(crs.getColumnIndex("cf_blackAndWhite")) != null && crs.getString(crs.getColumnIndex("cf_blackAndWhite")).equals("1");
                    c.readState.genres = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_genre")));
                    c.readState.summary = crs.getString(crs.getColumnIndex("cf_summary"));
                    c.readState.notes = crs.getString(crs.getColumnIndex("cf_notes"));
                    c.readState.characters = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_characters")));
                    c.readState.teams = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_teams")));
                    c.readState.locales = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_locales")));
                    c.readState.scanInfo = crs.getString(crs.getColumnIndex("cf_scanInfo"));
                    c.readState.web = crs.getString(crs.getColumnIndex("cf_web"));
                    comicList.add(c);
                }
            } while (crs.moveToNext());
        }
        crs.close();
        return comicList;
    }

    /**
     * Returns fast access rows sorted by name. A null providerType lists every type; otherwise
     * only rows with that type id are returned.
     */
    public final ArrayList<ProviderAccountDraft> getFastAccess(SourceType providerType) {
        ArrayList<ProviderAccountDraft> fastAccessList = new ArrayList<>();
        String whereClause = providerType != null ? "type= " + (providerType.id) : null;
        Cursor crs = connectionsWriter.query("fast_access", AuthorSchema.fastAccessColumns, whereClause, null, null, null, "name ASC");
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                ProviderAccountDraft f = new ProviderAccountDraft();
                f.rowId = crs.getInt(crs.getColumnIndex("_id"));
                f.providerType = SourceType.fromId(crs.getInt(crs.getColumnIndex("type")));
                f.name = crs.getString(crs.getColumnIndex("name"));
                f.host = crs.getString(crs.getColumnIndex("path"));
                f.path = crs.getString(crs.getColumnIndex("uri"));
                f.port = crs.getInt(crs.getColumnIndex("connection"));
                f.user = crs.getString(crs.getColumnIndex("extra"));
                fastAccessList.add(f);
            } while (crs.moveToNext());
        }
        crs.close();
        return fastAccessList;
    }

    /**
     * Returns every account of one provider type, sorted by name. providerType must not be null,
     * because its id is read to build the clause. Passwords are decrypted only for accounts
     * without autoLogin, as in getConnection.
     */
    public final ArrayList<ProviderAccount> getConnections(SourceType providerType) {
        ArrayList<ProviderAccount> connections = new ArrayList<>();
        String order = "name ASC";
        String whereClause = "type= " + (providerType.id);
        Cursor crs = connectionsWriter.query("connections",
                BookmarkColumns.connectionsColumns, whereClause, null, null, null, order);
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                ProviderAccount c = new ProviderAccount();
                c.rowId = crs.getInt(crs.getColumnIndex("_id"));
                c.providerType = SourceType.fromId(crs.getInt(crs.getColumnIndex("type")));
                c.name = crs.getString(crs.getColumnIndex("name"));
                c.host = crs.getString(crs.getColumnIndex("host"));
                c.path = crs.getString(crs.getColumnIndex("host_ip"));
                c.port = crs.getInt(crs.getColumnIndex("port"));
                c.user = crs.getString(crs.getColumnIndex("start_path"));
                c.autoLogin = crs.getInt(crs.getColumnIndex("anonymous")) == 1;
                c.basePath = crs.getString(crs.getColumnIndex("username"));
                if (!c.autoLogin) {
                    c.password = Utils.decryptAes(crs.getString(crs.getColumnIndex("password")));
                }
                c.token = crs.getString(crs.getColumnIndex("extra"));
                connections.add(c);
            } while (crs.moveToNext());
        }
        crs.close();
        return connections;
    }

    /**
     * Returns bookmarks ordered by page number, with the comic id written into the clause as a
     * quoted literal.
     */
    public final ArrayList<Bookmark> getBookmarks(int mComic) {
        String orderBy = "page_number ASC";
        String whereClause = "comic_id= '" + mComic + "'";
        // -1 lists the bookmarks of every comic
        Cursor crs = bookmarksReader.query("bookmarks", BookmarkColumns.bookmarksColumns, mComic == -1 ? null : whereClause, null, null, null, orderBy);
        ArrayList<Bookmark> comicList = new ArrayList<>();
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                // _id goes to page, comic_id to chapterIndex, date to time, page_number to
                // pageCount and page_notes to title. hasBookmark and deleteBookmark rely on these
                // same pairs.
                Bookmark c = new Bookmark();
                c.page = crs.getInt(crs.getColumnIndex("_id"));
                c.chapterIndex = crs.getInt(crs.getColumnIndex("comic_id"));
                c.time = crs.getLong(crs.getColumnIndex("date"));
                c.pageCount = crs.getInt(crs.getColumnIndex("page_number"));
                c.title = crs.getString(crs.getColumnIndex("page_notes"));
                comicList.add(c);
            } while (crs.moveToNext());
        }
        crs.close();
        return comicList;
    }

    /**
     * Returns true when at least one bookmark has the same page_number and comic_id as mbookmark's
     * pageCount and chapterIndex, the fields getBookmarks fills from those two columns.
     */
    public final boolean hasBookmark(Bookmark mbookmark) {
        String whereClause = "page_number= '" + mbookmark.pageCount
                + "' AND " + "comic_id" + "= '"
                + mbookmark.chapterIndex + "'";
        Cursor crs = bookmarksReader.query("bookmarks", BookmarkColumns.bookmarksColumns, whereClause, null, null, null, null);
        int count = crs.getCount();
        crs.close();
        return count != 0;
    }

    /**
     * Loads one library comic by _id, and gives null when no row has that id. getRecent and
     * getRecents use it to resolve history rows linked by lib_id, and getRecentId uses it to check
     * whether such a link still holds.
     */
    public final ComicBook getComicById(int id) {
        String whereClause = "_id=" + id;
        Cursor crs = comicReader.query("comic", RecentsSchema.comicColumns, whereClause, null, null, null, null);
        int count = crs.getCount();
        if (count != 1) {
            crs.close();
            return null;
        }
        crs.moveToFirst();
        ComicBook c = new ComicBook();
        c.id = crs.getInt(crs.getColumnIndex("_id"));
        c.compiledName = crs.getString(crs.getColumnIndex("name"));
        c.author = crs.getString(crs.getColumnIndex("author"));
        c.authorId = crs.getInt(crs.getColumnIndex("author_id"));
        c.cover = crs.getString(crs.getColumnIndex("cover"));
        c.coverPage = crs.getInt(crs.getColumnIndex("cover_page"));
        c.favorite = crs.getString(crs.getColumnIndex("favorite")) != null && crs.getString(crs.getColumnIndex("favorite")).equals("true");
        c.filepath = crs.getString(crs.getColumnIndex("path"));
        c.uri = crs.getString(crs.getColumnIndex("uri"));
        c.fileSource = crs.getInt(crs.getColumnIndex("source"));
        c.filename = crs.getString(crs.getColumnIndex("filename"));
        c.numPages = crs.getInt(crs.getColumnIndex("num_pages"));
        c.savedPage = crs.getInt(crs.getColumnIndex("saved_page"));
        c.maxPage = crs.getInt(crs.getColumnIndex("max_saved_page"));
        c.serieId = crs.getInt(crs.getColumnIndex("serie"));
        c.type = crs.getString(crs.getColumnIndex("type"));
        c.addDate = crs.getLong(crs.getColumnIndex("add_date"));
        c.lastRead = crs.getLong(crs.getColumnIndex("last_read"));
        c.fileSize = crs.getLong(crs.getColumnIndex("filesize"));
        c.year = crs.getInt(crs.getColumnIndex("year"));
        String chaptername = crs.getString(crs.getColumnIndex("chapter"));
        c.chapter = chaptername != null ? chaptername.replace("%KCH%", "") : null;
        c.volume = crs.getString(crs.getColumnIndex("volume"));
        c.hd = crs.getString(crs.getColumnIndex("is_hd")).equals("1");
        c.tags = crs.getString(crs.getColumnIndex("tags"));
        c.xml = crs.getString(crs.getColumnIndex("cf_xml"));
        c.readState.series = crs.getString(crs.getColumnIndex("cf_serie"));
        c.readState.volume = crs.getInt(crs.getColumnIndex("cf_volume"));
        c.readState.volumeNumber = crs.getString(crs.getColumnIndex("cf_volumeNumber"));
        c.readState.volumeCount = crs.getInt(crs.getColumnIndex("cf_volumeCount"));
        c.readState.title = crs.getString(crs.getColumnIndex("cf_title"));
        c.readState.releaseDay = crs.getInt(crs.getColumnIndex("cf_releaseDay"));
        c.readState.releaseMonth = crs.getInt(crs.getColumnIndex("cf_releaseMonth"));
        c.readState.releaseYear = crs.getInt(crs.getColumnIndex("cf_releaseYear"));
        c.readState.storyline = crs.getString(crs.getColumnIndex("cf_storyline"));
        c.readState.number = crs.getInt(crs.getColumnIndex("cf_number"));
        c.readState.maxNumber = crs.getInt(crs.getColumnIndex("cf_maxNumber"));
        c.readState.storyArc = crs.getString(crs.getColumnIndex("cf_storyArc"));
        c.readState.serieGroup = crs.getString(crs.getColumnIndex("cf_serieGroup"));
        c.readState.writers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_author")));
        // the artist column is parsed but not kept
        String ar = crs.getString(crs.getColumnIndex("cf_artist"));
        Utils.splitCsv(ar);
        String[] p = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_penciller")));
        c.readState.pencillers = p;
        c.readState.inkers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_inker")));
        c.readState.colorists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_colorist")));
        c.readState.letterers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_letterer")));
        c.readState.coverArtists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_coverArtist")));
        c.readState.editors = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_editor")));
        c.readState.format = crs.getString(crs.getColumnIndex("cf_format"));
        c.readState.publisher = crs.getString(crs.getColumnIndex("cf_publisher"));
        c.readState.imprint = crs.getString(crs.getColumnIndex("cf_imprint"));
        c.readState.rating = crs.getString(crs.getColumnIndex("cf_rating"));
        c.readState.manga = crs.getString(crs.getColumnIndex("cf_manga")) != null && crs.getString(crs.getColumnIndex("cf_manga")).equals("1");
        c.readState.language = crs.getString(crs.getColumnIndex("cf_lang"));
        c.readState.blackAndWhite = crs.getString(crs.getColumnIndex("cf_blackAndWhite")) != null && crs.getString(crs.getColumnIndex("cf_blackAndWhite")).equals("1");
        c.readState.genres = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_genre")));
        c.readState.summary = crs.getString(crs.getColumnIndex("cf_summary"));
        c.readState.notes = crs.getString(crs.getColumnIndex("cf_notes"));
        c.readState.characters = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_characters")));
        c.readState.teams = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_teams")));
        c.readState.locales = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_locales")));
        c.readState.scanInfo = crs.getString(crs.getColumnIndex("cf_scanInfo"));
        c.readState.web = crs.getString(crs.getColumnIndex("cf_web"));
        crs.close();
        return c;
    }

    /**
     * Finds a comic by full path, split at the last slash: "/sdcard/Comics/a.cbz" becomes path
     * "/sdcard/Comics" and filename "a.cbz", matching the join in getAllFilePaths. The path must
     * contain a slash, or substring(0, -1) throws. Zero or several matching rows give null.
     */
    public final ComicBook getComicByPath(String path) {
        if (path == null)
            return null;
        String whereClause = "path = " + DatabaseUtils.sqlEscapeString(path.substring(0, path.lastIndexOf("/")))
                + " AND " + "filename" + " = " + DatabaseUtils.sqlEscapeString(path.substring(path.lastIndexOf("/") + 1));
        Cursor crs = comicReader.query("comic", RecentsSchema.comicColumns, whereClause, null, null, null, null);
        int count = crs.getCount();
        if (count != 1) {
            crs.close();
            return null;
        }
        crs.moveToFirst();
        ComicBook c = new ComicBook();
        c.id = crs.getInt(crs.getColumnIndex("_id"));
        c.compiledName = crs.getString(crs.getColumnIndex("name"));
        c.author = crs.getString(crs.getColumnIndex("author"));
        c.authorId = crs.getInt(crs.getColumnIndex("author_id"));
        c.cover = crs.getString(crs.getColumnIndex("cover"));
        c.coverPage = crs.getInt(crs.getColumnIndex("cover_page"));
        c.favorite = crs.getString(crs.getColumnIndex("favorite")) != null && crs.getString(crs.getColumnIndex("favorite")).equals("true");
        c.filepath = crs.getString(crs.getColumnIndex("path"));
        c.uri = crs.getString(crs.getColumnIndex("uri"));
        c.fileSource = crs.getInt(crs.getColumnIndex("source"));
        c.filename = crs.getString(crs.getColumnIndex("filename"));
        c.numPages = crs.getInt(crs.getColumnIndex("num_pages"));
        c.savedPage = crs.getInt(crs.getColumnIndex("saved_page"));
        c.maxPage = crs.getInt(crs.getColumnIndex("max_saved_page"));
        c.serieId = crs.getInt(crs.getColumnIndex("serie"));
        c.type = crs.getString(crs.getColumnIndex("type"));
        c.addDate = crs.getLong(crs.getColumnIndex("add_date"));
        c.lastRead = crs.getLong(crs.getColumnIndex("last_read"));
        c.fileSize = crs.getLong(crs.getColumnIndex("filesize"));
        c.year = crs.getInt(crs.getColumnIndex("year"));
        String chaptername = crs.getString(crs.getColumnIndex("chapter"));
        c.chapter = chaptername != null ? chaptername.replace("%KCH%", "") : null;
        c.volume = crs.getString(crs.getColumnIndex("volume"));
        c.hd = crs.getString(crs.getColumnIndex("is_hd")).equals("1");
        c.tags = crs.getString(crs.getColumnIndex("tags"));
        c.xml = crs.getString(crs.getColumnIndex("cf_xml"));
        c.readState.series = crs.getString(crs.getColumnIndex("cf_serie"));
        c.readState.volume = crs.getInt(crs.getColumnIndex("cf_volume"));
        c.readState.volumeNumber = crs.getString(crs.getColumnIndex("cf_volumeNumber"));
        c.readState.volumeCount = crs.getInt(crs.getColumnIndex("cf_volumeCount"));
        c.readState.title = crs.getString(crs.getColumnIndex("cf_title"));
        c.readState.releaseDay = crs.getInt(crs.getColumnIndex("cf_releaseDay"));
        c.readState.releaseMonth = crs.getInt(crs.getColumnIndex("cf_releaseMonth"));
        c.readState.releaseYear = crs.getInt(crs.getColumnIndex("cf_releaseYear"));
        c.readState.storyline = crs.getString(crs.getColumnIndex("cf_storyline"));
        c.readState.number = crs.getInt(crs.getColumnIndex("cf_number"));
        c.readState.maxNumber = crs.getInt(crs.getColumnIndex("cf_maxNumber"));
        c.readState.storyArc = crs.getString(crs.getColumnIndex("cf_storyArc"));
        c.readState.serieGroup = crs.getString(crs.getColumnIndex("cf_serieGroup"));
        c.readState.writers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_author")));
        // the artist column is parsed but not kept
        String ar = crs.getString(crs.getColumnIndex("cf_artist"));
        Utils.splitCsv(ar);
        String[] p = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_penciller")));
        c.readState.pencillers = p;
        c.readState.inkers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_inker")));
        c.readState.colorists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_colorist")));
        c.readState.letterers = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_letterer")));
        c.readState.coverArtists = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_coverArtist")));
        c.readState.editors = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_editor")));
        c.readState.format = crs.getString(crs.getColumnIndex("cf_format"));
        c.readState.publisher = crs.getString(crs.getColumnIndex("cf_publisher"));
        c.readState.imprint = crs.getString(crs.getColumnIndex("cf_imprint"));
        c.readState.rating = crs.getString(crs.getColumnIndex("cf_rating"));
        crs.getString(crs.getColumnIndex("cf_manga"));
        c.readState.manga = crs.getString(crs.getColumnIndex("cf_manga")) != null && crs.getString(crs.getColumnIndex("cf_manga")).equals("1");
        c.readState.language = crs.getString(crs.getColumnIndex("cf_lang"));
        c.readState.blackAndWhite = crs.getString(crs.getColumnIndex("cf_blackAndWhite")) != null && crs.getString(crs.getColumnIndex("cf_blackAndWhite")).equals("1");
        c.readState.genres = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_genre")));
        c.readState.summary = crs.getString(crs.getColumnIndex("cf_summary"));
        c.readState.notes = crs.getString(crs.getColumnIndex("cf_notes"));
        c.readState.characters = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_characters")));
        c.readState.teams = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_teams")));
        c.readState.locales = Utils.splitCsv(crs.getString(crs.getColumnIndex("cf_locales")));
        c.readState.scanInfo = crs.getString(crs.getColumnIndex("cf_scanInfo"));
        c.readState.web = crs.getString(crs.getColumnIndex("cf_web"));
        crs.close();
        return c;
    }

    /**
     * Uses the same path split and slash precondition as getComicByPath, but returns only the _id
     * as text. Unlike getComicByPath, several matching rows give the first row's id instead of
     * null.
     */
    public final String getComicIdByPath(String path) {
        if (path == null)
            return null;
        String whereClause = "path= "
                + DatabaseUtils.sqlEscapeString(path
                .substring(0, path.lastIndexOf("/")))
                + " AND " + "filename" + "= "
                + DatabaseUtils.sqlEscapeString(path.substring(path.lastIndexOf("/") + 1)) + "";
        Cursor crs = comicReader.query("comic", RecentsSchema.comicColumns, whereClause, null, null, null, null);
        if (crs.getCount() == 0) {
            crs.close();
            return null;
        }
        crs.moveToFirst();
        String result = String.valueOf(crs.getInt(crs.getColumnIndex("_id")));
        crs.close();
        return result;
    }

    /**
     * Returns every history entry, newest last_read first. The order comes from the recents table,
     * even for linked entries whose other data is loaded from the library.
     */
    public final ArrayList<ComicBook> getRecents() {
        Cursor crs = recentsReader.query("recents",
                RecentsSchema.recentsColumns, null, null, null, null,
                "last_read DESC");
        ArrayList<ComicBook> comicList = new ArrayList<>();
        crs.moveToFirst();
        if (crs.getCount() > 0) {
            do {
                ComicBook c = new ComicBook();
                // Unlinked rows are built from the recents columns exactly as in getRecent, with
                // the recents _id as the comic id.
                if (crs.getInt(crs.getColumnIndex("lib_id")) == 0) {
                    c.id = crs.getInt(crs.getColumnIndex("_id"));
                    c.compiledName = crs.getString(crs.getColumnIndex("name"));
                    c.cover = crs.getString(crs.getColumnIndex("cover"));
                    c.filepath = crs.getString(crs.getColumnIndex("path"));
                    c.filename = crs.getString(crs.getColumnIndex("filename"));
                    c.numPages = crs.getInt(crs.getColumnIndex("num_pages"));
                    c.savedPage = crs.getInt(crs.getColumnIndex("saved_page"));
                    c.serieId = 0;
                    c.type = crs.getString(crs.getColumnIndex("type"));
                    c.lastRead = crs.getLong(crs.getColumnIndex("last_read"));
                    c.fileSize = crs.getLong(crs.getColumnIndex("filesize"));
                    c.year = crs.getInt(crs.getColumnIndex("year"));
                    c.chapter = crs.getString(crs.getColumnIndex("chapter"));
                    c.volume = crs.getString(crs.getColumnIndex("volume"));
                    c.hd = false;
                    c.xml = crs.getString(crs.getColumnIndex("comic_info"));
                    c.readState = c.xml != null ? new ComicMetadata(c.xml) : null;
                } else {
                    c = getComicById(crs.getInt(crs.getColumnIndex("lib_id")));
                    // A linked entry whose library comic is gone is left out; continue in the
                    // do-while still reaches moveToNext, so the loop goes on with the next row.
                    if (c == null)
                        continue;
                }
                comicList.add(c);
            } while (crs.moveToNext());
        }
        crs.close();
        return comicList;
    }
}
