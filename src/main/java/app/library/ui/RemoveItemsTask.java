/*
 * Takes the given comics out of the category fragment's adapter one at a time, notifying a removal
 * for each row, then calls updateResumeButton with null.
 */
package app.library.ui;

import java.util.ArrayList;
import java.util.Objects;

import app.model.ComicBook;
import app.ui.list.LibraryAdapter2;

public final class RemoveItemsTask
implements Runnable {
    public final ComicCategoryFragment owner;
    public final ArrayList items;

    public RemoveItemsTask(ComicCategoryFragment comicCategoryFragment, ArrayList arrayList) {
        this.owner = comicCategoryFragment;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        LibraryAdapter2 adapter = this.owner.adapter;
        ArrayList items = this.items;
        // Throws NullPointerException if the fragment has no adapter yet.
        Objects.requireNonNull(adapter);
        for (ComicBook comic : (ArrayList<ComicBook>) items) {
            if (adapter.comics.contains(comic)) {
                // Index is found before removal so the notification names the row that vanished;
                // comics absent from the adapter are skipped.
                int index = adapter.comics.indexOf(comic);
                adapter.comics.remove(comic);
                adapter.notifyItemRemoved(index);
            }
        }
        this.owner.updateResumeButton(null);
    }
}
