/*
 * Checks each item of the per-comic popup in a Series category view, starting from the series page
 * that openSeries opens for Beta. The favourite and edit clicks share one popup; for the
 * collection, share and info items the popup is shown again on Beta's row first. Dialogs are
 * checked by tag and type in the activity's FragmentManager, sharing by the next recorded intent,
 * and the info item by the ComicInfoFragment it opens.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.dialogs.BeAProDialog;
import app.dialogs.CollectionListDialog;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.R;

import libitems.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The per-comic popup menu of a category (Series) view. */
@RunWith(RobolectricTestRunner.class)
public class LibItemsPopupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void categoryPopupMenuItemsAct() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        ComicCategoryFragment category = screen.openSeries("Beta.cbz");
        // The first comic of Beta's series is taken as the reference; the info page opened at the
        // end must show the comic with this id.
        ComicBook comic = category.adapter.comics.get(0);

        // Each item closes the menu: it is opened again for the next one.
        View popup = screen.popup(screen.row(category.comicList, "Beta.cbz"));
        popup.findViewById(R.id.btn_favorite).performClick();
        assertTrue(screen.comic("Beta.cbz").favorite);

        // The edit click reuses the popup from the favourite click.
        popup.findViewById(R.id.popup_edit).performClick();
        LibraryScreen.idle();
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentByTag("dialog_pro") instanceof BeAProDialog);

        screen.popup(screen.row(category.comicList, "Beta.cbz")).findViewById(R.id.popup_collection).performClick();
        LibraryScreen.idle();
        // The same tag the details page uses for its collection dialog.
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentByTag("manage_collection_dialog")
                instanceof CollectionListDialog);

        screen.popup(screen.row(category.comicList, "Beta.cbz")).findViewById(R.id.popup_share).performClick();
        Intent share = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());

        screen.popup(screen.row(category.comicList, "Beta.cbz")).findViewById(R.id.btn_info).performClick();
        LibraryScreen.idle();
        ComicInfoFragment info = screen.fragment(ComicInfoFragment.class);
        assertNotNull(info);
        // The two are compared by id, not by object reference.
        assertEquals(comic.id, info.comic.id);
    }
}
