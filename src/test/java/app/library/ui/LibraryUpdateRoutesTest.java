/*
 * Drives the Library page of a newly launched main screen through its three update routes and
 * checks that each one opens the dialog tagged "lib_update_dialog". Setup creates a folder with
 * three CBZ names before the main screen starts, so the library begins empty. The swipe listener
 * and the drawer button each open the dialog, and closeUpdateDialog dismisses it. The
 * update_button route then runs the scan to the end. The final checks tie the database count, the
 * adapter type and count, and the list's visibility to the same three comics.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.folders.SyncSetupDialog;
import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.lang.reflect.Field;

import mainlib.LibraryFolder;
import mainlib.MainScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.MainScreens;

/**
 * The library update's routes from the Library page: update_button, swipe-to-refresh and the drawer's refresh
 * button open SyncSetupDialog, whose scan puts the folder's comics into the library shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateRoutesTest {
    /**
     * Each test gets its own folder, deleted afterwards, so the three comics never reach another
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        // Three file names, so a complete scan must give exactly three library rows, as the end of
        // the test asserts.
        LibraryFolder.create(tmp.newFolder("Comics"), "Alpha 01.cbz", "Beta 01.cbz", "Gamma 01.cbz");
    }

    @Test
    public void updateRoutesOpenTheScanThatFillsTheLibrary() throws Exception {
        FlexMainActivity main = MainScreen.launch("1");
        // Index 1 of the fragment list is taken to be the Library page; if the page order changes,
        // the cast throws ClassCastException.
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().getFragments().get(1);
        // The list is empty before any route runs, so the later count of 3 can only come from the
        // scan.
        assertEquals(0, library.adapter.getItemCount());

        // A pull on the list ends in the listener the page gave its SwipeRefreshLayout.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reflection reads SwipeRefreshLayout's private mListener, so the page's own listener runs
        // exactly as it would after a finished pull gesture.
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(library.swipeRefresh)).onRefresh();
        closeUpdateDialog(main);
        main.findViewById(R.id.btn_refresh_library).performClick();
        closeUpdateDialog(main);

        library.getView().findViewById(R.id.update_button).performClick();
        MainScreen.idle();
        SyncSetupDialog dialog = (SyncSetupDialog) main.getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        dialog.getView().findViewById(R.id.execute_sync).performClick();
        // Waits for both conditions together: checking only that the dialog is gone could pass
        // before the adapter has refreshed.
        MainScreens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("lib_update_dialog") == null
                && library.adapter.getItemCount() == 3);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("lib_update_dialog"));
        assertEquals(3, app.database.getAllComics().size());
        assertTrue(library.adapter instanceof LibraryAdapter3);
        assertEquals(3, library.adapter.getItemCount());
        assertEquals(View.VISIBLE, library.comicList.getVisibility());
    }

    /**
     * Idles first so the dialog's fragment transaction is committed, and asserts the dialog
     * exists, which proves the route opened it. It then dismisses the dialog and idles again so
     * the next route starts with no fragment under that tag; otherwise the next lookup could find
     * the old dialog.
     */
    private static void closeUpdateDialog(FlexMainActivity main) {
        MainScreen.idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        assertNotNull(dialog);
        ((SyncSetupDialog) dialog).dismiss();
        MainScreen.idle();
    }
}
