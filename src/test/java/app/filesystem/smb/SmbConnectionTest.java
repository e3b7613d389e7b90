/*
 * Runs each test under Robolectric against one Samba server started for the whole class. Its share
 * holds Alpha.cbz with three pages and Series/Beta.cbz with two. setUp gives every test a fresh
 * app, a mounted primary volume and all-files access, and clears the two static SMB caches. The
 * helpers open FlexMainActivity's Files page, fill the SmbLoginFragment form, and find and tap
 * rows in the file list. Between steps, await polls the main looper until work from other threads
 * has landed.
 */
package app.filesystem.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileViewHolder;

import app.library.ui.FileListFragment;
import app.login.SmbLoginFragment;
import app.model.SourceType;
import app.ui.AlertDialogFragment;
import app.smb.SmbClientCache;
import app.smb.SmbConnectionCache;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import smbtest.SambaServer;
import testutil.Apps;
import testutil.ComicFiles;

/**
 * From the Files page against a real Samba server (smbtest.SambaServer): add an SMB
 * connection (the login form tests it; the password is stored encrypted), browse its shares and
 * folders, open a comic in the reader, delete the connection; on both back ends of the
 * files_smb_backend setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbConnectionTest {
    private static SambaServer samba;

    private KuroReaderApp app;
    private FlexMainActivity main;
    private FileListFragment files;

    @BeforeClass
    public static void startSamba() throws Exception {
        // Started once per class. Every login points at SambaServer.HOST and uses the files
        // written here.
        samba = new SambaServer().start();
        ComicFiles.zip(new File(samba.share, "Alpha.cbz"), ComicFiles.pages(3));
        File series = new File(samba.share, "Series");
        series.mkdirs();
        ComicFiles.zip(new File(series, "Beta.cbz"), ComicFiles.pages(2));
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba.stop();
    }

    @Before
    public void setUp() {
        // Both caches are static singletons that outlive one test's app. Resetting them keeps
        // anything opened by an earlier test, on either back end, out of this one.
        SmbClientCache.instance = null;
        SmbConnectionCache.instance = null;
        app = Apps.start();
        // commit() writes the flags synchronously, so they are in place before any activity is
        // built.
        app.prefs.prefs.edit().putBoolean("first_time_app", false).putBoolean("storage_mode_defined", true)
                .putBoolean("minimal_mode", false).commit();
        // A primary volume, mounted at a Robolectric external dir, is registered so the Files page
        // has internal storage to list.
        File sdcard = ShadowEnvironment.addExternalDir("emulated");
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", sdcard, "Internal storage",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Maps the app's uid to its package and allows MANAGE_EXTERNAL_STORAGE for it, so the
        // app's all-files access check passes with no prompt.
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void smbjAddBrowseReadAndDeleteConnection() throws Exception {
        addBrowseReadAndDelete("smbj");
    }

    @Test
    public void jcifsAddBrowseReadAndDeleteConnection() throws Exception {
        addBrowseReadAndDelete("jcifs");
    }

    /** A wrong password ends in the back end's error toast; the form stays open and nothing is saved. */
    @Test
    public void wrongPasswordShowsTheLoginErrorOnBothBackends() {
        // One form serves both back ends. Between attempts only the preference changes, and the
        // same wrong password is sent each time.
        SmbLoginFragment login = fillLoginForm(openFilesPage(), "wrong-pass");
        // jcifs-ng names the logon failure (code 2); the smbj branch reports any failed session as code 6
        String[][] expected = {{"jcifs", "Invalid user name or password"}, {"smbj", "Invalid address"}};
        for (String[] backend : expected) {
            app.prefs.putString("files_smb_backend", backend[0]);
            login.createButton.performClick();
            // The button is disabled while the login is tried and enabled again when that ends,
            // which is what the await below waits for.
            assertTrue(!login.createButton.isEnabled());
            await(() -> login.createButton.isEnabled());
            idle();
            // The error appears as a custom toast view, and its title holds the back end's
            // message.
            View toast = ShadowToast.getLatestToast().getView();
            assertEquals(backend[1], ((TextView) toast.findViewById(R.id.title)).getText().toString());
            assertTrue(login.isAdded());
            assertEquals(0, app.database.getConnections(SourceType.SMB).size());
        }
    }

    private void addBrowseReadAndDelete(String backend) throws Exception {
        app.prefs.putString("files_smb_backend", backend);
        StorageDriver<?> smb = openFilesPage();
        // The driver reports the chosen back end as a number: 2 for smbj, 1 for jcifs.
        assertEquals(backend.equals("smbj") ? 2 : 1, ((SmbFileSystem) smb).smbBackend);

        SmbLoginFragment login = fillLoginForm(smb, SambaServer.PASSWORD);
        login.createButton.performClick();
        // The form closes itself only after a successful login and save.
        await(() -> !login.isAdded());
        List<FileManagerHome.ProviderAccount> saved = app.database.getConnections(SourceType.SMB);
        assertEquals(1, saved.size());
        // Read back through the database, the password is plain. The raw column differs from it,
        // so the value is stored transformed and restored on read.
        assertEquals(SambaServer.PASSWORD, saved.get(0).password);
        try (Cursor c = app.database.connectionsWriter.rawQuery("SELECT password FROM connections", null)) {
            c.moveToFirst();
            assertNotEquals(SambaServer.PASSWORD, c.getString(0));
        }

        ViewGroup logins = smb.providerView.findViewById(R.id.provider_login);
        // The first login row is labelled with the form's name followed by the server's address.
        assertEquals("Samba (127.0.0.1)", ((TextView) logins.getChildAt(0)).getText().toString());
        logins.getChildAt(0).performClick();
        // Rows are tapped by their shown name. Series is awaited as proof that the next listing
        // has loaded before Alpha is tapped.
        tapRow("comics");
        awaitItem("Series");
        tapRow("Alpha.cbz");
        // Opening a comic starts ViewerActivity. Robolectric only records the Intent, so the
        // activity is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        // The reader opens the archive in the background, and a non-null pageModel means it has
        // finished.
        await(() -> viewer.readerFragment != null && viewer.readerFragment.pageModel != null);
        // The expected count and first page name come from the archive written in startSamba.
        assertEquals(3, viewer.readerFragment.pageModel.getPageCount());
        assertEquals("page1.png", viewer.readerFragment.pageModel.getPageName(0));

        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // A long press on the login row asks for confirmation through the delete_login dialog.
        logins.getChildAt(0).performLongClick();
        idle();
        AlertDialogFragment confirm = (AlertDialogFragment) main.getSupportFragmentManager().findFragmentByTag("delete_login");
        confirm.getView().findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(0, app.database.getConnections(SourceType.SMB).size());
        // Deleting the connection also removes its row from the provider view, not only from the
        // database.
        assertEquals(0, logins.getChildCount());
    }

    private StorageDriver<?> openFilesPage() {
        main = Robolectric.buildActivity(FlexMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The Files button appears only once startup has finished, so the test waits until it is
        // shown before clicking.
        await(() -> main.findViewById(R.id.files) != null && main.findViewById(R.id.files).isShown());
        main.findViewById(R.id.files).performClick();
        idle();
        // The last FileListFragment found is kept in files, which awaitItem and tapRow read.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment) {
                files = (FileListFragment) f;
            }
        }
        return files.fileManager.findDriverByKey("SMB");
    }

    private SmbLoginFragment fillLoginForm(StorageDriver<?> smb, String password) {
        smb.providerView.findViewById(R.id.provider_login_add).performClick();
        idle();
        SmbLoginFragment login = (SmbLoginFragment) main.getSupportFragmentManager().findFragmentByTag("cloud_login_dialog");
        login.nameLayout.getEditText().setText("Samba");
        login.hostLayout.getEditText().setText(SambaServer.HOST);
        login.usernameLayout.getEditText().setText(SambaServer.USER);
        login.passwordLayout.getEditText().setText(password);
        return login;
    }

    private FileItem awaitItem(String name) {
        // A one-element array lets the lambda hand back its result. Each poll rescans the adapter,
        // keeping the last match, until one appears.
        FileItem[] found = new FileItem[1];
        await(() -> {
            for (FileItem i : files.adapter.items) {
                if (i.name.equals(name)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the row of the open folder's list that shows this file. */
    private void tapRow(String name) {
        int pos = files.adapter.items.indexOf(awaitItem(name));
        RecyclerView list = files.fileList;
        // RecyclerView binds holders only for laid-out positions, and nothing lays it out here.
        // Scrolling, then measuring and laying out at 1080x1920, makes the holder at pos exist.
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((FileViewHolder) list.findViewHolderForAdapterPosition(pos)).root.performClick();
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms of looper time. Threads other than the
        // main one are not advanced by this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void await(BooleanSupplier done) {
        // Checks the condition, then advances the looper and sleeps 50 ms of real time so other
        // threads can progress. It fails with "timed out" once WAIT_MS has passed.
        long end = System.currentTimeMillis() + testutil.MainScreens.WAIT_MS;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
