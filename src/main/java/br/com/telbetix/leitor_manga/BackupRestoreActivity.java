/*
 * Builds and reads XML backups of the app's settings, library database and file manager accounts.
 * On export, exportBackup makes a KuroBackupData root with createBackupRoot, appends
 * PreferenceData, Database and FileManagerData sections according to the export checkboxes, and
 * writes the indented document to a content URI. On import, loadBackupPreview parses a chosen URI,
 * keeps its root in backupElement and sets the import checkboxes and count summaries from the
 * sections it finds; RestoreTask later reads backupElement and those checkboxes. onCreate wires
 * the views. When another edition launches this screen with the request action, it switches to an
 * export-only layout; when it carries the FREE_MIGRATE category, it asks that other edition for
 * its data instead.
 */
package br.com.telbetix.leitor_manga;

import static app.xml.EpubParser.setBooleanAttribute;
import static app.xml.EpubParser.setIntAttribute;
import static app.xml.EpubParser.setLongAttribute;
import static app.xml.EpubParser.setStringAttribute;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import app.base.BaseActivity;
import app.model.Bookmark;
import app.model.Chapter;
import app.model.ComicBook;
import app.model.Series;
import app.ui.AlertToast;
import app.util.NaturalOrderComparator;

import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;

import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.BackupExportClickListener;
import app.ui.listeners.BackupRestoreClickListener;
import app.ui.listeners.BackupRestoreListener;
import app.ui.listeners.CheckChangeListener;
import app.ui.listeners.ImportClickListener;
import app.ui.listeners.PrefCheckListener;
import app.ui.listeners.ToggleListener;

import com.google.android.material.button.MaterialButton;

import schema.AuthorSchema;
import schema.BookmarkColumns;
import schema.RecentsSchema;

import app.model.SourceType;

import collection.ComicCollection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The fields are public because the listener classes and RestoreTask read them. onCreate may
 * rebind the export checkbox fields to the external-request layout, so code must always read them
 * through the fields rather than keep its own references.
 */
public class BackupRestoreActivity extends BaseActivity {

    /**
     * Value of requestResult when the launching intent is not an export request from another
     * edition; any other value switches onCreate into the export-request layout.
     */
    public static final int NONE = 0;
    /**
     * Hidden at the start of every preview and shown again only once the parsed root passes the
     * version check.
     */
    public View importDataDetailsLayout;
    /**
     * Root of the last parsed backup. It is null after a failed parse or when the file has no
     * KuroBackupData element, and RestoreTask.doWork does nothing in that case.
     */
    public Element backupElement;
    /**
     * These start bound to the normal export screen; in request mode onCreate points them at the
     * ext_ checkboxes, and exportBackup reads whichever set is bound.
     */
    public CheckBox exportSettingsCheck, exportDatabaseCheck, exportHistoryCheck, exportFmAccountsCheck, exportFmPasswordCheck;
    /**
     * Set true by loadBackupPreview when the backup's HistoryData holds at least one
     * ComicBookData, and set false when the backup has no Database section.
     */
    public boolean hasHistoryData = false;
    /**
     * loadBackupPreview checks or disables each of these depending on whether its section exists.
     * RestoreTask.doWork consults only importSettingsCheck; Database and FileManagerData are
     * restored whenever they are present.
     */
    public CheckBox importSettingsCheck, importDatabaseCheck, importHistoryCheck, importFmAccountsCheck;
    public CheckBox replaceDisclaimerAccept;

    /**
     * Writes every entry of the default SharedPreferences as a Preference element with name, type
     * and value, except the excluded keys, then adds the single folder_manager list entry. For
     * example, a boolean key "x" set to true becomes Preference name="x" type="boolean"
     * value="true", which RestoreTask turns back into putBoolean.
     */
    public final void appendPreferenceData(Document doc, Element root) {
        Element preferenceData = doc.createElement("PreferenceData");

        Element mainPreferencesEl = doc.createElement("MainPreferences");
        // Keys in this array are never written, so restoring a backup leaves their current values
        // on the device untouched.
        String[] excluded = new String[]{"device_id", "granted_uri" };
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The label lets a match in the inner scan skip the whole entry instead of only ending the
        // inner loop.
        OuterLoop:
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            for (int x = 0; x < excluded.length; x++) {
                if (excluded[x].equals(entry.getKey())) continue OuterLoop;
            }
            Element preferenceEl = doc.createElement("Preference");
            setStringAttribute(preferenceEl, "name", entry.getKey());
            // The type strings must match the ones RestoreTask compares ("boolean", "string",
            // "int"). A Long or Float value matches no branch, so its element gets only a name.
            if (entry.getValue() instanceof Boolean) {
                setStringAttribute(preferenceEl, "type", "boolean");
                setBooleanAttribute(preferenceEl, "value", (Boolean) entry.getValue());
            }
            else if (entry.getValue() instanceof String) {
                setStringAttribute(preferenceEl, "type", "string");
                setStringAttribute(preferenceEl, "value", (String) entry.getValue());
            }
            else if (entry.getValue() instanceof Integer) {
                setStringAttribute(preferenceEl, "type", "int");
                setIntAttribute(preferenceEl, "value", (Integer) entry.getValue());
            }
            else if (entry.getValue() instanceof Set) {
                // string sets get no type or value, only their name is written
            }
            // Every element is appended whatever its type. An element with no type reads back as
            // an empty string in RestoreTask, matches no branch there and is ignored.
            mainPreferencesEl.appendChild(preferenceEl);
        }
        preferenceData.appendChild(mainPreferencesEl);

        Element folderPreferencesEl = doc.createElement("FolderPreferences");
        // Only the folder_manager_list key is copied from this file, and an absent key is written
        // as an empty string.
        final SharedPreferences sp2 = getSharedPreferences("folder_manager", Context.MODE_PRIVATE);
        Element preferenceEl = doc.createElement("Preference");
        setStringAttribute(preferenceEl, "name", "folder_manager_list");
        setStringAttribute(preferenceEl, "type", "string");
        setStringAttribute(preferenceEl, "value", sp2.getString("folder_manager_list", ""));
        folderPreferencesEl.appendChild(preferenceEl);
        preferenceData.appendChild(folderPreferencesEl);

        root.appendChild(preferenceData);
    }

    /**
     * Builds the Database section with ComicData, AuthorData, SeriesData, ExcludedComics,
     * BookmarkData and Collections, plus HistoryData when includeHistory is set. Each cursor is
     * read fully into a list and closed before its elements are written. Ids are written
     * explicitly so RestoreTask can reinsert rows with the same keys and keep the cross-references
     * between tables intact.
     */
    public final void appendDatabaseData(Document doc, Element root, boolean includeHistory) {
        Element database = doc.createElement("Database");

        Element comicData = doc.createElement("ComicData");
        // loadBackupPreview and RestoreTask look for ComicBookData children of ComicData, so
        // whatever ComicBook.writeXml appends here has to use that tag.
        for (final ComicBook comic : KuroReaderApp.getInstance().database.getAllComics()) {
            comic.writeXml(doc, comicData);
        }
        database.appendChild(comicData);

        Element authorData = doc.createElement("AuthorData");
        Cursor cursor = KuroReaderApp.getInstance().database.comicReader.query("author", AuthorSchema.authorColumns,
                null, null, null, null, null);
        // Chapter objects serve only as row holders here: id and name carry their columns, and
        // number carries the author's type column.
        final ArrayList<Chapter> authors = new ArrayList<Chapter>();
        cursor.moveToFirst();
        // A do/while body runs once before moveToNext is tested, so this getCount guard is what
        // stops an empty table from being read at a missing row.
        if (cursor.getCount() > 0) {
            do {
                final Chapter author = new Chapter();
                author.id = cursor.getInt(cursor.getColumnIndex("_id"));
                author.name = cursor.getString(cursor.getColumnIndex("name"));
                author.number = cursor.getString(cursor.getColumnIndex("type"));
                authors.add(author);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The sort changes only the order of the elements; the restore relies on the written ids,
        // not on position.
        Collections.sort(authors, new NaturalOrderComparator());
        for (final Chapter author : authors) {
            final Element authorEl = doc.createElement("Author");
            setIntAttribute(authorEl, "id", author.id);
            setStringAttribute(authorEl, "name", author.name);
            setStringAttribute(authorEl, "type", author.number);
            authorData.appendChild(authorEl);
        }

        // Each link's order field is written as comicId. RestoreTask skips links whose id or
        // comicId is 0.
        for (final Chapter author : KuroReaderApp.getInstance().database.getAuthorLinks(null)) {
            final Element authorEl = doc.createElement("AuthorLink");
            setIntAttribute(authorEl, "id", author.id);
            setStringAttribute(authorEl, "name", author.name);
            setStringAttribute(authorEl, "type", author.number);
            setIntAttribute(authorEl, "comicId", author.order);
            authorData.appendChild(authorEl);
        }
        database.appendChild(authorData);

        Element seriesData = doc.createElement("SeriesData");
        Cursor cursor2 = KuroReaderApp.getInstance().database.comicReader.query("serie", BookmarkColumns.serieColumns,
                null, null, null, null, null);
        // Series objects are reused as holders: path carries name_fixed, description carries cover
        // and updatedAt carries last_read. They are written under the attribute names nameFixed,
        // cover and lastRead, which RestoreTask reads back.
        final ArrayList<Series> seriesList = new ArrayList<Series>();
        cursor2.moveToFirst();
        if (cursor2.getCount() > 0) {
            do {
                final Series series = new Series();
                series.id = cursor2.getInt(cursor2.getColumnIndex("_id"));
                series.name = cursor2.getString(cursor2.getColumnIndex("name"));
                series.path = cursor2.getString(cursor2.getColumnIndex("name_fixed"));
                series.description = cursor2.getString(cursor2.getColumnIndex("cover"));
                series.updatedAt = cursor2.getLong(cursor2.getColumnIndex("last_read"));
                seriesList.add(series);
            } while (cursor2.moveToNext());
        }
        cursor2.close();

        for (final Series series : seriesList) {
            // Each series is wrapped on its own, so one that throws is logged and left out without
            // ending the rest of the section.
            try {
                Element serieEl = doc.createElement("SerieData");
                setIntAttribute(serieEl, "id", series.id);
                setStringAttribute(serieEl, "name", series.name);
                setStringAttribute(serieEl, "nameFixed", series.path);
                setStringAttribute(serieEl, "cover", series.description);
                setLongAttribute(serieEl, "lastRead", series.updatedAt);
                seriesData.appendChild(serieEl);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        database.appendChild(seriesData);

        Element excludedNode = doc.createElement("ExcludedComics");
        for (final String pName : KuroReaderApp.getInstance().database.getExcludedComics()) {
            Element pathEl = doc.createElement("ExcludedPath");
            setStringAttribute(pathEl, "path", pName);
            excludedNode.appendChild(pathEl);
        }
        database.appendChild(excludedNode);

        Element bookmarkData = doc.createElement("BookmarkData");
        // Bookmark fields map to attributes as page to id, chapterIndex to comicId, time to date,
        // pageCount to pageNumber and title to notes. RestoreTask parses the first four as numbers
        // and inserts a bookmark without _id when id is -1.
        for (final Bookmark bk : KuroReaderApp.getInstance().database.getBookmarks(-1)) {
            final Element bookmark = doc.createElement("Bookmark");
            setIntAttribute(bookmark, "id", bk.page);
            setIntAttribute(bookmark, "comicId", bk.chapterIndex);
            setLongAttribute(bookmark, "date", bk.time);
            setIntAttribute(bookmark, "pageNumber", bk.pageCount);
            setStringAttribute(bookmark, "notes", bk.title);
            bookmarkData.appendChild(bookmark);
        }
        database.appendChild(bookmarkData);

        Element collectionData = doc.createElement("Collections");
        // Collection rows are written first and the membership pairs after them, both under the
        // same Collections element; RestoreTask inserts collections before it adds links.
        for (final ComicCollection collection : KuroReaderApp.getInstance().database.getCollections()) {
            final Element collectionNode = doc.createElement("Collection");
            setIntAttribute(collectionNode, "id", collection.id);
            setStringAttribute(collectionNode, "name", collection.name);
            setStringAttribute(collectionNode, "description", collection.description);
            setStringAttribute(collectionNode, "tagFilter", collection.tags);
            collectionData.appendChild(collectionNode);
        }
        Cursor cursor4 = KuroReaderApp.getInstance().database.comicReader.query("collection_books", AuthorSchema.collectionBooksColumns, null, null, null, null, "collection_id ASC");
        // Each entry is a pair of collection id followed by comic id, read in ascending
        // collection_id order.
        final ArrayList<int[]> cb = new ArrayList<int[]>();
        cursor4.moveToFirst();
        if (cursor4.getCount() > 0) {
            do {
                final int collectionId = cursor4.getInt(cursor4.getColumnIndex("collection_id"));
                final int comicId = cursor4.getInt(cursor4.getColumnIndex("comic_id"));
                cb.add(new int[] { collectionId, comicId });
            } while (cursor4.moveToNext());
        }
        cursor4.close();

        for (final int[] ref : cb) {
            final Element collectionRefNode = doc.createElement("CollectionLink");
            setIntAttribute(collectionRefNode, "collectionId", ref[0]);
            setIntAttribute(collectionRefNode, "comicId", ref[1]);
            collectionData.appendChild(collectionRefNode);
        }
        database.appendChild(collectionData);

        // The history comes from the separate recents database, newest first by last_read.
        if (includeHistory) {
            Element history = doc.createElement("HistoryData");
            Cursor cursor3 = KuroReaderApp.getInstance().database.recentsReader.query("recents", RecentsSchema.recentsColumns,
                    null, null, null, null, "last_read DESC");
            final ArrayList<ComicBook> historyList = new ArrayList<ComicBook>();
            cursor3.moveToFirst();
            if (cursor3.getCount() > 0) {
                do {
                    final int libraryId = cursor3.getInt(cursor3.getColumnIndex("lib_id"));
                    // A row with lib_id 0 carries all of its own details and is copied in full.
                    // Any other lib_id is kept as secondaryId together with only id, path and
                    // last_read, and RestoreTask uses the same split when it writes recents back.
                    if (libraryId == 0) {
                        final ComicBook comic = new ComicBook();
                        comic.id = cursor3.getInt(cursor3.getColumnIndex("_id"));
                        comic.compiledName = cursor3.getString(cursor3.getColumnIndex("name"));
                        comic.cover = cursor3.getString(cursor3.getColumnIndex("cover"));
                        comic.filepath = cursor3.getString(cursor3.getColumnIndex("path"));
                        comic.filename = cursor3.getString(cursor3.getColumnIndex("filename"));
                        comic.numPages = cursor3.getInt(cursor3.getColumnIndex("num_pages"));
                        comic.savedPage = cursor3.getInt(cursor3.getColumnIndex("saved_page"));
                        // These two are set to fixed values rather than read from the cursor.
                        comic.serieId = 0;
                        comic.type = cursor3.getString(cursor3.getColumnIndex("type"));
                        comic.lastRead = cursor3.getLong(cursor3.getColumnIndex("last_read"));
                        comic.fileSize = cursor3.getLong(cursor3.getColumnIndex("filesize"));
                        comic.year = cursor3.getInt(cursor3.getColumnIndex("year"));
                        comic.chapter = cursor3.getString(cursor3.getColumnIndex("chapter"));
                        comic.volume = cursor3.getString(cursor3.getColumnIndex("volume"));
                        comic.hd = false;
                        comic.xml = cursor3.getString(cursor3.getColumnIndex("comic_info"));
                        historyList.add(comic);
                    }
                    else {
                        final ComicBook comic = new ComicBook();
                        comic.id = cursor3.getInt(cursor3.getColumnIndex("_id"));
                        comic.secondaryId = cursor3.getInt(cursor3.getColumnIndex("lib_id"));
                        comic.filepath = cursor3.getString(cursor3.getColumnIndex("path"));
                        comic.lastRead = cursor3.getLong(cursor3.getColumnIndex("last_read"));
                        historyList.add(comic);
                    }
                } while (cursor3.moveToNext());
            }
            cursor3.close();

            for (final ComicBook comic : historyList) {
                comic.writeXml(doc, history);
            }
            database.appendChild(history);
        }

        root.appendChild(database);
    }

    /**
     * Writes the file manager connections sorted by name, then the fast-access items.
     * requirePassword is always written; the password itself is added only when includePassword is
     * set. exportBackup calls this whenever the database or the accounts box is checked.
     */
    public final void appendFileManagerData(Document doc, Element root, boolean includePassword) {
        Element fmData = doc.createElement("FileManagerData");

        final ArrayList<FileManagerHome.ProviderAccount> accounts = new ArrayList<FileManagerHome.ProviderAccount>();
        Cursor cursor = KuroReaderApp.getInstance().database.connectionsWriter.query("connections", BookmarkColumns.connectionsColumns,
                null, null, null, null, "name ASC");
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                // The account fields are reused as holders: path carries host_ip, user carries
                // start_path, basePath carries username, token carries extra, and autoLogin is
                // true when anonymous equals 1.
                final FileManagerHome.ProviderAccount account = new FileManagerHome.ProviderAccount();
                account.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                account.providerType = SourceType.fromId(cursor.getInt(cursor.getColumnIndex("type")));
                account.name = cursor.getString(cursor.getColumnIndex("name"));
                account.host = cursor.getString(cursor.getColumnIndex("host"));
                account.path = cursor.getString(cursor.getColumnIndex("host_ip"));
                account.port = cursor.getInt(cursor.getColumnIndex("port"));
                account.user = cursor.getString(cursor.getColumnIndex("start_path"));
                account.autoLogin = cursor.getInt(cursor.getColumnIndex("anonymous")) == 1;
                account.basePath = cursor.getString(cursor.getColumnIndex("username"));
                // The password column is read only for non-anonymous accounts, so an anonymous
                // account's password stays unset.
                if (!account.autoLogin) {
                    account.password = cursor.getString(cursor.getColumnIndex("password"));
                }
                account.token = cursor.getString(cursor.getColumnIndex("extra"));
                accounts.add(account);
            } while (cursor.moveToNext());
        }
        cursor.close();

        for (final FileManagerHome.ProviderAccount account : accounts) {
            Element accEl = doc.createElement("FileManagerAccount");
            setIntAttribute(accEl, "id", account.rowId);
            setIntAttribute(accEl, "type", account.providerType.id);
            setStringAttribute(accEl, "name", account.name);
            setStringAttribute(accEl, "host", account.host);
            setStringAttribute(accEl, "hostIp", account.path);
            setIntAttribute(accEl, "port", account.port);
            setStringAttribute(accEl, "startPath", account.user);
            setBooleanAttribute(accEl, "anonymous", account.autoLogin);
            setStringAttribute(accEl, "username", account.basePath);
            // requirePassword is "true" only for a non-anonymous account with a non-empty
            // password. An anonymous account, or one whose password column is empty, gets "false"
            // and never a password attribute.
            if (!account.autoLogin && account.password != null && account.password.length() != 0) {
                setStringAttribute(accEl, "requirePassword", "true");
                if (includePassword) setStringAttribute(accEl, "password", account.password);
            }
            else {
                setStringAttribute(accEl, "requirePassword", "false");
            }
            setStringAttribute(accEl, "extra", account.token);
            fmData.appendChild(accEl);
        }

        // Draft fields map to attributes as host to path, path to uri, port to connection and user
        // to extra, and RestoreTask reverses the same mapping.
        for (final FileManagerHome.ProviderAccountDraft account : KuroReaderApp.getInstance().database.getFastAccess(null)) {
            Element favEl = doc.createElement("FastAccessItem");
            setIntAttribute(favEl, "id", account.rowId);
            setIntAttribute(favEl, "type", account.providerType.id);
            setStringAttribute(favEl, "name", account.name);
            setStringAttribute(favEl, "path", account.host);
            setStringAttribute(favEl, "uri", account.path);
            setIntAttribute(favEl, "connection", account.port);
            setStringAttribute(favEl, "extra", account.user);
            fmData.appendChild(favEl);
        }

        root.appendChild(fmData);
    }

    /**
     * Maps three known package ids to fixed labels. A null id or any other id gives the
     * unknown_category string; the preview passes the backup's origin attribute here, and request
     * mode passes the origin extra.
     */
    public final String getAppDisplayName(String appId) {
        if (appId == null) return getString(R.string.unknown_category);
        if (appId.equals("br.com.telbetix.leitor_manga_beta")) return "Kuro Reader Beta";
        if (appId.equals("br.com.telbetix.leitor_manga")) return "Kuro Reader";
        if (appId.equals("br.com.telbetix.leitor_manga_pro")) return "Kuro Reader Pro";
        return getString(R.string.unknown_category);
    }

    /**
     * Creates the root with format version "1", this package as origin, versionName and
     * versionCode from PackageInfo, and the current epoch milliseconds as a decimal string that
     * loadBackupPreview later reads with Long.parseLong. A Document holds only one root element,
     * so this is called once per new document.
     */
    public final Element createBackupRoot(Document doc) throws PackageManager.NameNotFoundException {
        final Element root = doc.createElement("KuroBackupData");
        final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        root.setAttribute("version", "1");
        root.setAttribute("origin", getPackageName());
        root.setAttribute("appVersion", info.versionName);
        root.setAttribute("appBuild", String.valueOf(info.versionCode));
        root.setAttribute("date", String.valueOf(System.currentTimeMillis()));
        doc.appendChild(root);
        return root;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds both the normal export and restore screens and the external-request
        // export view.
        setContentView(R.layout.fragment_backup_data);

        // These are the default export checkboxes; request mode replaces them further down, before
        // any listener is attached.
        exportSettingsCheck = (CheckBox)findViewById(R.id.export_settings);
        exportDatabaseCheck = (CheckBox)findViewById(R.id.export_database);
        exportHistoryCheck = (CheckBox)findViewById(R.id.export_history);
        exportFmAccountsCheck = (CheckBox)findViewById(R.id.export_fm_accounts);
        exportFmPasswordCheck = (CheckBox)findViewById(R.id.export_fm_password);
        importSettingsCheck = (CheckBox)findViewById(R.id.import_settings);
        importDatabaseCheck = (CheckBox)findViewById(R.id.import_database);
        importHistoryCheck = (CheckBox)findViewById(R.id.import_history);
        importFmAccountsCheck = (CheckBox)findViewById(R.id.import_fm_accounts);
        importDataDetailsLayout = (View)findViewById(R.id.import_data_details_layout);
        replaceDisclaimerAccept = (CheckBox) findViewById(R.id.replace_disclaimer_accept);

        String bundleOrigin = null;
        // Extras can be absent when the screen is opened normally; in that case requestResult
        // stays NONE.
        final Bundle data = getIntent().getExtras();
        int requestResult = NONE;
        if (data != null) {
            bundleOrigin = data.getString("origin");
            // export request sent by another edition of the app
            if (data.getInt("action") == 16231) {
                requestResult = 1;
            }
        }
        // getCategories returns null when the intent has no categories, so it is checked before
        // contains.
        if (getIntent().getCategories() != null) {
            if (getIntent().getCategories().contains("FREE_MIGRATE")) {
                // In migrate mode the export section is hidden and an explicit ACTION_SEND is sent
                // to this activity in the target package, carrying this package as origin, the
                // request code, and a fixed content URI with type application/x-krbx. The reply is
                // handled by BackupRestoreListener through resultLauncher; if the target package
                // is missing, ActivityNotFoundException shows the not-found toast.
                findViewById(R.id.backup_export_root).setVisibility(View.GONE);
                try {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(new ComponentName("br.com.telbetix.leitor_manga", "br.com.telbetix.leitor_manga.BackupRestoreActivity"));
                    intent.putExtra("origin", getPackageName());
                    intent.putExtra("action", 16231);
                    intent.setDataAndType(Uri.parse("content://null.null/null.krbx"), "application/x-krbx");
                    resultLauncher.launch(intent, new BackupRestoreListener(this, 0));
                }
                catch (ActivityNotFoundException e) {
                    AlertToast.showToast(this, R.drawable.ic_error_outline, R.string.error, R.string.backup_data_restore_import_free_nf);
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A VIEW or SEND intent carrying a backup URI opens that file's preview straight away.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) || Intent.ACTION_SEND.equals(getIntent().getAction())) {
            final Uri backupUri = getIntent().getData();
            // The receiving edition gets the migrate request as ACTION_SEND with exactly this URI,
            // so the comparison keeps that request from being parsed as a backup file.
            if (backupUri != null && !backupUri.toString().equals("content://null.null/null.krbx")) {
                loadBackupPreview(backupUri);
                AlertToast.showToast(this, R.drawable.ic_error_outline, R.string.backup_data_restore_message_accept_error, 0);
                final NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.backup_restore_data_view);
                // Posted so the scroll runs after the preview views are laid out, which brings the
                // import controls at the bottom into view.
                scrollView.post(new ScrollDownOnImportRunnable(scrollView));
            }
        }

        findViewById(R.id.back_button).setOnClickListener(new ImportClickListener(this, 0));
        // In request mode the back button, the title and the restore view are hidden, only the
        // external export view is shown, and the message names the requesting app and this app.
        if (requestResult != NONE) {
            findViewById(R.id.back_button).setVisibility(View.GONE);
            findViewById(R.id.screen_title).setVisibility(View.GONE);
            findViewById(R.id.backup_export_data_view).setVisibility(View.VISIBLE);
            findViewById(R.id.backup_restore_data_view).setVisibility(View.GONE);
            this.setViewText(R.id.export_origin_message, String.format(getString(R.string.backup_data_export_request_message), this.getAppDisplayName(bundleOrigin), getString(R.string.app_name)));
            // Rebinding here, before the listeners below are attached, means the state rules and
            // exportBackup act on the checkboxes that are actually visible.
            exportSettingsCheck = (CheckBox)findViewById(R.id.ext_export_settings);
            exportDatabaseCheck = (CheckBox)findViewById(R.id.ext_export_database);
            exportHistoryCheck = (CheckBox)findViewById(R.id.ext_export_history);
            exportFmAccountsCheck = (CheckBox)findViewById(R.id.ext_export_fm_accounts);
            exportFmPasswordCheck = (CheckBox)findViewById(R.id.ext_export_fm_password);
            ((MaterialButton)findViewById(R.id.export_external_action)).setOnClickListener(new ActionClickListener2(this, 0));
            ((MaterialButton)findViewById(R.id.export_cancel)).setOnClickListener(new BackupExportClickListener(this, 0));
        }

        // Initial state rules: if the database box starts checked, the accounts box is forced on
        // and disabled, because exportBackup includes FileManagerData whenever the database is
        // exported. The history box is enabled and checked only when the database box is checked,
        // and the password box is enabled only when accounts are checked.
        exportDatabaseCheck.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        if (exportDatabaseCheck.isChecked()) {
            exportFmAccountsCheck.setEnabled(false);
            exportFmAccountsCheck.setChecked(true);
        }
        exportHistoryCheck.setEnabled(exportDatabaseCheck.isChecked());
        exportHistoryCheck.setChecked(exportDatabaseCheck.isChecked());
        exportFmAccountsCheck.setOnCheckedChangeListener(new ToggleListener(this, 0));
        exportFmPasswordCheck.setEnabled(exportFmAccountsCheck.isChecked());
        importDatabaseCheck.setOnCheckedChangeListener(new PrefCheckListener(this, 0));

        findViewById(R.id.export_action).setOnClickListener(new BackupExportClickListener(this, 1));
        findViewById(R.id.backup_data_locate_file).setOnClickListener(new BackupRestoreClickListener(this, 1));
        // The restore-from-free button is hidden when this package is itself the one the migrate
        // request targets.
        if (getPackageName().equals("br.com.telbetix.leitor_manga")) findViewById(R.id.backup_data_restore_free).setVisibility(View.GONE);
        findViewById(R.id.backup_data_restore_free).setOnClickListener(new ImportClickListener(this, 1));
        findViewById(R.id.backup_data_import).setOnClickListener(new BackupRestoreClickListener(this, 0));
    }

    /**
     * Everything runs inside runOnUiThread because it changes views; the XML parse happens on that
     * thread as well. backupElement is cleared first, so a failed parse never leaves an earlier
     * backup in place for RestoreTask.
     */
    public final void loadBackupPreview(final Uri backupUri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                importDataDetailsLayout.setVisibility(View.GONE);

                backupElement = null;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    final InputSource is = new InputSource();
                    // A URI that cannot be opened raises FileNotFoundException, an IOException. It
                    // falls into the catch below, backupElement stays null and the invalid-backup
                    // toast is shown.
                    is.setByteStream(getContentResolver().openInputStream(backupUri));
                    final Document doc = builder.parse(is);
                    // getElementsByTagName searches the whole document, so the first
                    // KuroBackupData element is used even when it is not the document element.
                    final NodeList rNode = doc.getElementsByTagName("KuroBackupData");
                    if (rNode.getLength() != 0) {
                        backupElement = (Element)rNode.item(0);
                    }
                }
                catch (ParserConfigurationException | IOException | SAXException e) { }

                if (backupElement == null) {
                    AlertToast.showToast(BackupRestoreActivity.this, R.drawable.ic_error_outline, R.string.error, R.string.backup_data_restore_error_invalid);
                }
                else {
                    boolean validData = false;
                    if (backupElement.getAttribute("version") != null) {
                        // The version is parsed but not stored, so a non-numeric version stops the
                        // preview at this point.
                        Integer.parseInt(backupElement.getAttribute("version"));
                        setViewText(R.id.backup_origin_value, getAppDisplayName(backupElement.getAttribute("origin")));
                        final String appVersion = backupElement.getAttribute("appVersion");
                        final String appBuild = backupElement.getAttribute("appBuild");
                        final String dateLong = backupElement.getAttribute("date");
                        // For example, appVersion "1.0" and appBuild "10" display as "v1.0 (10)".
                        // An empty date attribute shows the unknown label; otherwise the date is
                        // formatted with a short date and a medium time.
                        setViewText(R.id.backup_version_value, String.format("v%s (%s)", appVersion, appBuild));
                        setViewText(R.id.backup_date_value, dateLong.isEmpty() ? getString(R.string.unknown_category) : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(Long.parseLong(dateLong))));
                        validData = true;
                    }

                    // Each section follows the same rule: if it is absent, its checkbox is
                    // unchecked and disabled; if it is present, the checkbox is checked and
                    // enabled.
                    if (validData) {
                        NodeList preferencesNode = backupElement.getElementsByTagName("PreferenceData");
                        NodeList databaseNode = backupElement.getElementsByTagName("Database");
                        NodeList fileManagerNode = backupElement.getElementsByTagName("FileManagerData");

                        importDataDetailsLayout.setVisibility(View.VISIBLE);
                        if (preferencesNode.getLength() == 0) {
                            importSettingsCheck.setChecked(false);
                            importSettingsCheck.setEnabled(false);
                        }
                        else {
                            importSettingsCheck.setChecked(true);
                            importSettingsCheck.setEnabled(true);
                        }

                        if (databaseNode.getLength() == 0) {
                            hasHistoryData = false;
                            importDatabaseCheck.setChecked(false);
                            importDatabaseCheck.setEnabled(false);
                            importHistoryCheck.setChecked(false);
                            importHistoryCheck.setEnabled(false);
                            findViewById(R.id.import_comic_data_details).setVisibility(View.GONE);
                            findViewById(R.id.import_history_details).setVisibility(View.GONE);
                        }
                        else {
                            importDatabaseCheck.setChecked(true);
                            importDatabaseCheck.setEnabled(true);
                            importHistoryCheck.setChecked(true);
                            importHistoryCheck.setEnabled(true);
                            // Only the first Database element is examined. Each list stays null
                            // when its container is missing, which the count code below checks
                            // for.
                            Element databaseEl = (Element)databaseNode.item(0);
                            NodeList comicDataNode = databaseEl.getElementsByTagName("ComicData");
                            NodeList comicDataList = null;
                            NodeList authorDataList = null;
                            NodeList bookmarkDataList = null;
                            NodeList collectionDataList = null;
                            NodeList historyDataList = null;
                            if (comicDataNode.getLength() != 0) {
                                Element comicDataEl = (Element)comicDataNode.item(0);
                                comicDataList = comicDataEl.getElementsByTagName("ComicBookData");
                            }
                            NodeList authorDataNode = databaseEl.getElementsByTagName("AuthorData");
                            if (authorDataNode.getLength() != 0) {
                                Element authorDataEl = (Element)authorDataNode.item(0);
                                authorDataList = authorDataEl.getElementsByTagName("Author");
                            }
                            NodeList bookmarkDataNode = databaseEl.getElementsByTagName("BookmarkData");
                            if (bookmarkDataNode.getLength() != 0) {
                                Element bookmarkDataEl = (Element)bookmarkDataNode.item(0);
                                bookmarkDataList = bookmarkDataEl.getElementsByTagName("Bookmark");
                            }
                            NodeList collectionsNode = databaseEl.getElementsByTagName("Collections");
                            if (collectionsNode.getLength() != 0) {
                                Element collectionsEl = (Element)collectionsNode.item(0);
                                collectionDataList = collectionsEl.getElementsByTagName("Collection");
                            }
                            NodeList historyDataNode = databaseEl.getElementsByTagName("HistoryData");
                            if (historyDataNode.getLength() != 0) {
                                Element historyDataEl = (Element)historyDataNode.item(0);
                                historyDataList = historyDataEl.getElementsByTagName("ComicBookData");
                            }

                            try {
                                // Non-zero counts are joined with ", " only between entries. For
                                // example, 3 comics, no authors and 1 bookmark give the book_count
                                // phrase for 3, a comma, then the bookmark_count phrase for 1. If
                                // every count is zero, the details view is hidden.
                                final StringBuilder builder = new StringBuilder();
                                if (comicDataList != null && comicDataList.getLength() != 0) {
                                    builder.append(getResources().getQuantityString(R.plurals.book_count, comicDataList.getLength(), comicDataList.getLength()));
                                }
                                if (authorDataList != null && authorDataList.getLength() != 0) {
                                    if (builder.length() != 0) builder.append(", ");
                                    builder.append(getResources().getQuantityString(R.plurals.author_count, authorDataList.getLength(), authorDataList.getLength()));
                                }
                                if (bookmarkDataList != null && bookmarkDataList.getLength() != 0) {
                                    if (builder.length() != 0) builder.append(", ");
                                    builder.append(getResources().getQuantityString(R.plurals.bookmark_count, bookmarkDataList.getLength(), bookmarkDataList.getLength()));
                                }
                                if (collectionDataList != null && collectionDataList.getLength() != 0) {
                                    if (builder.length() != 0) builder.append(", ");
                                    builder.append(getResources().getQuantityString(R.plurals.collection_count, collectionDataList.getLength(), collectionDataList.getLength()));
                                }
                                if (builder.length() != 0) {
                                    setViewText(R.id.import_comic_data_details, builder.toString());
                                }
                                else {
                                    findViewById(R.id.import_comic_data_details).setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e1) {
                            }

                            try {
                                // History is counted separately and also sets hasHistoryData.
                                if (historyDataList != null && historyDataList.getLength() != 0) {
                                    hasHistoryData = true;
                                    findViewById(R.id.import_history_details).setVisibility(View.VISIBLE);
                                    setViewText(R.id.import_history_details, getResources().getQuantityString(R.plurals.book_count, historyDataList.getLength(), historyDataList.getLength()));
                                }
                                else {
                                    findViewById(R.id.import_history_details).setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e1) {
                            }
                        }

                        if (fileManagerNode.getLength() == 0) {
                            importFmAccountsCheck.setChecked(false);
                            importFmAccountsCheck.setEnabled(false);
                            findViewById(R.id.import_fm_accounts_value).setVisibility(View.GONE);
                        }
                        else {
                            importFmAccountsCheck.setChecked(true);
                            // Accounts can be toggled only while the database import is unchecked,
                            // which mirrors the export rule that the database always brings the
                            // account data with it.
                            importFmAccountsCheck.setEnabled(!importDatabaseCheck.isChecked());
                            Element fmDataEl = (Element)fileManagerNode.item(0);
                            NodeList fmAccountsList = fmDataEl.getElementsByTagName("FileManagerAccount");
                            if (fmAccountsList != null) {
                                try {
                                    if (fmAccountsList.getLength() != 0) {
                                        // The account count is shown only when there is at least
                                        // one FileManagerAccount element.
                                        setViewText(R.id.import_fm_accounts_value, getResources().getQuantityString(R.plurals.account_count, fmAccountsList.getLength(), fmAccountsList.getLength()));
                                    }
                                }
                                catch (Exception e1) {
                                }
                            }
                        }

                        // A backup with none of the three sections cannot be imported: the import
                        // button is disabled and a warning toast appears.
                        if (preferencesNode.getLength() == 0 && databaseNode.getLength() == 0 && fileManagerNode.getLength() == 0) {
                            findViewById(R.id.backup_data_import).setEnabled(false);
                            AlertToast.showToast(BackupRestoreActivity.this, R.drawable.ic_warning, R.string.backup_data_restore_error_empty, 0);
                        }
                        else {
                            findViewById(R.id.backup_data_import).setEnabled(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes the view visible before setting its text. A missing id or a view that is not a
     * TextView throws, and that exception is swallowed, so the call then does nothing.
     */
    public final void setViewText(final int viewId, final String content) {
        try {
            findViewById(viewId).setVisibility(View.VISIBLE);
            ((TextView)findViewById(viewId)).setText(content);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Builds a new document on every call and adds sections according to the checkboxes as they
     * are at that moment; FileManagerData is included when either the database box or the accounts
     * box is checked. A null URI writes nothing and shows the invalid toast. Every failure ends in
     * an error toast, with FileNotFoundException shown as the file-not-found message.
     */
    public final void exportBackup(final Uri uri) {
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = this.createBackupRoot(doc);
            if (exportSettingsCheck.isChecked()) this.appendPreferenceData(doc, root);
            if (exportDatabaseCheck.isChecked()) this.appendDatabaseData(doc, root, exportHistoryCheck.isChecked());
            if (exportDatabaseCheck.isChecked() || exportFmAccountsCheck.isChecked()) this.appendFileManagerData(doc, root, exportFmPasswordCheck.isChecked());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);
            if (uri != null) {
                // The stream is closed in the finally block even when transform throws, and the
                // success toast is reached only after a transform that did not throw.
                final OutputStream os = getContentResolver().openOutputStream(uri);
                try {
                    final StreamResult streamResult = new StreamResult(os);
                    // Output is indented by two spaces per level, set through the standard INDENT
                    // key and the Xalan indent-amount property.
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                    transformer.transform(source, streamResult);
                }
                finally {
                    if (os != null) os.close();
                }
                AlertToast.showToastText(this, R.drawable.ic_done, getString(R.string.backup_data_done), null);
            }
            else {
                AlertToast.showToastText(this, R.drawable.ic_error_outline, getString(R.string.backup_data_error_invalid), null);
            }
        }
        catch (ParserConfigurationException e) {
            AlertToast.showToastText(this, R.drawable.ic_error_outline, getString(R.string.backup_data_error_backup), e.getMessage());
        }
        catch (PackageManager.NameNotFoundException | FileNotFoundException e) {
            AlertToast.showToastText(this, R.drawable.ic_error_outline, getString(R.string.backup_data_error_backup),
                    (e instanceof FileNotFoundException) ? getString(R.string.error_file_not_found) : e.getMessage());
            e.printStackTrace();
        }
        catch (TransformerException e) {
            AlertToast.showToastText(this, R.drawable.ic_error_outline, getString(R.string.backup_data_error_backup), e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            AlertToast.showToastText(this, R.drawable.ic_error_outline, getString(R.string.backup_data_error_backup), e.getMessage());
            e.printStackTrace();
        }
    }

}
