/*
 * Tests the Drive sync against a local HTTP server from DriveServer. Signed out, the sync button
 * opens the Pro dialog and no service runs. Signed in, the library page starts SyncService on the
 * configured root URL. The round-trip test changes progress and a favourite on one install, waits
 * until the remote book list shows them, then wipes storage and sign-in and expects a second
 * install to pull them down. install() puts the token and drive_root_url in place before the
 * library opens, and remoteLine reads the remote list through the service's own client.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import app.dialogs.BeAProDialog;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import drive.DriveServer;
import google.SignInStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import libitems.LibraryScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloudtest.Screens;
import reader.ReaderFragment;
import testutil.Apps;
import testutil.MainScreens;

/** The Drive sync button is Pro-locked; signed in, the sync service starts on its own and carries
 * reading progress and favourites through Drive to another install. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    /**
     * Gives each test a fresh Comics folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;

    @Before
    public void setUp() {
        app = Screens.startForDrive();
    }

    @After
    public void tearDown() {
        Screens.stopDrive(app);
    }

    @Test
    public void syncButtonShowsTheProDialogAndNoSyncRunsSignedOut() throws Exception {
        FlexMainActivity main = Screens.launch();
        main.findViewById(R.id.btn_gdrive_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog_pro") instanceof BeAProDialog);
        // With no account signed in, the tap must not leave a sync service behind.
        assertNull(SyncService.instance);
    }

    @Test
    public void aSignedInAccountStartsTheSyncServiceFromTheLibraryPage() throws Exception {
        SignInStandIn.signIn(app, "reader@example.com");
        FlexMainActivity main = Screens.launch();
        Screens.waitFor(() -> SyncService.instance != null);
        assertNotNull(SyncService.instance);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_status).getVisibility());
        // The service uses the closed-port address from startForDrive, which shows the root URL
        // pref is read when the client is built.
        assertEquals("http://127.0.0.1:9/", SyncService.instance.driveService.getRootUrl());
    }

    @Test
    public void progressAndFavouriteGoUpToDriveAndComeDownOnAFreshInstall() throws Exception {
        // Port 0 is passed in; install reads the server's actual address back through
        // DriveServer.rootUrl.
        HttpServer drive = DriveServer.start(0, "reader@example.com");
        try {
            // Install A: signed in, a library of three comics; the sync service's first list is
            // empty, so it uploads a snapshot of the library into the app data folder.
            File folder = tmp.newFolder("Comics");
            LibraryScreen a = install(drive, folder, "token-a");
            // A non-null remoteFileId means the first snapshot is on the server, so the later list
            // reads have a file to fetch.
            LibraryScreen.await(() -> SyncService.instance != null && SyncService.instance.remoteFileId != null);
            // Kept in a local because SyncService.instance is cleared once install A's screen is
            // destroyed.
            SyncService syncA = SyncService.instance;

            // Alpha read to its last page in the reader, Beta marked a favourite on its info page.
            a.row(a.library().comicList, "Alpha.cbz").performClick();
            // The row click only queues the viewer's intent; the viewer is then built by hand from
            // that intent.
            Intent open = shadowOf(a.activity).getNextStartedActivity();
            ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, open).setup().get();
            readertest.Screens.waitFor("the pages", () -> viewer.readerFragment != null && viewer.readerFragment.ready);
            ReaderFragment reader = viewer.readerFragment;
            readertest.Screens.endSplashReveal(reader);
            // Item 2 is the third page; the saved page is one-based, which is why the check below
            // expects 3.
            reader.pager.setCurrentItem(2, false);
            LibraryScreen.idle();
            viewer.onBackPressed();
            // A first back press may be taken by the reader without finishing, so a second one is
            // sent only in that case.
            if (!viewer.isFinishing()) {
                viewer.onBackPressed();
            }
            LibraryScreen.idle();
            a.openInfo("Beta.cbz").rootView.findViewById(R.id.btn_favorite).performClick();
            // Read back from the database, so the progress was stored locally before any sync is
            // judged.
            assertEquals(3, a.comic("Alpha.cbz").savedPage);

            // The sync indicator: the state goes up to Drive. A sync already under way (the app syncs
            // by itself every 10 s) may have read the library before these changes and upload after
            // the tap's sync; its next sync brings them up.
            String alphaKey = key(a.comic("Alpha.cbz"));
            String betaKey = key(a.comic("Beta.cbz"));
            a.library().rootView.findViewById(R.id.sync_status).performClick();
            // Fields split by underscores: key, saved page, max page, then the number remoteLine
            // orders by. For Beta the regex also fixes a 1 in the next field, and the favourite
            // mark is the only change made to Beta.
            LibraryScreen.await(() -> remoteLine(syncA, alphaKey).startsWith(alphaKey + "_3_3_")
                    && remoteLine(syncA, betaKey).matches(betaKey + "_0_0_\\d+_1_0"));
            // Tearing down install A's screen must also end its sync service, so install B starts
            // its own.
            a.controller.pause().stop().destroy();
            assertNull(SyncService.instance);

            // Install B: no databases, settings or files; the same account and comics.
            Apps.clearStorage(app);
            Utils.deleteRecursively(new File(app.getFilesDir(), "drive_backup"), true);
            SignInStandIn.signOut(app);
            // Reset so that the next start runs the app's initialization again, as on a first
            // launch.
            app.initialized = false;
            // Same folder and server but a new token, so everything install B sees comes from a
            // fresh sign-in.
            LibraryScreen b = install(drive, folder, "token-b");
            LibraryScreen.await(() -> b.comic("Alpha.cbz").savedPage == 3 && b.comic("Beta.cbz").favorite);
            assertEquals(3, b.comic("Alpha.cbz").maxPage);
            // Gamma was never touched, so it stays at 0, showing that only the synced entries
            // changed.
            assertEquals(0, b.comic("Gamma.cbz").savedPage);
        } finally {
            // In finally so a failing assertion does not leave the server bound; 0 stops it
            // without delay.
            drive.stop(0);
        }
    }

    @Test
    public void theMainScreenClosedWhileASyncRunsLeavesTheAppStanding() throws Exception {
        HttpServer drive = DriveServer.start(0, "reader@example.com");
        try {
            LibraryScreen a = install(drive, tmp.newFolder("Comics"), "token-a");
            LibraryScreen.await(() -> SyncService.instance != null && SyncService.instance.remoteFileId != null);
            SyncService sync = SyncService.instance;
            // The sync indicator tapped; once Drive's list is back, the main screen runs nothing more
            // until the sync's own thread has set its states (each one posts an icon change).
            a.library().rootView.findViewById(R.id.sync_status).performClick();
            // Runs main-looper tasks one at a time until the sync thread reports GETTING_LIST,
            // then until it moves past it.
            MainScreens.waitFor(() -> sync.status == SyncService.SyncState.GETTING_LIST, DriveSyncTest::runOneTask);
            MainScreens.waitFor(() -> sync.status != SyncService.SyncState.GETTING_LIST, DriveSyncTest::runOneTask);
            // The main looper is no longer run, so the icon changes the sync thread posts stay
            // queued while it reaches WAITING.
            MainScreens.waitFor(() -> sync.status == SyncService.SyncState.WAITING, () -> {});
            // The person leaves the main screen before those icon changes run.
            a.controller.pause().stop().destroy();
            LibraryScreen.idle();
            // The destroy, with those posts still pending, must end the service and let the queued
            // work run without failing.
            assertNull(SyncService.instance);
        } finally {
            drive.stop(0);
        }
    }

    /** Runs the main looper's next message, if one is due. */
    private static void runOneTask() {
        // Guards runOneTask so the waits do nothing on an empty queue instead of acting on it.
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Signed in with a token, Drive at the stand-in, the library scanned and the main screen up. */
    private LibraryScreen install(HttpServer drive, File folder, String token) throws Exception {
        SignInStandIn.signIn(app, "reader@example.com", token);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("drive_root_url", DriveServer.rootUrl(drive)).commit();
        return LibraryScreen.open(folder);
    }

    /** The comic's key in the Drive book list (BackupNameBuilder). */
    private static String key(ComicBook comic) {
        return new BackupNameBuilder(comic).bookKey;
    }

    /** The comic's line in the book list on Drive, read by the sync service's own client and as its
     * sync reads the list (MetadataSyncTask.onEntryLoaded): of several lines of the comic (two
     * uploads within one second write one file), the one read last, newest first. */
    private static String remoteLine(SyncService service, String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Downloads the whole book-list file with the service's own client and remote file id.
            service.driveService.files().get(service.remoteFileId).executeMediaAndDownloadTo(out);
        } catch (IOException e) {
            // A failed download yields an empty line, so the callers' predicates stay false and
            // their waits keep polling.
            return "";
        }
        String found = "";
        for (String line : out.toString().split("\n")) {
            // Keeps the line with the highest fourth field, and the later line wins a tie. For
            // example, "K_3_3_100..." followed by "K_3_3_105..." yields the second line, since 100
            // is at most 105.
            if (line.startsWith(key) && (found.isEmpty()
                    || Long.parseLong(found.split("_")[3]) <= Long.parseLong(line.split("_")[3]))) {
                found = line;
            }
        }
        return found;
    }
}
