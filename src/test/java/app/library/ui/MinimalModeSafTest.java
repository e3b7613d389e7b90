/*
 * Prepares a device in minimal storage mode with a documents provider registered, and a "Manga"
 * folder holding a "Vol 2" subfolder and a one-page vol1.cbz, then opens the Files page. The test
 * pins the folder in the limited local-storage panel, checks where the granted tree ends, and taps
 * the pinned entry to browse it.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import br.com.telbetix.leitor_manga.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import saf.SafUriUtils;
import testutil.ComicFiles;

/** In minimal storage mode, add a document tree as a source of the Files page and open it. */
@RunWith(RobolectricTestRunner.class)
public class MinimalModeSafTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The true argument prepares the device for minimal mode, which the "(limited)" panel and
        // the absent full-access driver then confirm.
        FilesPage.setUpDevice(true);
        // Registers the documents provider under its authority, so document-tree URIs for the
        // folder can be resolved in Robolectric.
        Robolectric.setupContentProvider(ExternalStorageDocuments.class, ExternalStorageDocuments.AUTHORITY);
        folder = new File(Environment.getExternalStorageDirectory(), "Manga");
        new File(folder, "Vol 2").mkdirs();
        ComicFiles.zip(new File(folder, "vol1.cbz"), ComicFiles.pages(1));
    }

    @Test
    public void addTreeAndBrowseIt() {
        FilesPage page = FilesPage.open();
        View panel = page.panel("Local storage (limited)");
        // the full-access driver is not offered in minimal mode
        assertFalse(FilesPage.texts(page.fragment.getView().findViewById(R.id.providers_view)).contains("Local storage"));

        page.pinFolder(panel, folder);
        assertEquals(Arrays.asList("Manga"), page.fastAccess(panel));
        // the grant covers the folder's files, not a folder whose name only begins alike
        String other = new File(folder.getParentFile(), "Manga 2/b.cbz").getPath();
        // "Manga 2" shares the "Manga" prefix, so a plain string-prefix test would count it as
        // inside the grant; these two lines require a match on whole path segments.
        assertTrue(SafUriUtils.isInPermittedTree(new File(folder, "vol1.cbz").getPath()));
        assertFalse(SafUriUtils.isInPermittedTree(other));
        // A path outside every granted tree has no document URI, so the conversion gives null
        // instead of a wrong URI.
        assertNull(SafUriUtils.toDocumentUri(other));
        ((android.view.ViewGroup) panel.findViewById(R.id.local_files_fast_access_items)).getChildAt(0).performClick();
        page.waitForList();
        // The listing holds only the folder's direct children, in this order, and the breadcrumbs
        // start at the granted root instead of the storage path above it.
        assertEquals(Arrays.asList("Vol 2", "vol1.cbz"), page.names());
        assertEquals(Arrays.asList("Manga"), page.crumbs());
    }
}
