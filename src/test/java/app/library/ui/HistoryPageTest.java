/*
 * Robolectric tests of the History page. setUp starts the app, scans three comics into a library
 * folder and inserts two rows straight into the recents table: a library comic read at 1000 and an
 * outside file read at 2000. Each test launches the main activity on the History page, waits for
 * the adapter and lays out the list. It then resumes rows and checks the reader intent, swipes
 * rows through the ItemTouchHelper callback fetched by reflection, and clears the list, checking
 * the adapter and the table alike. The second test first reads files through the real reader, so
 * the reader writes those rows itself.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ComicBook;
import app.reader.ReaderMode;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mainlib.LibraryFolder;
import mainlib.MainScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;
import testutil.MainScreens;

/** The History page lists the recents; one is resumed, one swiped away, then all cleared. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {
    /**
     * Gives each test a fresh folder for its comics.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        LibraryFolder.scanned(app, tmp.newFolder("Comics"), "Alpha 01.cbz", "Beta 01.cbz", "Gamma 01.cbz");
        // Two reads, as the reader records them: a library comic, then a file opened from outside.
        ComicBook alpha = app.database.getAllComics().stream().filter(c -> c.filename.startsWith("Alpha")).findFirst().get();
        ContentValues lib = new ContentValues();
        // The library row carries only its time, path and lib_id, which ties it to the scanned
        // comic by id.
        lib.put("last_read", 1000L);
        lib.put("path", alpha.filepath);
        lib.put("lib_id", alpha.id);
        // The null-column argument only matters when the values are empty, which these never are.
        app.database.recentsWriter.insert("recents", "null", lib);
        ContentValues file = new ContentValues();
        file.put("last_read", 2000L);
        file.put("path", new File(tmp.getRoot(), "Outside 02.cbz").getAbsolutePath());
        // lib_id "0" with the row's own name, cover, size, pages and saved page. This row resumes
        // in file mode below.
        file.put("lib_id", "0");
        file.put("name", "Outside");
        file.put("cover", "");
        file.put("filename", "Outside 02.cbz");
        file.put("filesize", 100L);
        file.put("num_pages", 3);
        file.put("type", "cbz");
        file.put("saved_page", 1);
        app.database.recentsWriter.insert("recents", "null", file);
    }

    @Test
    public void resumeSwipeAwayAndClearRecents() throws Exception {
        FlexMainActivity main = MainScreen.launch("0");
        // The first fragment of the manager is taken to be the History page.
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The adapter is set only after the recents load, so the test waits for it.
        MainScreens.waitFor(() -> history.adapter != null);
        RecyclerView list = history.historyList;
        // Lays out the list so the view holders looked up by position exist.
        MainScreen.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest first: the outside file resumes in file mode, the library comic in library mode.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ReaderMode.MODE_RECENT_FILE, intent.getSerializableExtra("mode"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderMode.MODE_RECENT_LIB, intent.getSerializableExtra("mode"));

        // Swiping the first away removes its row.
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, DatabaseUtils.queryNumEntries(app.database.recentsReader, "recents"));

        history.getView().findViewById(R.id.menu_clear_list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the clear started by the dialog's positive button before the table and the views
        // are checked.
        MainScreen.idle();
        assertEquals(0, DatabaseUtils.queryNumEntries(app.database.recentsReader, "recents"));
        assertEquals(View.VISIBLE, history.emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * A file from another app, read to page 2, resumes from History at page 2 in its own row, and the
     * list shows each recent once (a library comic whose id is that row's id, read later, stays
     * listed); that library comic, swiped away, is gone from the recents the next load reads.
     */
    @Test
    public void fileFromAnotherAppResumesInItsRowAndSwipedLibraryComicStaysAway() throws Exception {
        File visitor = ComicFiles.zip(tmp.newFile("Visitor 03.cbz"), ComicFiles.pages(3));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(visitor))
                .setClassName(RuntimeEnvironment.getApplication(), ViewerActivity.class.getName());
        ActivityController<ViewerActivity> reader = read(view);
        // Index 1 is the second page. Closing the reader through pause, stop and destroy leaves
        // the row that records it.
        reader.get().readerFragment.pager.setCurrentItem(1, false);
        MainScreen.idle();
        reader.pause().stop().destroy();
        // Then the library comic whose id is the visitor's row id, opened as the Library page opens it.
        ComicBook later = app.database.getComicById(app.database.getRecentId(visitor.getAbsolutePath(), 0));
        read(new Intent().setClass(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("mode", ReaderMode.MODE_LIBRARY).putExtra("comic_data", later)).pause().stop().destroy();

        FlexMainActivity main = MainScreen.launch("0");
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().getFragments().get(0);
        MainScreens.waitFor(() -> history.adapter != null);
        RecyclerView list = history.historyList;
        MainScreen.layout(list);
        // Newest first: the library comic, the visitor, the outside file (2000) and Alpha (1000).
        // Each is listed once, although two of them share an id.
        assertEquals(List.of(later.filename, "Visitor 03.cbz", "Outside 02.cbz", "Alpha 01.cbz"), names(history));

        // Position 1 is the visitor row, which must resume on index 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        reader = read(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(1, reader.get().readerFragment.pager.getCurrentItem());
        reader.pause().stop().destroy();
        MainScreen.idle();
        // Still four rows: resuming updated the visitor's row and added none.
        assertEquals(4, DatabaseUtils.queryNumEntries(app.database.recentsReader, "recents"));
        // The visitor is now the newest row.
        assertEquals(List.of("Visitor 03.cbz", later.filename, "Outside 02.cbz", "Alpha 01.cbz"), names(history));

        // Lays out again because the order changed, so position 1 is the library comic.
        MainScreen.layout(list);
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(List.of("Visitor 03.cbz", "Outside 02.cbz", "Alpha 01.cbz"), names(history));
        // The database's recents no longer hold the swiped library comic, so the next load leaves
        // it out.
        assertTrue(app.database.getRecents().stream().noneMatch(c -> later.filename.equals(c.filename)));
    }

    /** The reader an intent opens, once it is ready. */
    private static ActivityController<ViewerActivity> read(Intent intent) {
        // Follows the intent into the reader, waits until its fragment reports ready and ends the
        // splash reveal before handing the controller back.
        ActivityController<ViewerActivity> controller = Screens.follow(intent);
        ViewerActivity viewer = controller.get();
        Screens.waitFor("the reader", () -> viewer.readerFragment != null && viewer.readerFragment.ready);
        Screens.endSplashReveal(viewer.readerFragment);
        return controller;
    }

    /**
     * The adapter's filenames in list order.
     */
    private static List<String> names(HistoryFragment history) {
        List<String> names = new ArrayList<>();
        for (ComicBook comic : history.adapter.comics) {
            names.add(comic.filename);
        }
        return names;
    }

    /** The swipe callback HistoryFragment gave its ItemTouchHelper (what a swipe gesture ends in). */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // This relies on the ItemTouchHelper being the last decoration the list holds. The private
        // field mCallback is read by reflection, and getDeclaredField throws NoSuchFieldException
        // if the field is absent.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(helper);
    }
}
