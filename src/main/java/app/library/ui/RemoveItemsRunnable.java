/*
 * Removes the given comics from a LibraryFragment's list, but only in library mode 1, where the
 * adapter is a LibraryAdapter3.
 */
package app.library.ui;

import app.model.ComicBook;
import app.ui.list.LibraryAdapter3;

import java.util.ArrayList;

public final class RemoveItemsRunnable implements Runnable {

	public final LibraryFragment owner;
	public final ArrayList items;
	
	public RemoveItemsRunnable(LibraryFragment owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}
	
	@Override
	public void run() {
		LibraryFragment host = owner;
		if(host.libraryMode == 1) {
			final LibraryAdapter3 adapter = (LibraryAdapter3) host.adapter;
			for(Object object : items) {
				ComicBook comic = (ComicBook) object;
				if(adapter.comics.contains(comic)) {
					// The index is read before removal, so the notification names the row the
					// comic held; comics that are absent are skipped.
					int index = adapter.comics.indexOf(comic);
					adapter.comics.remove(comic);
					adapter.notifyItemRemoved(index);
				}
			}
		}
	}
}
