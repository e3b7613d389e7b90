/*
 * Pins one folder to the fast access of the Files home and then unpins it, checking both the rows
 * the panel shows and the entries stored in the app's database. FilesPage prepares the device and
 * opens the page, and its pinFolder and unpin helpers stand in for the system folder picker and
 * the removal dialog.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pin a folder to the fast access of the Files home, then unpin it. */
@RunWith(RobolectricTestRunner.class)
public class FastAccessTest {
    /**
     * The folder that gets pinned. It sits under Robolectric's external storage directory, so
     * pinFolder can turn its path into a tree on the primary volume.
     */
    private File folder;

    @Before
    public void setUp() {
        // false picks full storage mode, not minimal mode.
        FilesPage.setUpDevice(false);
        folder = new File(Environment.getExternalStorageDirectory(), "Comics/Series A");
        folder.mkdirs();
    }

    @Test
    public void pinAndUnpinFolder() {
        FilesPage page = FilesPage.open();
        View panel = page.panel("Local storage (limited)");
        assertEquals(Collections.emptyList(), page.fastAccess(panel));

        page.pinFolder(panel, folder);
        assertEquals(Arrays.asList("Series A"), page.fastAccess(panel));
        // The stored entry keeps the folder's plain file path in host, not the tree URI the picker
        // result carried.
        assertEquals(folder.getPath(), KuroReaderApp.getInstance().database.getFastAccess(null).get(0).host);

        page.unpin(panel, "Series A");
        assertEquals(Collections.emptyList(), page.fastAccess(panel));
        // Unpinning clears the database entry as well as the row on the panel.
        assertTrue(KuroReaderApp.getInstance().database.getFastAccess(null).isEmpty());
    }
}
