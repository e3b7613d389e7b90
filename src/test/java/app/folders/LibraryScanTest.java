/*
 * A library folder holding the same three-page comic in four archive formats is scanned, and the
 * database and archive readers are checked. setUp writes the archives into a temporary folder and
 * saves that folder as the folder manager's only entry. Each scan runs the sync task on the test
 * thread and then indexes the database's comics by filename, so a later scan shows both additions
 * and removals. firstPage reads page bytes either by random access or by one full unpack. The last
 * test drives the UI instead: it adds a folder through the folder manager dialog and browser, then
 * hides it.
 */
package app.folders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.dialogs.FolderManagerDialog;
import app.library.ui.LibraryFragment;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mainlib.MainScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.ComicFiles;
import testutil.MainScreens;

import readertest.Screens;

/** A library folder is scanned and its comics of each format are read. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so archives from one test
     * never show up in another test's scan.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;
    private File folder;
    /**
     * Page name to bytes; the same map fills every archive, so any format's first page can be
     * compared with the original bytes.
     */
    private Map<String, byte[]> pages;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        folder = tmp.newFolder("Comics");
        // Three pages, which is why every comic is expected to report numPages 3 and a first entry
        // named page1.png.
        pages = ComicFiles.pages(3);
        ComicFiles.zip(new File(folder, "Alpha.cbz"), pages);
        ComicFiles.rar(new File(folder, "Beta.cbr"), pages);
        ComicFiles.sevenZip(new File(folder, "Gamma.cb7"), pages);
        ComicFiles.tar(new File(folder, "Delta.cbt"), pages);
        FolderManager manager = new FolderManager();
        // The entries are cleared first so this folder is the only one saved. The UI test depends
        // on this when it expects exactly two entries after adding one.
        manager.entries.clear();
        manager.entries.add(FolderEntry.fromFileItem(FileItem.fromPath(folder.getAbsolutePath())));
        // Saving is what later `new FolderManager()` instances read back, at 161 and 171 for
        // example.
        manager.save();
    }

    private Map<String, ComicBook> scan(int mode) {
        // run() is called directly rather than started, so the sync has finished before the
        // database is read.
        new LibrarySyncTask(app, mode).run();
        Map<String, ComicBook> byName = new HashMap<>();
        for (ComicBook comic : app.database.getAllComics()) {
            // Keyed by filename, so the map's size counts distinct names. The fixture names are
            // all unique, so no comic is lost to an overwrite.
            byName.put(comic.filename, comic);
        }
        return byName;
    }

    @Test
    public void scanAddsEveryFormatWithItsPagesAndReadsTheFirstPage() throws Exception {
        Map<String, ComicBook> comics = scan(1);
        // The message lists the names that were found, so a failure shows which format was missed.
        assertEquals(comics.keySet().toString(), 4, comics.size());
        for (String name : new String[] {"Alpha.cbz", "Beta.cbr", "Gamma.cb7", "Delta.cbt"}) {
            ComicBook comic = comics.get(name);
            assertEquals(name, 3, comic.numPages);
            ComicReader reader = ComicLoader.loadComicFromFile(app, new File(folder, name), true);
            assertEquals(name, "page1.png", reader.getPageName(0));
            assertArrayEquals(name, pages.get("page1.png"), firstPage(reader));
            // Each reader is closed before the next format is loaded.
            reader.close();
        }
    }

    /** A solid archive is read by one unpack, as the reader does; the others page by page. */
    private byte[] firstPage(ComicReader reader) throws Exception {
        // An archive reporting not valid is read by index with readPageData. Any other archive is
        // unpacked in full and the page is taken from the callback.
        if (!reader.getArchive().isValid()) {
            return reader.readPageData(0);
        }
        Map<String, byte[]> unpacked = new HashMap<>();
        reader.getArchive().unpack(tmp.newFolder().getAbsolutePath() + "/", new ArchiveUnpackCallback() {
            @Override public void onError(String message) {}
            @Override public void onGetFileNum(int count) {}
            @Override public void onProgress(String name, int index) {}
            @Override public void onSucceed() {}
            // Only this callback records anything: each entry's bytes, keyed by entry name. The
            // other callbacks are ignored.
            @Override public void onUnpackToByte(String name, byte[] buffer) {
                unpacked.put(name, buffer);
            }
        });
        // This returns null if the unpack never delivered that name, and assertArrayEquals then
        // fails.
        return unpacked.get(reader.getPageName(0));
    }

    /** Beside the others, a .cb7 as 7-Zip makes it by default (one solid LZMA2 block): every comic gets its cover. */
    @Test
    public void scanGivesEveryComicItsCoverASolid7zToo() throws Exception {
        // Added before the scan, so five comics are expected.
        ComicFiles.sevenZipSolid(new File(folder, "Epsilon.cb7"), pages);
        Map<String, ComicBook> comics = scan(1);
        assertEquals(5, comics.size());
        for (ComicBook comic : comics.values()) {
            // File.length() is 0 for a missing file too, so this checks that a non-empty cover
            // file exists at the stored path.
            assertTrue(comic.filename, new File(comic.cover).length() > 0);
        }
    }

    @Test
    public void deletedFilesLeaveTheLibraryAndBrokenArchivesAreSkipped() throws Exception {
        // The first scan fills the library, so the second scan has to remove a comic that is
        // already stored.
        scan(1);
        // assertTrue makes sure the file really is gone before rescanning.
        assertTrue(new File(folder, "Beta.cbr").delete());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Broken.cbz"))) {
            // Seven bytes that form no readable archive.
            out.write(new byte[] {0x50, 0x4b, 0x03, 0x04, 1, 2, 3});
        }
        Map<String, ComicBook> comics = scan(1);
        assertNull(comics.get("Beta.cbr"));
        assertNull(comics.get("Broken.cbz"));
        // Alpha, Gamma and Delta remain.
        assertEquals(3, comics.size());
    }

    /** From the empty Library page: a folder picked in the folder manager is added and the bar says so. */
    @Test
    public void addedFolderIsConfirmedByItsName() throws Exception {
        // Manga is created under the storage root returned by finishedTour, where the browser is
        // expected to find it.
        new File(MainScreens.finishedTour("sdcard"), "Manga").mkdirs();
        FlexMainActivity main = MainScreen.launch("1");
        // Index 1 of the fragment list is assumed to be the Library page; the cast fails if it is
        // not.
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().getFragments().get(1);
        library.getView().findViewById(R.id.add_folders_button).performClick();
        MainScreen.idle();
        // The dialog is found by type among the activity's fragments, since no tag is used.
        FolderManagerDialog folders = (FolderManagerDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FolderManagerDialog).findFirst().get();
        folders.rootView.findViewById(R.id.add_button).performClick();
        View browser = folders.folderBrowser.getView();
        ((ViewGroup) browser.findViewById(R.id.files_default_path)).getChildAt(0).performClick();
        // Rows are clicked only after the loading indicator hides, because the list fills in
        // asynchronously.
        MainScreens.waitFor(() -> browser.findViewById(R.id.loading_files).getVisibility() != View.VISIBLE);
        Screens.clickRow((RecyclerView) browser.findViewById(R.id.recyclerFileList), 0);
        MainScreens.waitFor(() -> browser.findViewById(R.id.loading_files).getVisibility() != View.VISIBLE);
        // Adds the folder the browser is currently showing, which is Manga after the click on row
        // 0, as 171 confirms.
        browser.findViewById(R.id.add_current_btn).performClick();
        MainScreen.idle();
        // Two entries: the Comics folder from setUp plus Manga.
        assertEquals(2, new FolderManager().entries.size());
        // the dialog's bar names the added folder and offers to close; no stand-in text shows
        List<String> shown = texts(folders.rootView);
        assertTrue(shown.toString(), shown.contains("Folder \"Manga\" added to the library") && shown.contains("OK"));
        assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.startsWith("Snackbar")));

        // its eye hides it: the icon turns to the hidden one, and the entry is saved hidden
        ListView list = folders.rootView.findViewById(R.id.saved_folder_list);
        // The adapter builds a fresh view for entry 1 (Manga), and its listeners are what the
        // click exercises.
        ImageView eye = list.getAdapter().getView(1, null, list).findViewById(R.id.folder_visibility);
        eye.performClick();
        // A new FolderManager reloads the saved entries, which proves the hidden flag was
        // persisted and not just shown.
        assertTrue(new FolderManager().entries.get(1).path.endsWith("Manga"));
        assertFalse(new FolderManager().entries.get(1).visible);
        // The shadow reports the resource the eye's drawable was created from.
        assertEquals(R.drawable.ic_visibility_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    /**
     * Collects the text of every TextView under root, so assertions can look for whole strings
     * anywhere in the dialog.
     */
    private static List<String> texts(View root) {
        List<String> shown = new ArrayList<>();
        for (TextView text : Screens.all(root, TextView.class)) {
            shown.add(text.getText().toString());
        }
        return shown;
    }
}
