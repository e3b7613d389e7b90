package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReaderPageViewHolder;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.LibrarySyncTask;
import app.model.ComicBook;
import app.reader.ReaderMode;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/** A comic read in the reader's modes; the progress goes to the database and back. */
@RunWith(RobolectricTestRunner.class)
public class ReadingModesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        folder = tmp.newFolder("Comics");
        Map<String, byte[]> pages = ComicFiles.pages(3);
        ComicFiles.zip(new File(folder, "Alpha v01.cbz"), pages);
        ComicFiles.sevenZipSolid(new File(folder, "Gamma v03.cb7"), pages);
    }

    /** Opens the viewer as the app's callers do, and waits for the shown page to be drawn. */
    static ReaderFragment open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ViewerActivity.class);
        ActivityController<ViewerActivity> controller = Screens.follow(intent);
        ViewerActivity viewer = controller.get();
        Screens.waitFor("the page", () -> viewer.readerFragment != null && viewer.readerFragment.ready
                && shownPageWidth(viewer.readerFragment) > 0);
        Screens.endSplashReveal(viewer.readerFragment);
        return viewer.readerFragment;
    }

    /** Opens a comic file in the viewer as the Files page does (file mode, the file's header). */
    static ReaderFragment openFile(File comic) {
        return open(new Intent().putExtra("mode", ReaderMode.MODE_FILE)
                .putExtra("file_header", FileItem.fromPath(comic.getAbsolutePath())));
    }

    static int shownPageWidth(ReaderFragment reader) {
        RecyclerView list = (RecyclerView) reader.pager.getChildAt(0);
        ReaderPageViewHolder holder = (ReaderPageViewHolder) list.findViewHolderForAdapterPosition(reader.pager.getCurrentItem());
        return holder == null || holder.pageImage.getDrawable() == null ? 0 : holder.pageImage.getDrawable().getIntrinsicWidth();
    }

    /** A swipe to the last page, then back out of the reader. */
    static void readToLastPageAndLeave(ReaderFragment reader) {
        reader.pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        reader.activity.onBackPressed();
        if (!reader.activity.isFinishing()) {
            // the controls had hidden themselves (after 2 s): back brings them back, then leaves
            assertFalse(reader.fullscreen);
            reader.activity.onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libraryComicKeepsItsPageAndReopensThereFromHistory() {
        FolderManager manager = new FolderManager();
        manager.entries.clear();
        manager.entries.add(FolderEntry.fromFileItem(FileItem.fromPath(folder.getAbsolutePath())));
        manager.save();
        new LibrarySyncTask(app, 1).run();
        ComicBook gamma = null;
        for (ComicBook comic : app.database.getAllComics()) {
            if (comic.filename.equals("Gamma v03.cb7")) {
                gamma = comic;
            }
        }
        // Library (ItemClickListener): a 7z as 7-Zip makes it (one solid block), read page by page
        Intent library = new Intent().putExtra("mode", ReaderMode.MODE_LIBRARY).putExtra("comic_data", gamma)
                .putExtra("title", "Gamma");
        ReaderFragment reader = open(library);
        assertEquals(21, shownPageWidth(reader));
        readToLastPageAndLeave(reader);
        assertTrue(reader.activity.isFinishing());
        assertEquals(3, app.database.getComicById(gamma.id).savedPage);

        // History (ActionClickListener2 case 1): the recent row of a library comic
        ComicBook recent = app.database.getRecents().get(0);
        assertEquals(gamma.id, recent.id);
        reader = open(new Intent().putExtra("mode", ReaderMode.MODE_RECENT_LIB).putExtra("comic_data", recent));
        assertEquals(2, reader.pager.getCurrentItem());
        assertEquals(23, shownPageWidth(reader));
    }

    @Test
    public void fileOutsideTheLibraryIsRememberedInHistory() {
        FileItem alpha = FileItem.fromPath(new File(folder, "Alpha v01.cbz").getAbsolutePath());
        // File manager (FileListFragment): a file row
        ReaderFragment reader = open(new Intent().putExtra("mode", ReaderMode.MODE_FILE).putExtra("file_header", alpha));
        assertEquals(21, shownPageWidth(reader));
        readToLastPageAndLeave(reader);

        ComicBook recent = app.database.getRecents().get(0);
        assertEquals("Alpha v01.cbz", recent.filename);
        assertEquals(3, recent.savedPage);
        FileItem header = FileItem.parse(recent.filepath);
        reader = open(new Intent().putExtra("mode", ReaderMode.MODE_RECENT_FILE).putExtra("file_header", header));
        assertEquals(2, reader.pager.getCurrentItem());
    }

    @Test
    public void imageFolderOpensInFolderMode() throws Exception {
        File scans = tmp.newFolder("Scans");
        for (Map.Entry<String, byte[]> page : ComicFiles.pages(3).entrySet()) {
            java.nio.file.Files.write(new File(scans, page.getKey()).toPath(), page.getValue());
        }
        // File manager, "open as comic" on a folder (FileListFragment.open_as_comic)
        ReaderFragment reader = open(new Intent().putExtra("mode", ReaderMode.MODE_FOLDER)
                .putExtra("file_header", FileItem.fromPath(scans.getAbsolutePath())).putExtra("cover", "").putExtra("title", "Scans"));
        assertEquals(3, reader.pageModel.getPageCount());
        assertEquals(21, shownPageWidth(reader));
        reader.pager.setCurrentItem(2, false);
        Screens.waitFor("the last page", () -> shownPageWidth(reader) == 23);
    }

    /** Bitmap mode (use_bitmap_mode, which a restored backup may bring): the page shows its whole bitmap. */
    @Test
    public void bitmapModeShowsThePage() {
        app.prefs.setBooleanPref("use_bitmap_mode", true);
        ReaderFragment reader = openFile(new File(folder, "Alpha v01.cbz"));
        assertEquals(21, shownPageWidth(reader));
    }
}
