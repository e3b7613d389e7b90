/*
 * Checks the migration that limited storage mode needs when a library folder has no persisted tree
 * grant. setUp marks storage mode as chosen and limited, and registers a Comics folder holding one
 * comic. The launcher's main screen then finishes and starts SAFMigrationAndroid11Activity. There,
 * tapping the folder opens the system tree picker. A matching pick is persisted and sends the app
 * back to the main screen. A wrong pick is refused with a toast. Removing the folder also leads
 * back to the main screen.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.folders.FolderManager;

import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;

import java.io.File;

import mainlib.LibraryFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.MainScreens;

/** Limited storage mode with a library folder not yet granted: the folder is granted again. */
@RunWith(RobolectricTestRunner.class)
public class SafMigrationTest {
    private File comics;

    @Before
    public void setUp() throws Exception {
        KuroReaderApp app = Apps.start();
        File storage = Flow.storage();
        Flow.afterTour();
        // Storage mode is marked as chosen and as minimal, the limited mode in which folders need
        // grants.
        app.prefs.setBooleanPref("storage_mode_defined", true);
        app.prefs.setBooleanPref("minimal_mode", true);
        // The folder is in the library but has no tree grant, which is what sends the main screen
        // to the migration.
        comics = LibraryFolder.create(new File(storage, "Comics"), "Alpha.cbz");
    }

    @Test
    public void ungrantedLibraryFolderIsGrantedAndTheMainScreenOpens() {
        FlexMainActivity main = Flow.start(FlexMainActivity.class, MainScreens.launcherIntent());
        // The main screen finishes itself at once instead of showing the library.
        assertTrue(main.isFinishing());
        SAFMigrationAndroid11Activity migration = Flow.follow(main, SAFMigrationAndroid11Activity.class);
        // The folder not granted shows red; tapping it opens the system's folder picker at it.
        Flow.clickItemWithText(migration.folderList, "Comics");
        Intent picker = shadowOf(migration).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A tree URI on the primary volume whose document id names the Comics folder, the
        // registered one.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AComics");
        shadowOf(migration).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        Flow.idle();
        // The accepted pick is persisted as a URI permission. Only then does FolderManager report
        // every path as permitted, the migration finish, and the main screen start again.
        assertEquals(tree, migration.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(new FolderManager().allPathsPermitted());
        assertTrue(migration.isFinishing());
        assertEquals(FlexMainActivity.class.getName(),
                shadowOf(migration).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picking another folder grants nothing; removing the folder instead leaves for the main screen. */
    @Test
    public void wrongFolderIsRefusedAndARemovedFolderIsForgotten() {
        FlexMainActivity main = Flow.start(FlexMainActivity.class, MainScreens.launcherIntent());
        SAFMigrationAndroid11Activity migration = Flow.follow(main, SAFMigrationAndroid11Activity.class);
        Flow.clickItemWithText(migration.folderList, "Comics");
        Intent picker = shadowOf(migration).getNextStartedActivity();
        // A tree for a different folder on the same volume, which must not count as a grant for
        // Comics.
        Uri other = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic");
        shadowOf(migration).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(other));
        Flow.idle();
        assertEquals(migration.getString(R.string.permission_write_incorrect_storage), Flow.lastToastTitle());
        assertTrue(migration.getContentResolver().getPersistedUriPermissions().isEmpty());
        // The migration stays open so another folder can be picked.
        assertFalse(migration.isFinishing());

        // Removing the only entry leaves no folder that needs a grant, so the migration ends and
        // returns to the main screen.
        migration.folderList.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        Flow.idle();
        assertTrue(new FolderManager().entries.isEmpty());
        assertTrue(migration.isFinishing());
        assertEquals(FlexMainActivity.class.getName(),
                shadowOf(migration).getNextStartedActivity().getComponent().getClassName());
    }
}
