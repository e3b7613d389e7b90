/*
 * The Files page is driven through the FilesPage helper: side menu, breadcrumbs, view options, and
 * long-press menus. setUp puts a Comics folder in external storage holding a subfolder with a
 * nested comic, a three-page a.cbz, a one-page b.cbz, and a ten-byte dot file. Each test opens the
 * page, goes to Comics through the drawer, and checks the listed names, the intent the viewer is
 * started with, or the files on disk.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.textfield.TextInputLayout;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.folders.FolderManager;
import app.reader.ReaderMode;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.ComicFiles;
import testutil.MainScreens;

/** The Files page, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FilesPageTest {
    private File comics;

    @Before
    public void setUp() throws Exception {
        // The device is prepared before any fixture file is written under external storage.
        FilesPage.setUpDevice(false);
        File root = Environment.getExternalStorageDirectory();
        comics = new File(root, "Comics");
        new File(comics, "Series A").mkdirs();
        // a.cbz gets three pages and b.cbz one, so b is the smaller file and comes first in the
        // size sort at 261.
        ComicFiles.zip(new File(comics, "a.cbz"), ComicFiles.pages(3));
        ComicFiles.zip(new File(comics, "b.cbz"), ComicFiles.pages(1));
        ComicFiles.zip(new File(comics, "Series A/one.cbz"), ComicFiles.pages(3));
        // Its content is never read here. It matters only as a dot-named file and as the smallest
        // file in the folder.
        Files.write(new File(comics, ".hidden.cbz").toPath(), new byte[10]);
    }

    /**
     * Comics from the side menu, into a subfolder and back by the breadcrumb; then sort by
     * size, hide hidden files and the grid mode from the view options.
     */
    @Test
    public void browseComicsFolder() {
        FilesPage page = FilesPage.open();
        page.tapDrawer(R.id.library_comics);
        // The default listing puts the folder first, then files by name, with the dot file ahead
        // of the letters.
        assertEquals(Arrays.asList("Series A", ".hidden.cbz", "a.cbz", "b.cbz"), page.names());
        page.tap("Series A");
        assertEquals(Arrays.asList("one.cbz"), page.names());
        // The crumbs run from the storage root through each folder that was opened.
        assertEquals(Arrays.asList("Internal storage", "Comics", "Series A"), page.crumbs());
        page.tapCrumb("Comics");
        // Returning by the crumb lists the same four entries again.
        assertEquals(4, page.names().size());

        View options = page.viewOptions();
        options.findViewById(R.id.sort_mode_size).performClick();
        page.waitForList();
        // Folders still come first, and files follow by size: the ten-byte file, then b.cbz (one
        // page), then a.cbz (three pages).
        assertEquals(Arrays.asList("Series A", ".hidden.cbz", "b.cbz", "a.cbz"), page.names());
        ((CheckBox) options.findViewById(R.id.show_hidden)).setChecked(false);
        options.findViewById(R.id.list_mode_grid).performClick();
        page.waitForList();
        assertEquals(Arrays.asList("Series A", "b.cbz", "a.cbz"), page.names());
        // Grid mode replaces the list's layout manager.
        assertTrue(page.fragment.fileList.getLayoutManager() instanceof GridLayoutManager);
    }

    /**
     * A tap opens a comic in the reader; a folder's options add it to the library and open
     * it as a comic; a file's options show its information.
     */
    @Test
    public void openAddToLibraryAndInfo() {
        FilesPage page = FilesPage.open();
        page.tapDrawer(R.id.library_comics);
        page.tap("b.cbz");
        // getNextStartedActivity hands over the last started intent and removes it, so each later
        // call sees only newer starts.
        Intent read = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(ReaderMode.MODE_FILE, read.getSerializableExtra("mode"));
        assertEquals(new File(comics, "b.cbz").getPath(), ((FileItem) read.getParcelableExtra("file_header")).path);

        page.longPress("Series A").findViewById(R.id.add_library).performClick();
        // The entry is read at index 0, so the added folder is expected to be the first saved
        // entry.
        assertEquals(new File(comics, "Series A").getPath(), FolderManager.getEntries().get(0).path);
        // The popup closes after each action, so the folder is long-pressed again.
        page.longPress("Series A").findViewById(R.id.open_as_comic).performClick();
        Intent folder = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ReaderMode.MODE_FOLDER, folder.getSerializableExtra("mode"));
        assertEquals("Series A", folder.getStringExtra("title"));

        page.longPress("a.cbz").findViewById(R.id.popup_information).performClick();
        FilesPage.idle();
        FileInfoFragment.InfoBottomSheet sheet = (FileInfoFragment.InfoBottomSheet)
                page.fragment.getChildFragmentManager().findFragmentByTag("dialog_pro");
        // Details load asynchronously, so texts are read only after the loading view is gone.
        MainScreens.waitFor(() -> sheet.getView().findViewById(R.id.loading_display).getVisibility() == View.GONE);
        List<String> shown = FilesPage.texts(sheet.getView());
        // "3" is a.cbz's page count.
        assertTrue(shown.toString(), shown.contains("a.cbz") && shown.contains("3"));
    }

    /** An image tapped in a folder sorted by size opens the folder's pages at that image. */
    @Test
    public void anImageOpensItsFolderAtThatImage() throws Exception {
        File pictures = new File(comics, "Pictures");
        pictures.mkdirs();
        // Three images of different dimensions give different file sizes. 312 checks that the size
        // sort lists them smallest first: 2, 3, then 1.
        Files.write(new File(pictures, "1.png").toPath(), ComicFiles.page(400, 600, Color.RED));
        Files.write(new File(pictures, "2.png").toPath(), ComicFiles.page(100, 150, Color.GREEN));
        Files.write(new File(pictures, "3.png").toPath(), ComicFiles.page(200, 300, Color.BLUE));
        FilesPage page = FilesPage.open();
        page.tapDrawer(R.id.library_comics);
        page.tap("Pictures");
        page.viewOptions().findViewById(R.id.sort_mode_size).performClick();
        page.waitForList();
        assertEquals(Arrays.asList("2.png", "3.png", "1.png"), page.names());
        // 1.png is the last row in size order.
        page.tap("1.png");
        FileItem image = shadowOf(page.activity).getNextStartedActivity().getParcelableExtra("file_header");
        // The started intent carries only the image's FileItem; the loader builds the comic from
        // it.
        ComicReader comic = ComicLoader.loadComic(page.activity, image, false);
        // scanPages lists the pages and sets currentPage, which must then point at the tapped
        // image.
        comic.scanPages(null);
        assertEquals("1.png", new File(comic.pages.get(comic.currentPage).name).getName());
    }

    /** Rename a file, then delete it, from its options; rename a folder. */
    @Test
    public void renameAndDeleteFile() {
        FilesPage page = FilesPage.open();
        page.tapDrawer(R.id.library_comics);
        page.longPress("b.cbz").findViewById(R.id.popup_rename).performClick();
        FilesPage.idle();
        // The rename dialog is found by its tag once idle() has shown it.
        View dialog = page.dialog("batch_rename");
        ((TextInputLayout) dialog.findViewById(R.id.file_rename_edit)).getEditText().setText("c.cbz");
        dialog.findViewById(R.id.btn_accept_dialog).performClick();
        // The list refreshes asynchronously, so the test waits for the new name before checking
        // the disk.
        MainScreens.waitFor(() -> page.names().contains("c.cbz"));
        assertTrue(new File(comics, "c.cbz").exists());
        assertFalse(new File(comics, "b.cbz").exists());

        page.longPress("c.cbz").findViewById(R.id.popup_delete).performClick();
        FilesPage.idle();
        page.dialog("batch_delete").findViewById(R.id.btn_accept_dialog).performClick();
        // Three entries remain: Series A, .hidden.cbz and a.cbz.
        MainScreens.waitFor(() -> page.fragment.entries.size() == 3);
        assertEquals(Arrays.asList("Series A", ".hidden.cbz", "a.cbz"), page.names());
        assertFalse(new File(comics, "c.cbz").exists());

        // a folder with the name of the folder that holds it is renamed in place
        new File(comics, "Series A/Series A").mkdirs();
        page.tap("Series A");
        page.waitForList();
        // The list now shows Series A's contents, so this long press targets the inner folder.
        page.longPress("Series A").findViewById(R.id.popup_rename).performClick();
        FilesPage.idle();
        dialog = page.dialog("batch_rename");
        ((TextInputLayout) dialog.findViewById(R.id.file_rename_edit)).getEditText().setText("Series B");
        dialog.findViewById(R.id.btn_accept_dialog).performClick();
        MainScreens.waitFor(() -> page.names().contains("Series B"));
        // The outer folder keeps its name, and the inner one is renamed within it.
        assertTrue(new File(comics, "Series A/Series B").isDirectory());
    }
}
