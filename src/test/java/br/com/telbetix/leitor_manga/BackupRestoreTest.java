/*
 * Exercises the .krbx backup screen reached from Settings: export with chosen options, restore
 * into a cleared install, hand-over between the two editions through an activity result, and files
 * opened from other apps. fillLibrary builds the data an export should carry. export and
 * exportAsTicked answer the document request with a temp file and wait for the done toast, and the
 * written XML is then checked as text. Because the restore restarts the app, the restore test
 * blocks exit with a security manager, then starts a new process to read back what was restored.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.LoadingDialog;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.LibrarySyncTask;
import app.model.ComicBook;
import app.model.SourceType;
import backupabout.Route;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import collection.ComicCollection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.ComicFiles;
import testutil.MainScreens;

/** Export a .krbx backup, restore it, hand it to the other edition. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;

    @Before
    public void setUp() {
        // Each test starts after the tour with an empty FileProvider cache, so provider URIs point
        // to this test's files.
        app = Route.startAfterTour();
    }

    /** A scanned library of two comics, a collection, history, a setting and an SMB account. */
    private void fillLibrary() throws Exception {
        File folder = tmp.newFolder("Comics");
        ComicFiles.zip(new File(folder, "Alpha.cbz"), ComicFiles.pages(2));
        ComicFiles.zip(new File(folder, "Beta.cbz"), ComicFiles.pages(3));
        FolderManager manager = new FolderManager();
        // Earlier folder entries are cleared, so only this folder is scanned; the restore test
        // later expects exactly one entry.
        manager.entries.clear();
        manager.entries.add(FolderEntry.fromFileItem(FileItem.fromPath(folder.getAbsolutePath())));
        manager.save();
        // run() scans on this thread, so both comics are in the database before the lookup below.
        new LibrarySyncTask(app, 1).run();
        ComicBook alpha = app.database.getComicByPath(new File(folder, "Alpha.cbz").getAbsolutePath());
        ContentValues collection = new ContentValues();
        collection.put("name", "Favourites");
        collection.put("description", "best");
        // The collection row is written directly; insert returns the new row id, which is cast to
        // int for the link.
        long collectionId = app.database.comicWriter.insert("collection", null, collection);
        app.database.addComicToCollection((int) collectionId, alpha.id);
        ContentValues recent = new ContentValues();
        recent.put("lib_id", alpha.id);
        recent.put("path", alpha.filepath);
        // last_read 2000 is later than Loose's 1000, so after restore the history lists Alpha
        // before Loose.
        recent.put("last_read", 2000L);
        app.database.recentsWriter.insert("recents", null, recent);
        recent = new ContentValues();
        // lib_id 0 and a path no scan produced give a history row without a library comic, which
        // export and restore must keep too.
        recent.put("lib_id", 0);
        recent.put("name", "Loose");
        recent.put("path", "/sdcard/Loose.cbz");
        recent.put("filename", "Loose.cbz");
        recent.put("last_read", 1000L);
        app.database.recentsWriter.insert("recents", null, recent);
        // "jcifs" differs from the "smbj" default used when it is read back, so after restore the
        // value can only come from the backup.
        app.prefs.putString("files_smb_backend", "jcifs");
        FileManagerHome.ProviderAccount account = new FileManagerHome.ProviderAccount();
        account.providerType = SourceType.SMB;
        account.name = "nas";
        account.host = "nas.local";
        account.basePath = "reader";
        // The account password is written only when export_fm_password is ticked, as export does.
        account.password = "secret";
        app.database.insertConnection(account);
    }

    /** Main screen -> side menu Settings -> "run_backup_restore". */
    private BackupRestoreActivity openBackupScreen() {
        FlexMainActivity main = Route.main();
        main.findViewById(R.id.btn_menu_settings).performClick();
        SettingsActivity settings = Route.follow(main, SettingsActivity.class);
        // The preference lives in InterfaceSettingsFragment; searching all fragments finds it
        // wherever that fragment is placed.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsActivity.InterfaceSettingsFragment) {
                ((SettingsActivity.InterfaceSettingsFragment) f).findPreference("run_backup_restore").performClick();
            }
        }
        return Route.follow(settings, BackupRestoreActivity.class);
    }

    /** Ticks settings and passwords besides the library (ticked as the screen opens, with history and accounts). */
    private File export(BackupRestoreActivity screen) {
        // Each click toggles a checkbox from its state as the screen opens; here they tick
        // settings and passwords.
        screen.findViewById(R.id.export_settings).performClick();
        screen.findViewById(R.id.export_fm_password).performClick();
        return exportAsTicked(screen);
    }

    /** Export, and a file picked for it. */
    private File exportAsTicked(BackupRestoreActivity screen) {
        screen.findViewById(R.id.export_action).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        // The destination is requested with the krbx MIME type, so the picker offers the matching
        // file kind.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/x-krbx", create.getType());
        File out = new File(tmp.getRoot(), "backup.krbx");
        // A file URI to backup.krbx in the temp folder is returned as the created document.
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // The done toast's title is the signal that writing has finished.
        MainScreens.waitFor(() -> screen.getString(R.string.backup_data_done).equals(Route.toastTitle()));
        return out;
    }

    @Test
    public void exportWritesSettingsLibraryHistoryAndAccounts() throws Exception {
        fillLibrary();
        String xml = new String(Files.readAllBytes(export(openBackupScreen()).toPath()), StandardCharsets.UTF_8);
        // Passing the XML as the message shows the whole file if the root element is missing.
        assertTrue(xml, xml.contains("<KuroBackupData"));
        assertTrue(xml.contains("name=\"files_smb_backend\""));
        assertTrue(xml.contains("filename=\"Alpha.cbz\""));
        assertTrue(xml.contains("<Collection ") && xml.contains("name=\"Favourites\""));
        assertTrue(xml.contains("<CollectionLink "));
        assertTrue(xml.contains("<HistoryData>") && xml.contains("Loose.cbz"));
        // The password attribute is there because export ticked export_fm_password.
        assertTrue(xml.contains("<FileManagerAccount ") && xml.contains("password="));
    }

    @Test
    public void exportWithTheScreensDefaultsHoldsTheLibrary() throws Exception {
        fillLibrary();
        String xml = new String(Files.readAllBytes(exportAsTicked(openBackupScreen()).toPath()), StandardCharsets.UTF_8);
        // With the two extra ticks left out, the screen's defaults still carry both comics,
        // history and accounts.
        assertTrue(xml, xml.contains("filename=\"Alpha.cbz\"") && xml.contains("filename=\"Beta.cbz\""));
        assertTrue(xml.contains("<HistoryData>") && xml.contains("<FileManagerAccount "));
    }

    /** Restart (Runtime.exit) after a restore must not end the test JVM. */
    private static final class NoExit extends SecurityManager {
        @Override public void checkPermission(Permission perm) {}
        @Override public void checkPermission(Permission perm, Object context) {}
        @Override public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backupRestoredIntoAFreshInstallGivesBackLibraryCollectionsHistoryAndSettings() throws Exception {
        fillLibrary();
        File backup = export(openBackupScreen());
        // The comic names are collected before the wipe, to compare with the restored set.
        TreeSet<String> comics = names(app.database.getAllComics());
        // a fresh install: no databases, no settings
        Apps.clearStorage(app);
        app = Route.newProcess();
        MainScreens.finishedTour("sdcard");
        assertTrue(app.database.getAllComics().isEmpty());

        BackupRestoreActivity screen = openBackupScreen();
        screen.findViewById(R.id.backup_data_locate_file).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The file locator goes through a chooser, and its result carries the backup's URI.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        // The details layout appears once the chosen file has been read as a backup.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.import_data_details_layout).getVisibility());
        // The disclaimer is accepted first; another test shows that the import does nothing
        // without it.
        screen.findViewById(R.id.replace_disclaimer_accept).performClick();
        // The earlier manager is put back in finally, so later tests run without NoExit even if
        // the wait fails.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            screen.findViewById(R.id.backup_data_import).performClick();
            // The restore ends by starting FlexMainActivity. Waiting with peek leaves that intent
            // in place for the check below.
            MainScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(FlexMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second new process reads the restored databases as the restarted app would.
        app = Route.newProcess();
        assertEquals(comics, names(app.database.getAllComics()));
        ArrayList<ComicCollection> collections = app.database.getCollections();
        assertEquals(1, collections.size());
        assertEquals("Favourites", collections.get(0).name);
        // Alpha is found again by its absolute path under the temp root, and its link to the
        // collection has survived.
        ComicBook alpha = app.database.getComicByPath(new File(tmp.getRoot(), "Comics/Alpha.cbz").getAbsolutePath());
        assertEquals(List.of(collections.get(0).id), app.database.getCollectionIdsForComic(alpha.id));
        List<ComicBook> history = app.database.getRecents();
        // Both history rows are back, newest first: Alpha (2000) before Loose (1000).
        assertEquals(2, history.size());
        assertEquals("Alpha.cbz", history.get(0).filename);
        assertEquals("Loose.cbz", history.get(1).filename);
        assertEquals("jcifs", app.prefs.getStringPref("files_smb_backend", "smbj"));
        // Exactly one library folder is restored, the one fillLibrary saved.
        assertEquals(1, FolderManager.getEntries().size());
        FileManagerHome.ProviderAccount nas = app.database.getConnections(SourceType.SMB).get(0);
        assertEquals("nas.local", nas.host);
        assertEquals("secret", nas.password);
    }

    @Test
    public void theOtherEditionGetsABackupThroughTheFileProviderAndPreviewsIt() throws Exception {
        // A setting that must show up in the backup handed over.
        app.prefs.putString("files_smb_backend", "jcifs");
        // the other edition asks: SEND with action 16231 to this app's BackupRestoreActivity
        Intent ask = new Intent(Intent.ACTION_SEND)
                .setComponent(new ComponentName("br.com.telbetix.leitor_manga", BackupRestoreActivity.class.getName()))
                .putExtra("origin", "br.com.telbetix.leitor_manga_pro").putExtra("action", 16231)
                .setDataAndType(Uri.parse("content://null.null/null.krbx"), "application/x-krbx");
        // Started with this SEND intent, the screen shows only its export view.
        BackupRestoreActivity give = Robolectric.buildActivity(BackupRestoreActivity.class, ask).setup().get();
        assertEquals(View.VISIBLE, give.findViewById(R.id.backup_export_data_view).getVisibility());
        assertEquals(View.GONE, give.findViewById(R.id.backup_restore_data_view).getVisibility());
        // The message names the asking edition, taken from the origin extra.
        assertEquals("Export Kuro Reader Pro to " + give.getString(R.string.app_name) + "?",
                ((TextView) give.findViewById(R.id.export_origin_message)).getText().toString());
        give.findViewById(R.id.ext_export_settings).performClick();
        give.findViewById(R.id.export_external_action).performClick();
        // The screen returns RESULT_OK and finishes, handing the backup back as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(give).getResultCode());
        assertTrue(give.isFinishing());
        Intent handed = shadowOf(give).getResultIntent();
        // The backup is written as KuroReader_Backup.krbx in the files directory and handed out as
        // a FileProvider URI.
        assertEquals("content://br.com.telbetix.leitor_manga.provider/files/KuroReader_Backup.krbx",
                handed.getData().toString());
        String xml = new String(Files.readAllBytes(new File(app.getFilesDir(), "KuroReader_Backup.krbx").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(xml.contains("name=\"files_smb_backend\""));

        // the asking side (FREE_MIGRATE, from the other edition's setup tour) previews what it got
        Intent migrate = new Intent(app, BackupRestoreActivity.class).addCategory("FREE_MIGRATE");
        BackupRestoreActivity take = Robolectric.buildActivity(BackupRestoreActivity.class, migrate).setup().get();
        // The request is a SEND with action 16231 to the same component the giving side was
        // started at.
        Intent request = shadowOf(take).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, request.getAction());
        assertEquals(16231, request.getIntExtra("action", 0));
        assertEquals(ask.getComponent(), request.getComponent());
        // The giving side's result intent is fed back to the taking side, which closes the
        // exchange within one process.
        shadowOf(take).receiveResult(request, Activity.RESULT_OK, handed);
        assertEquals(View.VISIBLE, take.findViewById(R.id.import_data_details_layout).getVisibility());
        // This app made the backup, so its own name is shown as the origin.
        assertEquals("Kuro Reader", ((TextView) take.findViewById(R.id.backup_origin_value)).getText().toString());
        // The settings option is ticked because the backup contains settings.
        assertTrue(take.importSettingsCheck.isChecked());
    }

    /** Opens a file as another app does: VIEW of a .krbx, to the activity the manifest names. */
    private BackupRestoreActivity openFromAnotherApp(File file) {
        // resolveActivity checks that the manifest's filter for this MIME type routes to
        // BackupRestoreActivity; the resolved component is then set explicitly for Robolectric.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/x-krbx");
        ComponentName target = app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName();
        assertEquals(BackupRestoreActivity.class.getName(), target.getClassName());
        return Robolectric.buildActivity(BackupRestoreActivity.class, view.setComponent(target)).setup().get();
    }

    /**
     * Collects the subtitles of every toast shown so far, not only the latest, since the error may
     * not be the last toast shown.
     */
    private static List<String> toastSubtitles() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) t.getView().findViewById(R.id.subtitle)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aFileThatIsNotABackupIsRefused() throws Exception {
        // A CBZ zip saved under a .krbx name: the extension is right, but the content is no backup
        // XML.
        File comic = ComicFiles.zip(tmp.newFile("Alpha.krbx"), ComicFiles.pages(1));
        BackupRestoreActivity screen = openFromAnotherApp(comic);
        assertTrue(toastSubtitles().contains(screen.getString(R.string.backup_data_restore_error_invalid)));
        assertEquals(View.GONE, screen.findViewById(R.id.import_data_details_layout).getVisibility());
        // Nothing parsed is kept, so no import can proceed from this file.
        assertNull(screen.backupElement);
    }

    @Test
    public void aBackupOpenedFromAnotherAppIsNotRestoredUntilTheDisclaimerIsAccepted() throws Exception {
        File backup = tmp.newFile("other.krbx");
        // A minimal backup from the other edition, version 2.0 build 20, holding a single
        // preference.
        Files.write(backup.toPath(), ("<KuroBackupData version=\"1\" origin=\"br.com.telbetix.leitor_manga_pro\""
                + " appVersion=\"2.0\" appBuild=\"20\" date=\"0\"><PreferenceData><MainPreferences>"
                + "<Preference name=\"files_smb_backend\" type=\"string\" value=\"jcifs\"/>"
                + "</MainPreferences></PreferenceData></KuroBackupData>").getBytes(StandardCharsets.UTF_8));
        BackupRestoreActivity screen = openFromAnotherApp(backup);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.import_data_details_layout).getVisibility());
        assertEquals("Kuro Reader Pro", ((TextView) screen.findViewById(R.id.backup_origin_value)).getText().toString());
        assertEquals("v2.0 (20)", ((TextView) screen.findViewById(R.id.backup_version_value)).getText().toString());
        // The database option is disabled because this backup holds no database data.
        assertFalse(screen.importDatabaseCheck.isEnabled());
        screen.findViewById(R.id.backup_data_import).performClick();
        MainScreens.waitFor(() -> true);
        // No restore work was started without the accepted disclaimer.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("generate_cover_fragment"));
        // The setting keeps its default "smbj", so nothing was restored.
        assertEquals("smbj", app.prefs.getStringPref("files_smb_backend", "smbj"));
    }

    /**
     * A TreeSet sorts the names and drops duplicates, so comparing two sets ignores the order in
     * which the database returns comics.
     */
    private static TreeSet<String> names(List<ComicBook> comics) {
        TreeSet<String> names = new TreeSet<>();
        for (ComicBook c : comics) {
            names.add(c.filename);
        }
        return names;
    }
}
