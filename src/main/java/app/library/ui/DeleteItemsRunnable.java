/*
 * Removes deleted comics from a LibraryFragment2. Each ComicBook found in the adapter's newItems
 * is dropped from that list and from its matching row in mDataSet, with a removal notification.
 * The removed rows then leave allComics on this fragment and on every LibraryFragment2 in the
 * parent fragment manager, and the items leave selectedComics.
 */
package app.library.ui;

import androidx.fragment.app.Fragment;

import app.model.ComicBook;
import app.ui.list.LibraryAdapter;
import app.folders.FolderNode;

import java.util.ArrayList;

public final class DeleteItemsRunnable implements Runnable {

	public final LibraryFragment2 owner;
	public final ArrayList items;

	public DeleteItemsRunnable(LibraryFragment2 owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void run() {
		owner.updateResumeButton(null);
		LibraryAdapter adapter = owner.comicAdapter;
		{
			ArrayList itemsToDelete = new ArrayList<>();
			try {
				// Comics occupy the tail of the adapter, after the other entries
				int visibleItems = adapter.getItemCount() - adapter.newItems.size();
				for (Object object : items) {
					int index = adapter.newItems.indexOf((ComicBook) object);
					if (index != -1) {
						adapter.newItems.remove((ComicBook) object);
						// Example: 10 rows with 6 comics give an offset of 4, so the comic at
						// newItems index 2 is row 6.
						index += visibleItems;
						itemsToDelete.add((FolderNode) adapter.mDataSet
							.get(index));
						adapter.mDataSet.remove(index);
						adapter.notifyItemRemoved(index);
					}
				}
			} catch (Exception e) {
				// An exception stops the loop, but the rows already collected are still removed
				// from the other lists below.
				e.printStackTrace();
			}
			owner.allComics.removeAll(itemsToDelete);
			for (Fragment fragment : owner.getParentFragmentManager().getFragments()) {
				if (fragment instanceof LibraryFragment2) {
					((LibraryFragment2) fragment).allComics.removeAll(itemsToDelete);
				}
			}
			owner.selectedComics.removeAll(items);
		}
	}
}
