/*
 * Clicks each library entry in the main screen's drawer and checks the library fragment's mode,
 * the stored "lib_mode" preference, the item count and the labels shown. For the author and
 * folder-tree views, it also checks that tapping the first row opens the expanded fragment and
 * that back returns. setUp scans three comics whose file names carry the author, series, volume
 * and year, with one of them in a subfolder.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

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

/** The drawer's library views (all, author, year, series, folder tree, collection). */
@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        // Two authors, two years and one comic in Sub give the groups that the test expects in
        // each view.
        LibraryFolder.scanned(app, tmp.newFolder("Comics"), "[Ana] Alpha v01 (2001).cbz", "[Ana] Alpha v02 (2001).cbz",
                "Sub/[Bruno] Beta v01 (2005).cbz");
    }

    /** The texts the list shows, item by item. */
    static String texts(View v) {
        // A TextView counts even when it is hidden; only ViewGroups that are not VISIBLE are
        // skipped along with their children.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void drawerEntriesSwitchTheLibraryView() {
        FlexMainActivity main = MainScreen.launch("1");
        // Index 1 of the fragment list is the library fragment, so this depends on the order in
        // which MainScreen.launch adds fragments.
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(library.adapter instanceof LibraryAdapter3);
        // The all-comics view starts with one item per scanned comic.
        assertEquals(3, library.adapter.getItemCount());

        // Each entry shows its groups: authors, years, series, the folder tree, collections, all.
        int[] entries = {R.id.menu_author, R.id.menu_year, R.id.menu_series, R.id.menu_folder, R.id.menu_collection, R.id.menu_all_comics};
        String[][] shown = {{"Ana", "Bruno"}, {"2001", "2005"}, {"Alpha"}, {"Comics"}, {}, {"Alpha Vol. 01", "Alpha Vol. 02", "Beta Vol. 01"}};
        int[] counts = {2, 2, 2, 1, 0, 3};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Entry i maps to mode i+2, except the last entry, which maps to 1: author 2, year 3,
            // series 4, folder 5, collection 6, all 1. The preference stores mode-1, so the author
            // view stores 1.
            int mode = i == entries.length - 1 ? 1 : i + 2;
            // The mode is set before the view's loading thread hands its adapter over.
            int count = counts[i];
            // All three conditions are awaited together, because counting items alone could match
            // the previous view's adapter before the new one arrives.
            MainScreens.waitFor(() -> library.comicList.getAdapter() != null && library.libraryMode == mode
                    && library.comicList.getAdapter().getItemCount() == count);
            MainScreen.layout(library.comicList);
            assertEquals(mode - 1, app.prefs.getIntPref("lib_mode", -1));
            assertEquals(counts[i], library.comicList.getAdapter().getItemCount());
            // Each text is closed by "|"; the leading one lets the first text of the list match too.
            String texts = "|" + texts(library.comicList);
            for (String label : shown[i]) {
                // Wrapping the label in bars matches whole texts only; "|Alpha|" does not match
                // "|Alpha Vol. 01|".
                assertTrue(label + " in " + texts, texts.contains("|" + label + "|"));
            }
            if (mode == 6) {
                assertEquals(View.VISIBLE, library.rootView.findViewById(R.id.no_collections).getVisibility());
            }
            // An author opens its comics; a folder of the tree opens its contents.
            String expanded = mode == 2 ? "ComicCategoryExpandedFragment" : mode == 5 ? "ComicListFolderTreeExpandFragment" : null;
            if (expanded != null) {
                library.comicList.getChildAt(0).performClick();
                MainScreen.idle();
                Fragment opened = main.getSupportFragmentManager().findFragmentByTag(expanded);
                assertTrue(expanded, opened != null && opened.isAdded());
                if (opened instanceof LibraryFragment2) { // Back once the folder's contents show
                    // The folder's contents load asynchronously; the test waits until its adapter
                    // has items before going back.
                    MainScreens.waitFor(() -> ((LibraryFragment2) opened).comicAdapter.getItemCount() > 0);
                }
                main.onBackPressed();
                MainScreen.idle();
            }
        }
    }
}
