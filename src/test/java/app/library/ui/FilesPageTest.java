package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;

import br.com.telbetix.leitor_manga.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.ComicFiles;

/** Jobs 32-35 of the Files page, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FilesPageTest {
    private File comics;

    @Before
    public void setUp() throws Exception {
        FilesPage.setUpDevice(false);
        File root = Environment.getExternalStorageDirectory();
        comics = new File(root, "Comics");
        new File(comics, "Series A").mkdirs();
        ComicFiles.zip(new File(comics, "a.cbz"), ComicFiles.pages(3));
        ComicFiles.zip(new File(comics, "b.cbz"), ComicFiles.pages(1));
        ComicFiles.zip(new File(comics, "Series A/one.cbz"), ComicFiles.pages(3));
        Files.write(new File(comics, ".hidden.cbz").toPath(), new byte[10]);
    }

    /**
     * Job 32: Comics from the side menu, into a subfolder and back by the breadcrumb; then sort by
     * size, hide hidden files and the grid mode from the view options.
     */
    @Test
    public void browseComicsFolder() {
        FilesPage page = FilesPage.open();
        page.tapDrawer(R.id.library_comics);
        assertEquals(Arrays.asList("Series A", ".hidden.cbz", "a.cbz", "b.cbz"), page.names());
        page.tap("Series A");
        assertEquals(Arrays.asList("one.cbz"), page.names());
        assertEquals(Arrays.asList("Internal storage", "Comics", "Series A"), page.crumbs());
        page.tapCrumb("Comics");
        assertEquals(4, page.names().size());

        View options = page.viewOptions();
        options.findViewById(R.id.sort_mode_size).performClick();
        page.waitForList();
        assertEquals(Arrays.asList("Series A", ".hidden.cbz", "b.cbz", "a.cbz"), page.names());
        ((CheckBox) options.findViewById(R.id.show_hidden)).setChecked(false);
        options.findViewById(R.id.list_mode_grid).performClick();
        page.waitForList();
        assertEquals(Arrays.asList("Series A", "b.cbz", "a.cbz"), page.names());
        assertTrue(page.fragment.fileList.getLayoutManager() instanceof GridLayoutManager);
    }
}
