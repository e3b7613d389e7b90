/*
 * Robolectric test that opens Beta.cbz from a LibraryScreen and runs the reader's library-only
 * toolbar actions in order against the shared database: info and back, collection membership,
 * cover choice from the pages sheet, then removal. Each step finds its dialog by fragment tag and
 * polls where results arrive later. At the end the test returns to the main screen to check that
 * neither the Library page nor History shows the removed comic.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;


import app.dialogs.CollectionListDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.PagesPreviewSheet;
import app.library.ui.ComicInfoFragment;
import app.library.ui.HistoryFragment;
import app.model.ComicBook;
import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import libitems.LibraryScreen;
import readertest.Screens;

/** The toolbar actions that work on a library comic: info, collection, cover, remove. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibraryActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderFragment reader;

    /**
     * Returns the first ComicInfoFragment in the activity's fragment manager, or null once it has
     * been popped; the back check relies on that null.
     */
    private ComicInfoFragment info() {
        return (ComicInfoFragment) reader.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ComicInfoFragment).findFirst().orElse(null);
    }

    @Test
    public void infoCollectionCoverAndRemoveActOnTheLibraryComic() throws Exception {
        LibraryScreen library = LibraryScreen.open(tmp.newFolder("Comics"));
        // A collection row is inserted straight into the database before the reader opens, so the
        // collection dialog has exactly one row, at position 0.
        ContentValues shelf = new ContentValues();
        shelf.put("name", "To read");
        KuroReaderApp.getInstance().database.comicWriter.insert("collection", null, shelf);
        library.row(library.library().comicList, "Beta.cbz").performClick();
        reader = ReadingModesTest.open(shadowOf(library.activity).getNextStartedActivity());
        ComicBook beta = reader.currentComic;

        // info (301): the comic's details over the reader; back returns to the reader
        Screens.tapAction(reader, 301);
        assertNotNull(info().getView());
        // Back goes through the dispatcher; it must pop the info fragment without finishing the
        // reader activity.
        reader.activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(info());
        assertFalse(reader.activity.isFinishing());

        // collection (313): checking a collection adds the comic to it at once
        Screens.tapAction(reader, 313);
        CollectionListDialog collections = (CollectionListDialog) reader.activity.getSupportFragmentManager()
                .findFragmentByTag("manage_collection_dialog");
        Screens.clickRow(collections.collectionList, 0);
        assertEquals(1, KuroReaderApp.getInstance().database.getCollectionIdsForComic(beta.id).size());
        // Dismissed so that this sheet is gone before the next action opens its own.
        collections.dismiss();

        // cover (309): the comic's pages to choose from; the third becomes the cover
        Screens.tapAction(reader, 309);
        Screens.waitFor("the page chooser", () -> reader.getParentFragmentManager().findFragmentByTag("dialog_cnt") != null);
        PagesPreviewSheet chooser = (PagesPreviewSheet) reader.getParentFragmentManager().findFragmentByTag("dialog_cnt");
        // Position 2 is the third page; the cover is stored 0-based, hence coverPage == 2 in the
        // wait.
        Screens.clickRow(chooser.recycler, 2);
        // The database is polled until the chosen cover page is stored.
        Screens.waitFor("the new cover", () -> KuroReaderApp.getInstance().database.getComicById(beta.id).coverPage == 2);

        // remove (312): accepted, the comic leaves the library and the reader closes
        Screens.tapAction(reader, 312);
        DeleteComicsDialog remove = (DeleteComicsDialog) reader.getParentFragmentManager().findFragmentByTag("batch_delete");
        remove.rootView.findViewById(R.id.btn_accept).performClick();
        // The database row is checked only after the finish is seen, by which point the removal
        // has been accepted.
        Screens.waitFor("the reader to close", () -> reader.activity.isFinishing());
        assertNull(KuroReaderApp.getInstance().database.getComicById(beta.id));

        // back on the main screen, neither the Library page nor History lists it
        LibraryScreen.idle();
        // Of the three library comics, two remain after Beta is removed.
        assertEquals(2, library.library().adapter.getItemCount());
        assertFalse(((LibraryAdapter3) library.library().adapter).comics.contains(beta));
        HistoryFragment history = library.fragment(HistoryFragment.class);
        // The current adapter is captured, so the wait can detect that History has built a new
        // one.
        Object shown = history.adapter;
        // Selecting page 0 makes History rebuild its adapter, which the wait below detects.
        library.activity.viewPager.setCurrentItem(0);
        LibraryScreen.await(() -> history.adapter != shown);
        assertFalse(history.adapter.comics.contains(beta));
    }
}
