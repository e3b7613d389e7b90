/*
 * Drives PermissionManagerActivity three ways. First it is reached from the main screen and saved
 * with its default mode. Then the second mode entry is chosen and the save is refused. Last it is
 * opened directly with a "path" extra, and its request button starts a document-tree picker. setUp
 * starts the app, keeps its preferences and a storage root, and leaves the app in its after-tour
 * state, so Flow.follow can take the permission screen that the main screen started. Each test
 * judges the outcome by whether the activity finishes, its result code and the storage prefs.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util.AppPreferences;

import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.MainScreens;

/** Storage access, limited or all-files, and a write grant for one path. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {
    private File storage;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // Taken from the started app so that the assertions read the same store the permission
        // screen writes.
        prefs = Apps.start().prefs;
        // Only the write-grant test uses this root, to build the comic path it asks about.
        storage = Flow.storage();
        Flow.afterTour();
    }

    @Test
    public void limitedAccessIsSavedForTheMainScreen() {
        FlexMainActivity main = Flow.start(FlexMainActivity.class, MainScreens.launcherIntent());
        PermissionManagerActivity perm = Flow.follow(main, PermissionManagerActivity.class);
        // The mode selector is left untouched, so the default entry is saved; the asserts below
        // show that default is the minimal mode.
        perm.findViewById(R.id.save_settings).performClick();
        // Idles every looper so the save's posted work and the finish have run before anything is
        // checked.
        Flow.idleAll();
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());
        assertTrue(prefs.getBooleanPref("storage_mode_defined", false));
        assertTrue(prefs.getBooleanPref("minimal_mode", false));
    }

    @Test
    public void allFilesAccessIsRefusedUntilTheSystemGrantsIt() {
        FlexMainActivity main = Flow.start(FlexMainActivity.class, MainScreens.launcherIntent());
        PermissionManagerActivity perm = Flow.follow(main, PermissionManagerActivity.class);
        CheckableViewGroup modes = perm.findViewById(R.id.storage_mode_selector);
        // Entry 1 is the all-files choice; nothing in this test grants that access, so the save
        // has to be refused.
        modes.getItemAt(1).performClick();
        perm.findViewById(R.id.save_settings).performClick();
        Flow.idleAll();
        // Refused means the screen stays open and storage_mode_defined is never written as true.
        assertFalse(perm.isFinishing());
        assertEquals(perm.getString(R.string.permission_selector_need_request), Flow.lastToastTitle());
        assertFalse(prefs.getBooleanPref("storage_mode_defined", false));
    }

    @Test
    public void writeGrantForAPathIsKeptForThatPath() {
        String file = new File(storage, "Comics/Alpha.cbz").getAbsolutePath();
        // As DeleteComicsDialog and FileActionDialog ask for it.
        Intent ask = new Intent(MainScreens.launcherIntent()).setClass(Flow.app(), PermissionManagerActivity.class)
                .setAction(null).putExtra("path", file);
        // Started directly rather than from the main screen, with the launcher intent's action
        // cleared so only the path extra drives it.
        PermissionManagerActivity perm = Flow.start(PermissionManagerActivity.class, ask);
        perm.findViewById(R.id.request_permission).performClick();
        // The request button must open the system folder picker; its intent is captured so the
        // result can be answered.
        Intent picker = shadowOf(perm).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The person picks the Comics folder of the internal storage.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AComics");
        // Answers the picker as if the tree had been chosen; the activity must store the grant
        // before it finishes.
        shadowOf(perm).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        Flow.idle();
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());
        // The lookup by file path returns the picked tree, so the grant was stored where later
        // requests for this path find it.
        assertEquals(tree, prefs.resolveGrantedUri(perm, file));
    }
}
