/*
 * Starts the app past the first-run tour, opens About from the main screen's side menu, and checks
 * what the screen shows and starts. The tests cover the version line and the build date formatted
 * from manifest meta-data, the two archive library versions and a link, the store intent, and the
 * changelog dialog. They also cover the long press on the icon, which writes two log files and
 * mails them through the app's FileProvider.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.ChangelogDialog;
import backupabout.Route;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.MainScreens;

/** About (version, build date, archive libraries), changelog, log share by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private KuroReaderApp app;

    @Before
    public void setUp() {
        // startAfterTour also empties FileProvider's cache, so the content URIs checked in the log
        // test point to this test's files directory.
        app = Route.startAfterTour();
    }

    /** Main screen -> side menu "About". */
    private AboutActivity openAbout() {
        // Route.main waits for the side menu, so the About button already has its listener.
        FlexMainActivity main = Route.main();
        main.findViewById(R.id.btn_menu_about).performClick();
        return Route.follow(main, AboutActivity.class);
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionBuildDateAndTheArchiveLibraryVersionsWithLinks() throws Exception {
        AboutActivity about = openAbout();
        assertEquals("1.0 (build 1)", text(about, R.id.app_version));
        // build_date is stored as yyyy-MM-dd text. It is parsed with the US locale and formatted
        // as the default locale's SHORT date, which is how the screen must show it.
        String buildDate = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("build_date");
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(buildDate)), text(about, R.id.buid_date_tv));
        // the KTSShared stand-in reports libarchive's version for each format
        assertTrue(CBRFile.getVersion(), CBRFile.getVersion().startsWith("libarchive "));
        // Each label puts a fixed prefix before the version string the archive class reports.
        assertEquals("Unrar version " + CBRFile.getVersion(), text(about, R.id.rar_version));
        assertEquals("minizip-ng version " + CBZFile.getVersion(), text(about, R.id.zip_version));
        // Tapping the rar version line starts an activity with the rar library's site as its data.
        about.findViewById(R.id.rar_version).performClick();
        assertEquals(Uri.parse("https://www.rarlab.com"), shadowOf(about).getNextStartedActivity().getData());
        about.findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name, so a package rename changes it.
        assertEquals("https://play.google.com/store/apps/details?id=br.com.telbetix.leitor_manga", store.getDataString());
    }

    @Test
    public void theChangelogOpensFromAbout() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.changelog_button).performClick();
        // Waits for any fragment at all, then searches for the ChangelogDialog among them, since
        // other fragments may be present too.
        MainScreens.waitFor(() -> !about.getSupportFragmentManager().getFragments().isEmpty());
        ChangelogDialog dialog = null;
        for (Fragment f : about.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChangelogDialog) {
                dialog = (ChangelogDialog) f;
            }
        }
        assertNotNull(dialog);
        ArrayList<android.view.View> found = new ArrayList<>();
        // The heading for version 1.0 must appear exactly once in the dialog.
        dialog.getView().findViewsWithText(found, "Version 1.0", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void aLongPressOnTheIconSendsTheAppLogAndLogcatByEmail() throws Exception {
        // The message reaches kts_log.txt in the files directory asynchronously, hence the wait
        // for the file to exist.
        app.broadcastLog("scan failed: broken.cbz");
        File log = new File(app.getFilesDir(), "kts_log.txt");
        MainScreens.waitFor(log::exists);
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("scan failed: broken.cbz"));

        AboutActivity about = openAbout();
        about.findViewById(R.id.kuro_icon).performLongClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList("support@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // The attachments are FileProvider content URIs under the files path, the app log first
        // and logcat second.
        assertEquals(Arrays.asList(Uri.parse("content://br.com.telbetix.leitor_manga.provider/files/kts_log.txt"),
                Uri.parse("content://br.com.telbetix.leitor_manga.provider/files/logcat.txt")),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // The body begins with the app's package line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App : br.com.telbetix.leitor_manga"));
        // the logcat stand-in (stubs/logcat) writes the second attachment
        MainScreens.waitFor(() -> new File(app.getFilesDir(), "logcat.txt").length() > 0);
    }
}
