/*
 * Drives a library of three comics through the details page's remove dialog twice. The first pass
 * leaves the disk box unchecked, so Beta is only excluded. The second pass checks it, so Gamma's
 * file is also deleted. A final scan confirms that the exclusion survives: Beta's file still
 * exists, yet one comic remains.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import app.folders.LibrarySyncTask;
import app.library.ui.ComicInfoFragment;
import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.R;

import java.io.File;

import libitems.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remove a comic from the library (it stays hidden from later scans) or delete it from disk. */
@RunWith(RobolectricTestRunner.class)
public class LibItemsDeleteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void removeHidesTheComicAndDeleteRemovesTheFile() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        // Exclusions are stored as the comic's folder path plus the file name, so the expected
        // entry is built the same way.
        String betaPath = screen.comic("Beta.cbz").filepath + "/Beta.cbz";

        delete(screen, "Beta.cbz", false);
        assertNull(screen.comic("Beta.cbz"));
        assertTrue(new File(screen.folder, "Beta.cbz").exists());
        assertTrue(screen.app.database.getExcludedComics().toString(),
                screen.app.database.getExcludedComics().contains(betaPath));
        assertNull("the details page closed", screen.fragment(ComicInfoFragment.class));
        // Checks the page's adapter list directly: of the three comics at the start, only Beta is
        // gone.
        assertEquals(2, ((LibraryAdapter3) screen.library().adapter).comics.size());

        delete(screen, "Gamma.cbz", true);
        assertNull(screen.comic("Gamma.cbz"));
        assertFalse(new File(screen.folder, "Gamma.cbz").exists());

        // The scan runs on the test thread. Beta is kept out only by its exclusion, and Gamma is
        // gone because its file is, leaving one comic.
        new LibrarySyncTask(screen.app, 1).run();
        assertNull("a removed comic stays out of the library", screen.comic("Beta.cbz"));
        assertEquals(1, screen.app.database.getAllComics().size());
    }

    /** Details page, "remove", the dialog's options, accept; waits for the delete thread. */
    private static void delete(LibraryScreen screen, String name, boolean fromDisk) throws Exception {
        ComicInfoFragment info = screen.openInfo(name);
        info.rootView.findViewById(R.id.btn_remove).performClick();
        // Lets the click's fragment transaction commit so the dialog can be found by its tag.
        LibraryScreen.idle();
        DeleteComicsDialog dialog = (DeleteComicsDialog) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("batch_delete");
        ((CheckBox) dialog.rootView.findViewById(R.id.delete_real_file)).setChecked(fromDisk);
        dialog.rootView.findViewById(R.id.btn_accept).performClick();
        // Deletion finishes asynchronously. Waiting until both the dialog and the details page are
        // gone keeps the caller's assertions from racing it.
        LibraryScreen.await(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("batch_delete") == null
                && screen.fragment(ComicInfoFragment.class) == null);
    }
}
