/*
 * Restores a parsed backup, as a LoadingDialog callback, from the activity's backupElement. doWork
 * restores preferences only when PreferenceData exists and importSettingsCheck is checked. If a
 * Database section exists, it closes, deletes and recreates all four database files, then inserts
 * authors and links, series, excluded paths, comics, bookmarks, collections with their links, and
 * history in that order. FileManagerData accounts and fast-access items are added whenever that
 * section exists. onError and onSuccess both post to the UI thread, and a successful restore
 * relaunches the app and ends the process.
 */
package br.com.telbetix.leitor_manga;

import static app.xml.EpubParser.getIntAttribute;
import static app.xml.EpubParser.getAttributeOrNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.database.LibraryDatabase;
import app.database2.BookmarksDbHelper;
import app.database2.ComicsDbHelper;
import app.database2.FileManagerDbHelper;
import app.database2.RecentsDbHelper;
import app.dialogs.LoadingDialog;
import app.model.ComicBook;
import app.model.Series;
import app.ui.AlertToast;
import collection.ComicCollection;
import app.metadata.ComicMetadata;

import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.model.SourceType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RestoreTask extends LoadingDialog.LoadingCallback {

    /**
     * Supplies backupElement, the import checkbox state and the Context used for preferences and
     * UI work.
     */
    public final BackupRestoreActivity activity;

    public RestoreTask(BackupRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doWork() {
        // With no parsed backup, doWork returns without touching preferences or databases.
        if (activity.backupElement != null) {
            NodeList preferencesNode = activity.backupElement.getElementsByTagName("PreferenceData");
            NodeList databaseNode = activity.backupElement.getElementsByTagName("Database");
            NodeList fileManagerNode = activity.backupElement.getElementsByTagName("FileManagerData");

            // Preferences are merged rather than replaced: each key is written with putString,
            // putBoolean or putInt, and keys that are not in the backup keep their current values.
            if (preferencesNode.getLength() != 0 && activity.importSettingsCheck.isChecked()) {
                NodeList mainPreferencesNodeList = null;
                Element preferencesEl = (Element)preferencesNode.item(0);
                NodeList mNode = preferencesEl.getElementsByTagName("MainPreferences");
                if (mNode.getLength() != 0) {
                    mainPreferencesNodeList = ((Element)mNode.item(0)).getElementsByTagName("Preference");
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    final SharedPreferences.Editor spEditor = sp.edit();
                    // Only the types "string", "boolean" and "int" are applied; any other type,
                    // including an empty one, is skipped. Boolean.parseBoolean treats anything
                    // other than a case-insensitive "true" as false. A non-numeric int value
                    // throws before apply, so none of this section's edits are saved.
                    for (int x = 0; x < mainPreferencesNodeList.getLength(); x++) {
                        Element cNodeAttr = (Element)mainPreferencesNodeList.item(x);
                        final String prefName = cNodeAttr.getAttribute("name");
                        final String prefType = cNodeAttr.getAttribute("type");
                        final String prefValue = cNodeAttr.getAttribute("value");
                        if (prefType.equals("string")) {
                            spEditor.putString(prefName, prefValue);
                        }
                        else if (prefType.equals("boolean")) {
                            spEditor.putBoolean(prefName, Boolean.parseBoolean(prefValue));
                        }
                        else if (prefType.equals("int")) {
                            spEditor.putInt(prefName, Integer.parseInt(prefValue));
                        }
                    }
                    // apply commits in memory at once and writes to disk in the background.
                    spEditor.apply();
                }

                // The folder_manager file is handled by the same loop as the main preferences.
                mNode = preferencesEl.getElementsByTagName("FolderPreferences");
                if (mNode.getLength() != 0) {
                    mainPreferencesNodeList = ((Element)mNode.item(0)).getElementsByTagName("Preference");
                    final SharedPreferences sp = activity.getSharedPreferences("folder_manager", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor spEditor = sp.edit();
                    for (int x = 0; x < mainPreferencesNodeList.getLength(); x++) {
                        Element cNodeAttr = (Element)mainPreferencesNodeList.item(x);
                        final String prefName = cNodeAttr.getAttribute("name");
                        final String prefType = cNodeAttr.getAttribute("type");
                        final String prefValue = cNodeAttr.getAttribute("value");
                        if (prefType.equals("string")) {
                            spEditor.putString(prefName, prefValue);
                        }
                        else if (prefType.equals("boolean")) {
                            spEditor.putBoolean(prefName, Boolean.parseBoolean(prefValue));
                        }
                        else if (prefType.equals("int")) {
                            spEditor.putInt(prefName, Integer.parseInt(prefValue));
                        }
                    }
                    spEditor.apply();
                }
            }

            if (databaseNode.getLength() != 0) {
                // Clear database: close, delete and recreate every database file
                final LibraryDatabase library = KuroReaderApp.getInstance().database;
                library.comicReader.close();
                library.comicWriter.close();
                library.recentsReader.close();
                library.recentsWriter.close();
                library.bookmarksReader.close();
                library.bookmarksWriter.close();
                library.connectionsWriter.close();
                library.comicHelper.close();
                library.recentsHelper.close();
                library.bookmarksHelper.close();
                library.connectionsHelper.close();
                library.context.deleteDatabase("comics.db");
                library.context.deleteDatabase("recents.db");
                library.context.deleteDatabase("bookmarks.db");
                library.context.deleteDatabase("file_manager.db");
                library.comicHelper = new ComicsDbHelper(library.context);
                library.recentsHelper = new RecentsDbHelper(library.context);
                library.bookmarksHelper = new BookmarksDbHelper(library.context);
                library.connectionsHelper = new FileManagerDbHelper(library.context);
                library.comicReader = library.comicHelper.getReadableDatabase();
                library.comicWriter = library.comicHelper.getWritableDatabase();
                library.recentsReader = library.recentsHelper.getReadableDatabase();
                library.recentsWriter = library.recentsHelper.getWritableDatabase();
                library.bookmarksReader = library.bookmarksHelper.getReadableDatabase();
                library.bookmarksWriter = library.bookmarksHelper.getWritableDatabase();
                library.connectionsWriter = library.connectionsHelper.getWritableDatabase();

                // Only the first Database element is restored.
                Element databaseEl = (Element)databaseNode.item(0);

                NodeList authorDataList = null;
                NodeList bookmarksDataList = null;
                NodeList comicDataList = null;
                NodeList exPathsDataList = null;
                NodeList serieDataList = null;
                NodeList collDataList = null;

                NodeList historyDataList = null;

                NodeList authorDataNode = databaseEl.getElementsByTagName("AuthorData");
                if (authorDataNode.getLength() != 0) {
                    Element authorData = (Element)authorDataNode.item(0);
                    authorDataList = authorData.getElementsByTagName("Author");

                    // Import Authors
                    for (int a = 0; a < authorDataList.getLength(); a++) {
                        Element authorEl = (Element)authorDataList.item(a);
                        // Authors are inserted with their original _id so that ids referring to
                        // them stay valid. A missing or non-numeric id throws
                        // NumberFormatException out of doWork.
                        final int authorId = Integer.parseInt(authorEl.getAttribute("id"));
                        final String authorName = authorEl.getAttribute("name");
                        final String authorType = authorEl.getAttribute("type");
                        final ContentValues values = new ContentValues();
                        values.put("_id", Integer.valueOf(authorId));
                        values.put("name", authorName);
                        values.put("type", authorType);
                        // SQLiteDatabase.insert returns -1 on a constraint failure instead of
                        // throwing, so a duplicate _id drops that row and the loop carries on.
                        KuroReaderApp.getInstance().database.comicWriter.insert("author", "null", values);
                    }

                    NodeList authorLinksList = authorData.getElementsByTagName("AuthorLink");
                    // Import Author links
                    for (int a = 0; a < authorLinksList.getLength(); a++) {
                        Element linkEl = (Element)authorLinksList.item(a);
                        final int id = Integer.parseInt(linkEl.getAttribute("id"));
                        final int comicId = Integer.parseInt(linkEl.getAttribute("comicId"));
                        final String name = linkEl.getAttribute("name");
                        final String type = linkEl.getAttribute("type");
                        // Links with id 0 or comicId 0 are skipped; for example, AuthorLink id="5"
                        // comicId="0" is not inserted.
                        if (id != 0 && comicId != 0) {
                            final ContentValues values = new ContentValues();
                            values.put("id", Integer.valueOf(id));
                            values.put("comic", Integer.valueOf(comicId));
                            values.put("name", name);
                            values.put("type", type);
                            KuroReaderApp.getInstance().database.comicWriter.insert("author_link", "null", values);
                        }
                    }
                }

                NodeList seriesDataNode = databaseEl.getElementsByTagName("SeriesData");
                if (seriesDataNode.getLength() != 0) {
                    Element seriesData = (Element)seriesDataNode.item(0);
                    serieDataList = seriesData.getElementsByTagName("SerieData");

                    for (int a = 0; a < serieDataList.getLength(); a++) {
                        Element serieEl = (Element)serieDataList.item(a);
                        Series series = null;
                        // A series whose attributes fail to read is logged and skipped. An id of 0
                        // leaves _id out so the database assigns one, and an empty lastRead
                        // becomes 0.
                        if (serieEl != null && serieEl.getTagName().equals("SerieData")) {
                            try {
                                series = new Series();
                                series.id = getIntAttribute(serieEl, "id");
                                series.name = getAttributeOrNull(serieEl, "name");
                                series.path = getAttributeOrNull(serieEl, "nameFixed");
                                series.description = getAttributeOrNull(serieEl, "cover");
                                final String lastRead = serieEl.getAttribute("lastRead");
                                series.updatedAt = lastRead.isEmpty() ? 0L : Long.parseLong(lastRead);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                series = null;
                            }
                        }
                        if (series == null) {
                            continue;
                        }
                        final ContentValues values = new ContentValues();
                        if (series.id != 0) {
                            values.put("_id", Integer.valueOf(series.id));
                        }
                        values.put("name", series.name);
                        values.put("name_fixed", series.path);
                        values.put("cover", series.description);
                        values.put("last_read", Long.valueOf(series.updatedAt));
                        KuroReaderApp.getInstance().database.comicWriter.insert("serie", "null", values);
                    }
                }

                NodeList exPathsNode = databaseEl.getElementsByTagName("ExcludedComics");
                if (exPathsNode.getLength() != 0) {
                    Element exPathsData = (Element)exPathsNode.item(0);
                    exPathsDataList = exPathsData.getElementsByTagName("ExcludedPath");

                    // Each excluded path is stored in the name column of excluded_comics.
                    for (int a = 0; a < exPathsDataList.getLength(); a++) {
                        Element exPathEl = (Element)exPathsDataList.item(a);
                        final String pathName = exPathEl.getAttribute("path");
                        final ContentValues values = new ContentValues();
                        values.put("name", pathName);
                        KuroReaderApp.getInstance().database.comicWriter.insert("excluded_comics", "null", values);
                    }
                }

                NodeList comicDataNode = databaseEl.getElementsByTagName("ComicData");
                if (comicDataNode.getLength() != 0) {
                    Element comicData = (Element)comicDataNode.item(0);
                    comicDataList = comicData.getElementsByTagName("ComicBookData");

                    // Import Books
                    for (int a = 0; a < comicDataList.getLength(); a++) {
                        final Element comicEl = (Element)comicDataList.item(a);
                        // A null result from fromXml skips the element. Books keep their original
                        // _id, so the comic ids used by bookmarks, author links, collection links
                        // and history still match.
                        final ComicBook comic = ComicBook.fromXml(comicEl);

                        if (comic != null) {
                            final ContentValues values = new ContentValues();
                            values.put("_id", Integer.valueOf(comic.id));
                            values.put("name", comic.compiledName);
                            values.put("author", comic.author);
                            values.put("author_id", Integer.valueOf(comic.authorId));
                            values.put("cover", comic.cover);
                            values.put("cover_page", Integer.valueOf(comic.coverPage));
                            values.put("favorite", comic.favorite ? "true" : "false");
                            values.put("path", comic.filepath);
                            values.put("filename", comic.filename);
                            values.put("uri", comic.uri);
                            values.put("source", Integer.valueOf(comic.fileSource));
                            values.put("num_pages", Integer.valueOf(comic.numPages));
                            values.put("max_saved_page", Integer.valueOf(comic.maxPage));
                            values.put("saved_page", Integer.valueOf(comic.savedPage));
                            values.put("serie", Integer.valueOf(comic.serieId));
                            values.put("type", comic.type);
                            values.put("add_date", Long.valueOf(comic.addDate));
                            values.put("last_read", Long.valueOf(comic.lastRead));
                            values.put("filesize", Long.valueOf(comic.fileSize));
                            // A year of -1 leaves the column out, so the table default applies.
                            if (comic.year != -1) {
                                values.put("year", Integer.valueOf(comic.year));
                            }
                            values.put("chapter", comic.chapter);
                            values.put("volume", comic.volume);
                            // is_hd is stored as a Boolean, while favorite is stored as the text
                            // "true" or "false".
                            values.put("is_hd", Boolean.valueOf(comic.hd));
                            values.put("cf_xml", comic.xml);
                            // The cf_ columns are filled from ComicMetadata only when the book has
                            // non-empty ComicInfo XML; list fields are joined with
                            // Utils.joinWithComma. cf_pages takes the book's numPages, not a
                            // metadata value.
                            if (comic.xml != null && !comic.xml.isEmpty()) {
                                final ComicMetadata info = new ComicMetadata(comic.xml);
                                values.put("cf_serie", info.getSeries());
                                values.put("cf_volume", Integer.valueOf(info.getVolume()));
                                values.put("cf_volumeNumber", info.getVolumeNumber());
                                values.put("cf_volumeCount", Integer.valueOf(info.getVolumeCount()));
                                values.put("cf_title", info.getTitle());
                                values.put("cf_releaseDay", Integer.valueOf(info.getReleaseDay()));
                                values.put("cf_releaseMonth", Integer.valueOf(info.getReleaseMonth()));
                                values.put("cf_releaseYear", Integer.valueOf(info.getReleaseYear()));
                                values.put("cf_storyline", info.getStoryline());
                                values.put("cf_number", Integer.valueOf(info.getNumber()));
                                values.put("cf_maxNumber", Integer.valueOf(info.getMaxNumber()));
                                values.put("cf_storyArc", info.getStoryArc());
                                values.put("cf_serieGroup", info.getSeriesGroup());
                                values.put("cf_author", Utils.joinWithComma(info.getWriters()));
                                values.put("cf_penciller", Utils.joinWithComma(info.getPencillers()));
                                values.put("cf_inker", Utils.joinWithComma(info.getInkers()));
                                values.put("cf_colorist", Utils.joinWithComma(info.getColorists()));
                                values.put("cf_letterer", Utils.joinWithComma(info.getLetterers()));
                                values.put("cf_coverArtist", Utils.joinWithComma(info.getCoverArtists()));
                                values.put("cf_editor", Utils.joinWithComma(info.getEditors()));
                                values.put("cf_format", info.getFormat());
                                values.put("cf_publisher", info.getPublisher());
                                values.put("cf_imprint", info.getImprint());
                                values.put("cf_rating", info.getRating());
                                values.put("cf_manga", Boolean.valueOf(info.isManga()));
                                values.put("cf_lang", info.getLanguage());
                                values.put("cf_blackAndWhite", Boolean.valueOf(info.isBlackAndWhite()));
                                values.put("cf_genre", Utils.joinWithComma(info.getGenres()));
                                values.put("cf_pages", Integer.valueOf(comic.numPages));
                                values.put("cf_summary", info.getSummary());
                                values.put("cf_notes", info.getNotes());
                                values.put("cf_characters", Utils.joinWithComma(info.getCharacters()));
                                values.put("cf_teams", Utils.joinWithComma(info.getTeams()));
                                values.put("cf_locales", Utils.joinWithComma(info.getLocations()));
                                values.put("cf_scanInfo", info.getScanInformation());
                                values.put("cf_web", info.getWeb());
                            }
                            KuroReaderApp.getInstance().database.comicWriter.insert("comic", "null", values);
                            values.clear();
                        }
                    }
                }

                NodeList bookmarksNode = databaseEl.getElementsByTagName("BookmarkData");
                if (bookmarksNode.getLength() != 0) {
                    Element bookmarksData = (Element)bookmarksNode.item(0);
                    bookmarksDataList = bookmarksData.getElementsByTagName("Bookmark");

                    // Import Bookmarks
                    for (int a = 0; a < bookmarksDataList.getLength(); a++) {
                        final Element cNode = (Element)bookmarksDataList.item(a);
                        // All four numeric attributes must parse or doWork throws. An id of -1
                        // leaves _id out so the bookmark gets a new key.
                        final int id = Integer.parseInt(cNode.getAttribute("id"));
                        final int comicId = Integer.parseInt(cNode.getAttribute("comicId"));
                        final long date = Long.parseLong(cNode.getAttribute("date"));
                        final int pageNumber = Integer.parseInt(cNode.getAttribute("pageNumber"));
                        final String notesToAdd = cNode.getAttribute("notes");
                        final ContentValues values = new ContentValues();
                        if (id != -1) {
                            values.put("_id", Integer.valueOf(id));
                        }
                        values.put("comic_id", Integer.valueOf(comicId));
                        values.put("date", Long.valueOf(date));
                        values.put("page_number", Integer.valueOf(pageNumber));
                        values.put("page_notes", notesToAdd);
                        KuroReaderApp.getInstance().database.bookmarksWriter.insert("bookmarks", "null", values);
                    }
                }

                final NodeList collectionNode = databaseEl.getElementsByTagName("Collections");
                if (collectionNode.getLength() != 0) {
                    final Element collectionEl = (Element)collectionNode.item(0);
                    collDataList = collectionEl.getElementsByTagName("Collection");

                    for (int a = 0; a < collDataList.getLength(); a++) {
                        final Element cNode = (Element)collDataList.item(a);
                        // The id is parsed outside the try block, so a bad collection id ends
                        // doWork; a failure while inserting is only logged. Empty description and
                        // tag values are left out so those columns keep their defaults.
                        final ComicCollection collection = ComicCollection.create(Integer.parseInt(cNode.getAttribute("id")), cNode.getAttribute("name"), cNode.getAttribute("description"), cNode.getAttribute("tagFilter"));
                        try {
                            final ContentValues values = new ContentValues();
                            values.put("_id", Integer.valueOf(collection.id));
                            values.put("name", collection.name);
                            if (collection.description != null && collection.description.length() != 0) {
                                values.put("description", collection.description);
                            }
                            if (collection.tags != null && collection.tags.length() != 0) {
                                values.put("tag_filter", collection.tags);
                            }
                            KuroReaderApp.getInstance().database.comicWriter.insert("collection", "null", values);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A link is added only when both ids are present and non-empty; an empty
                    // attribute skips that link.
                    final NodeList cbNode = collectionEl.getElementsByTagName("CollectionLink");
                    for (int a = 0; a < cbNode.getLength(); a++) {
                        final Element cNode = (Element)cbNode.item(a);
                        final String collectionIdString = cNode.getAttribute("collectionId");
                        final String comicIdString = cNode.getAttribute("comicId");
                        if (!collectionIdString.isEmpty() && !comicIdString.isEmpty()) {
                            final int collectionId = Integer.parseInt(collectionIdString);
                            final int comicId = Integer.parseInt(comicIdString);
                            KuroReaderApp.getInstance().database.addComicToCollection(collectionId, comicId);
                        }
                    }
                }

                NodeList historyDataNode = databaseEl.getElementsByTagName("HistoryData");
                if (historyDataNode.getLength() != 0) {
                    Element historyData = (Element)historyDataNode.item(0);
                    historyDataList = historyData.getElementsByTagName("ComicBookData");

                    // Import history
                    for (int a = 0; a < historyDataList.getLength(); a++) {
                        final Element comicEl = (Element)historyDataList.item(a);
                        final ComicBook comic = ComicBook.fromXml(comicEl);

                        if (comic != null) {
                            final ContentValues values = new ContentValues();
                            values.put("_id", Integer.valueOf(comic.id));
                            values.put("last_read", Long.valueOf(comic.lastRead));
                            values.put("path", comic.filepath);
                            // This mirrors the export split: secondaryId 0 writes the full record
                            // with lib_id "0", and any other value stores only id, last_read, path
                            // and lib_id.
                            if (comic.secondaryId == 0) {
                                values.put("lib_id", "0");
                                values.put("name", comic.compiledName);
                                values.put("cover", comic.cover);
                                values.put("filename", comic.filename);
                                values.put("filesize", Long.valueOf(comic.fileSize));
                                values.put("num_pages", Integer.valueOf(comic.numPages));
                                values.put("type", comic.type);
                                values.put("year", Integer.valueOf(comic.year));
                                values.put("chapter", comic.chapter);
                                values.put("volume", comic.volume);
                                values.put("comic_info", comic.xml);
                                values.put("saved_page", Integer.valueOf(comic.savedPage));
                            }
                            else {
                                values.put("lib_id", Integer.valueOf(comic.secondaryId));
                            }
                            KuroReaderApp.getInstance().database.recentsWriter.insert("recents", "null", values);
                        }
                    }
                }
            }

            // Accounts are inserted one by one through insertConnection; an account that fails to
            // read is logged and skipped. A present password attribute is passed through
            // Utils.decryptAes before it is stored.
            if (fileManagerNode.getLength() != 0) {
                Element fileManagerEl = (Element)fileManagerNode.item(0);
                NodeList providersDataList = fileManagerEl.getElementsByTagName("FileManagerAccount");

                // Import file manager accounts
                for (int a = 0; a < providersDataList.getLength(); a++) {
                    final Element providerEl = (Element)providersDataList.item(a);
                    FileManagerHome.ProviderAccount account = null;
                    if (providerEl != null && providerEl.getTagName().equals("FileManagerAccount")) {
                        try {
                            account = new FileManagerHome.ProviderAccount();
                            account.rowId = getIntAttribute(providerEl, "id");
                            // The type goes through SourceType.fromString here, while fast-access
                            // items below use SourceType.fromId.
                            account.providerType = SourceType.fromString(getAttributeOrNull(providerEl, "type"));
                            account.name = getAttributeOrNull(providerEl, "name");
                            account.host = getAttributeOrNull(providerEl, "host");
                            account.path = getAttributeOrNull(providerEl, "hostIp");
                            account.port = getIntAttribute(providerEl, "port");
                            account.user = getAttributeOrNull(providerEl, "startPath");
                            // the anonymous flag is not restored
                            account.autoLogin = false;
                            account.basePath = getAttributeOrNull(providerEl, "username");
                            account.password = getAttributeOrNull(providerEl, "password");
                            if (account.password != null) {
                                account.password = Utils.decryptAes(account.password);
                            }
                            account.token = getAttributeOrNull(providerEl, "extra");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            account = null;
                        }
                    }
                    if (account != null)
                        KuroReaderApp.getInstance().database.insertConnection(account);
                }

                // Fast-access items reverse the export mapping (path to host, uri to path,
                // connection to port, extra to user). They are not wrapped in a try, so a failure
                // here ends doWork.
                NodeList fastAccessDataList = fileManagerEl.getElementsByTagName("FastAccessItem");
                // Import Fast Access Items
                for (int a = 0; a < fastAccessDataList.getLength(); a++) {
                    final Element favoriteEl = (Element)fastAccessDataList.item(a);
                    final FileManagerHome.ProviderAccountDraft account = new FileManagerHome.ProviderAccountDraft();
                    account.rowId = getIntAttribute(favoriteEl, "id");
                    account.providerType = SourceType.fromId(getIntAttribute(favoriteEl, "type"));
                    account.name = getAttributeOrNull(favoriteEl, "name");
                    account.host = getAttributeOrNull(favoriteEl, "path");
                    account.path = getAttributeOrNull(favoriteEl, "uri");
                    account.port = getIntAttribute(favoriteEl, "connection");
                    account.user = getAttributeOrNull(favoriteEl, "extra");
                    KuroReaderApp.getInstance().database.insertFastAccess(account);
                }
            }
        }
    }

    @Override
    public void onError(final Exception error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertToast.showToastText(activity, R.drawable.ic_warning, activity.getString(R.string.backup_data_restore_error), error.getMessage());
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertToast.showToastText(activity, R.drawable.ic_done, activity.getString(R.string.backup_data_restore_success), null);
                    Intent i = Intent.makeRestartActivityTask(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent());
                    activity.startActivity(i);
                    Runtime.getRuntime().exit(0);
                }
                catch (Exception ignored) { }
            }
        });
    }

}
