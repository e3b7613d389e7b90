/*
 * A Robolectric end-to-end test of the first-run tour, starting from a launcher intent on a
 * storage volume that holds two comic archives. It walks through the permission screen, the
 * language page, the folder page and the final scan page, using Flow to build each started
 * activity and to hand results back. Screens started for a result have to be finished before
 * Flow.returnResult can pass their result to the tour. The last checks cover the saved first-run
 * pref, the database contents and the library list on the rebuilt main screen.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ListView;

import app.dialogs.FolderManagerDialog;
import app.folders.FolderManager;
import app.library.ui.LibItemsText;
import app.library.ui.LibraryFragment;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mainlib.MainScreen;
import testutil.Apps;
import testutil.ComicFiles;
import testutil.MainScreens;

/** The first-run tour, from the launcher to the library. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTourTest {
    /**
     * The primary shared-storage root made by Flow.storage; comics is its Comics folder, which the
     * tour later adds as a library folder.
     */
    private File storage;
    private File comics;

    @Before
    public void setUp() throws Exception {
        Apps.start();
        // Flow.storage also switches all-files access off, so the tour begins as on a fresh
        // install and has to ask for the permission.
        storage = Flow.storage();
        comics = new File(storage, "Comics");
        comics.mkdirs();
        // Two archives of two pages each, so the final scan should store exactly these two file
        // names.
        ComicFiles.zip(new File(comics, "Alpha.cbz"), ComicFiles.pages(2));
        ComicFiles.zip(new File(comics, "Beta.cbz"), ComicFiles.pages(2));
    }

    /** The tour page on screen. */
    private static View page(FirstSetupActivity setup) {
        // The pager keeps its pages in a RecyclerView that is its first child; the view holder at
        // the current item gives the page on screen.
        RecyclerView pages = (RecyclerView) setup.welcomePager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(setup.welcomePager.getCurrentItem()).itemView;
    }

    @Test
    public void tourEndsOnTheLibraryWithTheFolderScanned() throws Exception {
        // On a first run the main screen finishes right away and starts the tour instead.
        FlexMainActivity main = Flow.start(FlexMainActivity.class, MainScreens.launcherIntent());
        assertTrue(main.isFinishing());
        Intent tour = shadowOf(main).getNextStartedActivity();
        // Built here rather than with Flow.follow because the controller is needed again once the
        // language change recreates the activity.
        ActivityController<FirstSetupActivity> controller = Robolectric.buildActivity(FirstSetupActivity.class, tour).setup();
        Flow.idle();
        FirstSetupActivity setup = controller.get();
        PermissionManagerActivity perm = Flow.follow(setup, PermissionManagerActivity.class);
        // All-files access: the system's settings screen opens, the person turns the switch on.
        perm.findViewById(R.id.request_permission_R).performClick();
        Intent settings = shadowOf(perm).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        // The op is switched before the result arrives, and the result code is RESULT_CANCELED as
        // the system screen returns it; the disabled button below shows the screen re-read the op
        // on return.
        Flow.setAllFilesAccess(true);
        shadowOf(perm).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(perm.findViewById(R.id.request_permission_R).isEnabled());
        CheckableViewGroup modes = perm.findViewById(R.id.storage_mode_selector);
        modes.getItemAt(1).performClick();
        perm.findViewById(R.id.save_settings).performClick();
        Flow.idleAll();
        // Saving must finish the permission screen, otherwise returnResult fails its assertion.
        Flow.returnResult(perm, setup);
        // With the result delivered, the tour starts nothing more and stays on its own pages.
        assertNull(shadowOf(setup).getNextStartedActivity());

        // Page 1: start the tour. Page 2: a language; the tour comes back in it.
        page(setup).findViewById(R.id.start_tour).performClick();
        Flow.idleAll();
        ListView languages = page(setup).findViewById(R.id.language_names);
        // Clicks the row at position 2, which the check below expects to set the language "pt".
        languages.performItemClick(null, 2, 2);
        Flow.idleAll();
        // The locale change recreates the activity, so the old reference is stale; the new
        // instance comes back on the second page, at index 1.
        setup = controller.get();
        assertEquals("pt", setup.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(1, setup.welcomePager.getCurrentItem());
        page(setup).findViewById(R.id.next_button).performClick();
        Flow.idleAll();

        // Page 3: library folders and the archive option.
        page(setup).findViewById(R.id.add_folder_button).performClick();
        Flow.idle();
        // The folder dialog is the only fragment at this point, so it sits at index 0.
        FolderManagerDialog folders = (FolderManagerDialog) setup.getSupportFragmentManager().getFragments().get(0);
        folders.rootView.findViewById(R.id.add_button).performClick();
        // The picker: the storage root, its Comics folder tapped, "add current".
        View browser = folders.folderBrowser.getView();
        ViewGroup roots = browser.findViewById(R.id.files_default_path);
        roots.getChildAt(0).performClick();
        // The listing loads off the main thread, and rows exist only after the spinner hides.
        Flow.waitFor(() -> browser.findViewById(R.id.loading_files).getVisibility() != View.VISIBLE);
        Flow.clickItemWithText(browser.findViewById(R.id.recyclerFileList), "Comics");
        Flow.waitFor(() -> browser.findViewById(R.id.loading_files).getVisibility() != View.VISIBLE);
        folders.folderBrowser.getView().findViewById(R.id.add_current_btn).performClick();
        Flow.idleAll();
        // A fresh FolderManager reads the saved entries, which proves the folder was stored and
        // not just shown.
        assertEquals(comics.getAbsolutePath(), new FolderManager().entries.get(0).path);
        folders.dismiss();
        CheckBox archives = page(setup).findViewById(R.id.include_archive);
        assertTrue(archives.isChecked());
        page(setup).findViewById(R.id.next_button).performClick();
        Flow.idleAll();

        // Page 4: start and scan; the main screen opens with the comics in the library.
        page(setup).findViewById(R.id.start_and_refresh).performClick();
        // setup is reassigned above, so it is not effectively final and cannot be captured; this
        // final copy can be.
        FirstSetupActivity last = setup;
        Flow.waitFor(last::isFinishing);
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(FlexMainActivity.class.getName(), next.getComponent().getClassName());
        // The pref defaults to true when absent, so false means the tour wrote it on finishing.
        assertFalse(KuroReaderApp.getInstance().prefs.getBooleanPref("first_time_app", true));
        List<String> names = new ArrayList<>();
        for (ComicBook comic : KuroReaderApp.getInstance().database.getAllComics()) {
            names.add(comic.filename);
        }
        assertTrue(names.toString(), names.contains("Alpha.cbz") && names.contains("Beta.cbz"));
        // The main screen passes its storage check and opens on the Library page with both comics.
        FlexMainActivity home;
        synchronized (KuroReaderApp.getInstance()) {
            home = Robolectric.buildActivity(FlexMainActivity.class, next).setup().get();
            MainScreen.layout(home.getWindow().getDecorView());
        }
        Flow.waitFor(() -> home.viewPager != null);
        assertFalse(home.isFinishing());
        assertEquals(1, home.viewPager.getCurrentItem());
        LibraryFragment library = (LibraryFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LibraryFragment).findFirst().get();
        // The decor is laid out at 1080×6000 so the library list binds rows for both comics before
        // their text is read.
        home.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        home.getWindow().getDecorView().layout(0, 0, 1080, 6000);
        String shown = LibItemsText.of(library.comicList);
        assertTrue(shown, shown.contains("Alpha") && shown.contains("Beta"));
    }
}
