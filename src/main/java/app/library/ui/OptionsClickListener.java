/*
 * Handles two library buttons: kind 0 opens the display options dialog on page 1, and any other
 * kind starts a collection task for the selected comics.
 */
package app.library.ui;

import app.dialogs.LibraryDisplayFragment;
import app.ui.list.LibraryAdapter3;

public final class OptionsClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final LibraryFragment owner;

    public OptionsClickListener(LibraryFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0:
                LibraryDisplayFragment dialog = LibraryDisplayFragment.newInstance();
                dialog.setSelectedPage(1);
                dialog.show(this.owner.getChildFragmentManager(), "LibraryCategoriesOptions");
                return;
            default:
                LibraryFragment libraryFragment = this.owner;
                // The last argument is true only when selectionMode is 1, so 1 gives true while 0
                // or 2 gives false; the adapter's selectedComics list is passed directly.
                new CollectionLoadTask(libraryFragment, libraryFragment.activity, ((LibraryAdapter3) libraryFragment.adapter).selectedComics, libraryFragment.selectionMode == 1).show();
        }
    }
}
