/*
 * Drives the Collection view through one collection's whole life and checks the database and the
 * drawn list after each step. Each UI action is followed by LibraryScreen.idle, so that posted
 * work finishes before a dialog is looked up by tag or the database is read. screen.layout runs
 * before list children are read, because a RecyclerView creates its item views only during layout.
 * The second test checks the create dialog's validation messages and that a rejected attempt
 * writes nothing. The create and edit dialogs share the tag "create_Collection_dialog", so each
 * lookup depends on which dialog is showing.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialogs.CollectionCreateDialog;
import app.dialogs.CollectionEditDialog;
import app.dialogs.CollectionListDialog;

import br.com.telbetix.leitor_manga.R;

import collection.ComicCollection;

import java.util.ArrayList;
import java.util.Arrays;

import libitems.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Create a collection in the Collection view, put a comic in it, rename it and delete it. */
@RunWith(RobolectricTestRunner.class)
public class LibCollectionsTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so no library files or state
     * carry over between the two tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createAssignEditAndDeleteACollection() throws Exception {
        // The later steps rely on a comic named Beta.cbz being in the library this opens.
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        FragmentManager fm = screen.activity.getSupportFragmentManager();
        screen.activity.findViewById(R.id.menu_collection).performClick();
        LibraryScreen.idle();
        LibraryFragment library = screen.library();

        // With no collections yet, the empty-state view must show; the same check at the end
        // proves that deleting the last collection brings it back.
        assertEquals(View.VISIBLE, library.rootView.findViewById(R.id.no_collections).getVisibility());
        // "Create collection" in the Collection view's filter bar: name, description, create.
        library.rootView.findViewById(R.id.filter_create_collection).performClick();
        LibraryScreen.idle();
        // The idle call before this lets the dialog's pending fragment transaction run; without
        // it, the lookup by tag would find nothing.
        CollectionCreateDialog create = (CollectionCreateDialog) fm.findFragmentByTag("create_Collection_dialog");
        create.nameInput.getEditText().setText("Space");
        create.descriptionInput.getEditText().setText("Stars and ships");
        create.createButton.performClick();
        LibraryScreen.idle();
        // This list is read once; its first element's id is reused after the details page assigns
        // Beta.
        ArrayList<ComicCollection> collections = screen.app.database.getCollections();
        assertEquals(1, collections.size());
        assertEquals("Space", collections.get(0).name);
        // Lays out the list so that its item views exist before their texts are read.
        screen.layout();
        assertTrue(LibItemsText.of(library.comicList).contains("Space"));

        // Details page of Beta, "collections", tap the collection's row.
        screen.activity.findViewById(R.id.menu_all_comics).performClick();
        LibraryScreen.idle();
        screen.openInfo("Beta.cbz").rootView.findViewById(R.id.btn_collection).performClick();
        LibraryScreen.idle();
        CollectionListDialog pick = (CollectionListDialog) fm.findFragmentByTag("manage_collection_dialog");
        // Measuring and laying out the dialog's window gives collectionList its item views;
        // without this, getChildAt(0) would be null.
        layout(pick.getDialog().getWindow().getDecorView());
        // No idle follows before the database is read, so the membership must already be written
        // when the click returns.
        pick.collectionList.getChildAt(0).performClick();
        int id = collections.get(0).id;
        // Arrays.asList(id) turns the single id into a list, so the check is list equality:
        // exactly one collection and no duplicates.
        assertEquals(Arrays.asList(id), screen.app.database.getCollectionIdsForComic(screen.comic("Beta.cbz").id));
        pick.dismiss();
        // Back closes the details page that openInfo opened.
        screen.activity.onBackPressed();
        LibraryScreen.idle();

        // The Collection view, chosen while the Folder view still loads: the collection opens on Beta.
        screen.activity.findViewById(R.id.menu_folder).performClick();
        // There is no idle between the two clicks, so the Folder view's load is still pending when
        // Collection is chosen; if that late result were applied, the first row would not be the
        // collection.
        screen.activity.findViewById(R.id.menu_collection).performClick();
        LibraryScreen.idle();
        screen.layout();
        library.comicList.getChildAt(0).performClick();
        LibraryScreen.idle();
        // The tapped collection row opens a category fragment, whose adapter must hold Beta and
        // nothing else.
        ComicCategoryFragment opened = screen.fragment(ComicCategoryFragment.class);
        assertEquals(1, opened.adapter.comics.size());
        assertEquals("Beta.cbz", opened.adapter.comics.get(0).filename);
        screen.activity.onBackPressed();
        LibraryScreen.idle();

        // Long press the collection, edit, a new name, save.
        screen.layout();
        library.comicList.getChildAt(0).performLongClick();
        LibraryScreen.idle();
        // The cast holds only because the long press showed the edit dialog under the tag the
        // create dialog used.
        CollectionEditDialog edit = (CollectionEditDialog) fm.findFragmentByTag("create_Collection_dialog");
        edit.editButton.performClick();
        edit.nameLayout.getEditText().setText("Deep Space");
        edit.editSaveButton.performClick();
        LibraryScreen.idle();
        assertEquals("Deep Space", screen.app.database.getCollections().get(0).name);
        screen.layout();
        assertTrue(LibItemsText.of(library.comicList).contains("Deep Space"));

        // Long press, delete, confirm.
        library.comicList.getChildAt(0).performLongClick();
        LibraryScreen.idle();
        // Fetched again because this second long press shows a new dialog instance.
        edit = (CollectionEditDialog) fm.findFragmentByTag("create_Collection_dialog");
        edit.deleteButton.performClick();
        // Deleting needs a confirmation; both clicks happen before the idle call.
        edit.acceptDeleteButton.performClick();
        LibraryScreen.idle();
        assertTrue(screen.app.database.getCollections().isEmpty());
        // Deleting the collection also removes Beta's membership, so the comic's id list comes
        // back empty rather than holding a dangling id.
        assertTrue(screen.app.database.getCollectionIdsForComic(screen.comic("Beta.cbz").id).isEmpty());
        screen.layout();
        assertEquals(View.VISIBLE, library.rootView.findViewById(R.id.no_collections).getVisibility());
        // Zero items together with the visible empty-state view means the list holds no stale row
        // after the delete.
        assertEquals(0, library.comicList.getAdapter().getItemCount());
    }

    /** The create dialog's rules: a name, not taken, and tags that each start with '#'. */
    @Test
    public void createDialogRejectsEmptyOrTakenNamesAndBadTags() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        FragmentManager fm = screen.activity.getSupportFragmentManager();
        screen.activity.findViewById(R.id.menu_collection).performClick();
        LibraryScreen.idle();
        screen.library().rootView.findViewById(R.id.filter_create_collection).performClick();
        LibraryScreen.idle();
        CollectionCreateDialog create = (CollectionCreateDialog) fm.findFragmentByTag("create_Collection_dialog");
        create.createButton.performClick();
        // The error is read with no idle in between, so the empty-name check runs synchronously
        // inside the click.
        assertEquals(create.getString(R.string.library_collection_name_not_empty), create.nameInput.getError().toString());
        create.nameInput.getEditText().setText("Space");
        // "stars" lacks a leading '#', so the tags check fails even though the name is now valid.
        create.tagsInput.getEditText().setText("#ships stars");
        create.createButton.performClick();
        assertEquals(create.getString(R.string.library_collection_tags_invalid), create.tagsInput.getError().toString());
        // The failed tags check must stop the create before anything is stored.
        assertTrue(screen.app.database.getCollections().isEmpty());
        create.tagsInput.getEditText().setText("#ships #stars");
        create.createButton.performClick();
        LibraryScreen.idle();
        // The tags are stored exactly as typed, separated by a space.
        assertEquals("#ships #stars", screen.app.database.getCollections().get(0).tags);

        screen.library().rootView.findViewById(R.id.filter_create_collection).performClick();
        LibraryScreen.idle();
        CollectionCreateDialog again = (CollectionCreateDialog) fm.findFragmentByTag("create_Collection_dialog");
        // The surrounding spaces must still count as the taken name "Space", so the test expects
        // the name to be trimmed before it is compared.
        again.nameInput.getEditText().setText(" Space ");
        again.createButton.performClick();
        assertEquals(again.getString(R.string.library_collection_name_already_exists), again.nameInput.getError().toString());
        assertEquals(1, screen.app.database.getCollections().size());
    }

    /**
     * Exact MeasureSpecs force the window to 1080×1920 px whatever its content, and layout then
     * places it at the origin; together they let RecyclerViews inside it create rows.
     */
    private static void layout(View window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }
}
