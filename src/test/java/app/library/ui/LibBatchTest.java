/*
 * Robolectric tests of multi-select on the Library page and its batch actions, driven through
 * LibraryScreen. Each test opens the library on a fresh temporary Comics folder holding Alpha.cbz,
 * Beta.cbz and Gamma.cbz. A selection always starts the same way: long-press a row, tap "multi
 * selection" in its popup, then tap rows, which the bar counts as chosen over total. Each action
 * opens a dialog found by tag, and the test accepts it. It then waits with await for the database
 * to change and, where checked, for action mode to end, because the work finishes after the click.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.BatchCollectionDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.SetStatusDialog;
import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.R;

import java.util.Arrays;

import libitems.LibraryScreen;

import testutil.MainScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Multi-select on the Library page and its batch actions. */
@RunWith(RobolectricTestRunner.class)
public class LibBatchTest {
    /**
     * Gives each test its own empty library folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void selectedComicsAreMarkedFavouriteFinishedAndCollected() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        LibraryFragment library = screen.library();
        // Long press, "multi selection" in the popup, tap two comics, the favourite action, accept.
        View popup = screen.longPress(screen.row(library.comicList, "Alpha.cbz"));
        popup.findViewById(R.id.multi_selection_button).performClick();
        LibraryScreen.idle();
        assertTrue(library.actionModeActive);
        // Entering selection from Alpha's popup leaves Alpha unselected. These two taps therefore
        // select two of the three comics, shown as "2/3".
        screen.row(library.comicList, "Alpha.cbz").performClick();
        screen.row(library.comicList, "Gamma.cbz").performClick();
        LibraryScreen.idle();
        View root = library.rootView;
        assertEquals("2/3", ((TextView) root.findViewById(R.id.selectionText)).getText().toString());
        assertTrue(root.findViewById(R.id.menu_favorite_action_mode).isEnabled());
        root.findViewById(R.id.menu_favorite_action_mode).performClick();
        LibraryScreen.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        // The favourites are written after the dialog closes, so the test waits for them.
        LibraryScreen.await(() -> screen.comic("Alpha.cbz").favorite && screen.comic("Gamma.cbz").favorite);
        assertFalse(screen.comic("Beta.cbz").favorite);
        LibraryScreen.await(() -> !library.actionModeActive);
        // The favourites filter keeps the two marked comics. The row lookups below expect both to
        // be shown, and the second tap turns the filter off again.
        root.findViewById(R.id.menu_favorite).performClick(); // favourites only
        screen.layout();
        assertEquals(2, ((LibraryAdapter3) library.adapter).comics.size());
        screen.row(library.comicList, "Alpha.cbz");
        screen.row(library.comicList, "Gamma.cbz");
        root.findViewById(R.id.menu_favorite).performClick();
        screen.layout();

        // Select all, then mark everything finished.
        screen.longPress(screen.row(library.comicList, "Beta.cbz")).findViewById(R.id.multi_selection_button).performClick();
        // Select all takes every comic, so the bar reads "3/3".
        root.findViewById(R.id.menu_sel_all_action_mode).performClick();
        assertEquals("3/3", ((TextView) root.findViewById(R.id.selectionText)).getText().toString());
        root.findViewById(R.id.menu_status_action_mode).performClick();
        LibraryScreen.idle();
        SetStatusDialog status = (SetStatusDialog) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("batch_set_status");
        status.statusOptions.check(R.id.set_status_finished);
        status.rootView.findViewById(R.id.save_button).performClick();
        // The dialog is removed only after it saves, so its absence marks the end of the batch.
        LibraryScreen.await(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("batch_set_status") == null);
        for (String name : LibraryScreen.NAMES) {
            // A finished comic has its maxPage set to its numPages.
            assertEquals(name, screen.comic(name).numPages, screen.comic(name).maxPage);
        }
        assertFalse(library.actionModeActive);

        // Select Beta, "add to collection", tick the collection, accept.
        ContentValues space = new ContentValues();
        // A single collection is inserted straight into the database, so it is the first entry of
        // getCollections and the first row of the dialog.
        space.put("name", "Space");
        screen.app.database.comicWriter.insert("collection", null, space);
        screen.longPress(screen.row(library.comicList, "Beta.cbz")).findViewById(R.id.multi_selection_button).performClick();
        screen.row(library.comicList, "Beta.cbz").performClick();
        LibraryScreen.idle();
        root.findViewById(R.id.menu_collection_action_mode).performClick();
        LibraryScreen.idle();
        BatchCollectionDialog add = (BatchCollectionDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("batch_collection");
        View window = add.getDialog().getWindow().getDecorView();
        // Lays out the dialog window at 1080 by 1920 px so the collection list binds its row
        // before child 0 is tapped.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        ((RecyclerView) add.rootView.findViewById(R.id.collection_list)).getChildAt(0).performClick();
        add.acceptButton.performClick();
        LibraryScreen.await(() -> !library.actionModeActive);
        int id = screen.app.database.getCollections().get(0).id;
        // Only Beta gets linked to the collection, and Alpha stays in none.
        assertEquals(Arrays.asList(id), screen.app.database.getCollectionIdsForComic(screen.comic("Beta.cbz").id));
        assertTrue(screen.app.database.getCollectionIdsForComic(screen.comic("Alpha.cbz").id).isEmpty());

        // The collection's page: select Beta there, "remove from the collection", accept.
        screen.activity.findViewById(R.id.menu_collection).performClick();
        LibraryScreen.idle();
        screen.layout();
        // Child 0 is the Space collection. Tapping it opens its shelf, which is then laid out.
        library.comicList.getChildAt(0).performClick();
        LibraryScreen.idle();
        screen.layout();
        ComicCategoryFragment shelf = screen.fragment(ComicCategoryFragment.class);
        // The shelf's row popup uses popup_multi_select, not the library's multi_selection_button.
        screen.popup(screen.row(shelf.comicList, "Beta.cbz")).findViewById(R.id.popup_multi_select).performClick();
        LibraryScreen.idle();
        screen.row(shelf.comicList, "Beta.cbz").performClick();
        LibraryScreen.idle();
        shelf.rootView.findViewById(R.id.menu_collection_action_mode).performClick();
        LibraryScreen.idle();
        BatchCollectionDialog out = (BatchCollectionDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("batch_collection");
        // On the shelf the same "batch_collection" dialog removes the selected comic from the
        // collection when accepted.
        out.acceptButton.performClick();
        LibraryScreen.await(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("batch_collection") == null);
        assertTrue(screen.app.database.getCollectionIdsForComic(screen.comic("Beta.cbz").id).isEmpty());
        // The shelf empties, and its action mode ends.
        LibraryScreen.await(() -> shelf.adapter.comics.isEmpty() && !shelf.actionMode);
    }

    /** A batch dialog (BaseDialogFragment) holds its content in its frame, sized to the screen, with no error toast. */
    @Test
    public void batchDialogIsSizedToTheScreen() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        LibraryFragment library = screen.library();
        screen.longPress(screen.row(library.comicList, "Alpha.cbz")).findViewById(R.id.multi_selection_button).performClick();
        LibraryScreen.idle();
        screen.row(library.comicList, "Alpha.cbz").performClick();
        LibraryScreen.idle();
        library.rootView.findViewById(R.id.menu_delete_action_mode).performClick();
        LibraryScreen.idle();
        DeleteComicsDialog delete = (DeleteComicsDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("batch_delete");
        // No toast has been shown in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        View frame = delete.getView().findViewById(R.id.dialog_frame);
        // The dialog's content must be a direct child of its frame.
        assertSame(frame, delete.getView().findViewById(R.id.dialog_content).getParent());
        int width = frame.getLayoutParams().width;
        // A positive width excludes MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the frame has a
        // concrete pixel size narrower than the screen.
        assertTrue(width + " px", width > 0 && width < screen.activity.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Delete tapped while the bar still shows the two comics of a batch favourite (its end of the
     * selection not yet run): the dialog deletes those two.
     */
    @Test
    public void deleteAfterABatchFavouriteTakesTheComicsTheBarShows() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        LibraryFragment library = screen.library();
        View root = library.rootView;
        screen.longPress(screen.row(library.comicList, "Alpha.cbz")).findViewById(R.id.multi_selection_button).performClick();
        LibraryScreen.idle();
        screen.row(library.comicList, "Alpha.cbz").performClick();
        screen.row(library.comicList, "Gamma.cbz").performClick();
        LibraryScreen.idle();
        root.findViewById(R.id.menu_favorite_action_mode).performClick();
        LibraryScreen.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        // Waits only for the favourites, not for action mode to end, so the bar still shows "2/3"
        // when Delete is tapped.
        MainScreens.waitFor(() -> screen.comic("Alpha.cbz").favorite && screen.comic("Gamma.cbz").favorite, () -> { });
        assertEquals("2/3", ((TextView) root.findViewById(R.id.selectionText)).getText().toString());
        root.findViewById(R.id.menu_delete_action_mode).performClick();
        LibraryScreen.idle();
        DeleteComicsDialog delete = (DeleteComicsDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("batch_delete");
        // The dialog takes the two comics the bar shows.
        assertEquals(2, delete.comics.size());
        delete.rootView.findViewById(R.id.btn_accept).performClick();
        LibraryScreen.await(() -> screen.comic("Alpha.cbz") == null && screen.comic("Gamma.cbz") == null
                && screen.activity.getSupportFragmentManager().findFragmentByTag("batch_delete") == null);
        // Beta was never selected, so it survives.
        assertTrue(screen.comic("Beta.cbz") != null);

        // A category view: its favourite batch on Beta, then Delete while its bar still shows it.
        ComicCategoryFragment series = screen.openSeries("Beta.cbz");
        screen.popup(series.comicList.getChildAt(0)).findViewById(R.id.popup_multi_select).performClick();
        LibraryScreen.idle();
        series.comicList.getChildAt(0).performClick();
        LibraryScreen.idle();
        series.rootView.findViewById(R.id.menu_favorite_action_mode).performClick();
        LibraryScreen.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        MainScreens.waitFor(() -> screen.comic("Beta.cbz").favorite, () -> { });
        assertEquals("1/1", ((TextView) series.rootView.findViewById(R.id.selectionText)).getText().toString());
        series.rootView.findViewById(R.id.menu_delete_action_mode).performClick();
        LibraryScreen.idle();
        delete = (DeleteComicsDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("batch_delete");
        // The category view's dialog likewise takes the one comic its bar shows.
        assertEquals(1, delete.comics.size());
    }
}
