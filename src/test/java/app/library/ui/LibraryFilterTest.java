/*
 * Seeds three comics, marking Alpha as a favourite and Beta as read to the end, then drives the
 * main library's filters one after another: read status, text search, favourites only, the
 * view-mode button and reverse sorting. Results are read from LibraryAdapter3's comics list and
 * from stored preferences. Each filter is undone before the next, so every later step starts from
 * all three comics; the final reverse-sort check depends on that.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;

import app.dialogs.LibraryDisplayFragment;
import app.model.ComicBook;
import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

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

import testutil.Apps;

/** Search, read-status filter, favourites only, list/grid view and the display options sheet. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        LibraryFolder.scanned(app, tmp.newFolder("Comics"), "Alpha 01.cbz", "Beta 01.cbz", "Gamma 01.cbz");
        // Earlier use: Alpha is a favourite, Beta was read to the end.
        for (ComicBook comic : app.database.getAllComics()) {
            if (comic.filename.startsWith("Alpha")) {
                comic.favorite = true;
                app.database.updateFavorite(comic);
            } else if (comic.filename.startsWith("Beta")) {
                app.database.updateReadProgress(comic.id, 100, comic.addDate, 3, 3);
            }
        }
        app.reloadItems();
    }

    /**
     * Casts the adapter to LibraryAdapter3, so in any other view mode this throws
     * ClassCastException; file names are returned in adapter order.
     */
    private static List<String> shown(LibraryFragment library) {
        List<String> names = new ArrayList<>();
        for (ComicBook comic : ((LibraryAdapter3) library.adapter).comics) {
            names.add(comic.filename);
        }
        return names;
    }

    @Test
    public void searchStatusFavouritesViewModeAndDisplayOptions() {
        FlexMainActivity main = MainScreen.launch("1");
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().getFragments().get(1);
        View root = library.getView();
        assertEquals(3, library.adapter.getItemCount());

        // Read status (position 0 is the header): "finished" leaves Beta; "all" shows all again.
        Spinner status = root.findViewById(R.id.filter_view).findViewById(R.id.status_spinner);
        // The spinner's selection is dispatched during layout, so the root is laid out before
        // idling; the preference stores the raw position, 5.
        status.setSelection(5);
        MainScreen.layout(root);
        MainScreen.idle();
        assertEquals(List.of("Beta 01.cbz"), shown(library));
        assertEquals(5, app.prefs.getLibReadingFilter());
        // Only the count is checked, since the order of all three is asserted at the end.
        status.setSelection(1);
        MainScreen.layout(root);
        MainScreen.idle();
        assertEquals(3, shown(library).size());

        // The filter button swaps the status spinner for the search field.
        root.findViewById(R.id.filter_button).performClick();
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.VISIBLE, library.filterTextView.getVisibility());
        // "gam" matches "Gamma 01.cbz" despite the capital G, so the search ignores case.
        library.filterTextView.setText("gam");
        MainScreen.idle();
        assertEquals(List.of("Gamma 01.cbz"), shown(library));
        // An empty search text brings back all three comics.
        library.filterTextView.setText("");
        MainScreen.idle();

        // Favourites only, then off again.
        root.findViewById(R.id.menu_favorite).performClick();
        MainScreen.idle();
        assertEquals(List.of("Alpha 01.cbz"), shown(library));
        // The second click turns the favourites filter off again; the reverse-sort step relies on
        // all three being shown.
        root.findViewById(R.id.menu_favorite).performClick();
        MainScreen.idle();

        // The view button cycles grid -> expanded grid -> list (one column).
        View viewMode = root.findViewById(R.id.filter_view).findViewById(R.id.list_mode);
        viewMode.performClick();
        MainScreen.idle();
        // The button cycles the stored mode, here to 0 and then to 2 on the next click; in mode 2
        // the grid has a single span, which is the one-column list.
        assertEquals(0, app.prefs.getIntPref("library_list_mode", -1));
        viewMode.performClick();
        MainScreen.idle();
        assertEquals(2, app.prefs.getIntPref("library_list_mode", -1));
        assertEquals(1, ((GridLayoutManager) library.comicList.getLayoutManager()).getSpanCount());

        // The drawer's display options: reverse sorting turns the list around.
        main.findViewById(R.id.library_options).performClick();
        MainScreen.idle();
        // The options sheet lives in the library fragment's child FragmentManager, not in the
        // activity's.
        LibraryDisplayFragment sheet = (LibraryDisplayFragment) library.getChildFragmentManager().findFragmentByTag("LibraryOptions");
        // The checkbox is found inside the sheet's view pager.
        CheckBox reverse = sheet.getView().findViewById(R.id.view_pager).findViewById(R.id.reverse_sorting);
        assertFalse(reverse.isChecked());
        reverse.performClick();
        MainScreen.idle();
        assertTrue(app.prefs.getBooleanPref("lib_reverse_sorting", false));
        // Reversed, the three comics come in the opposite order, with Gamma first and Alpha last.
        assertEquals(List.of("Gamma 01.cbz", "Beta 01.cbz", "Alpha 01.cbz"), shown(library));
    }
}
