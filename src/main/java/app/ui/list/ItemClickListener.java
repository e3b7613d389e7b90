/*
 * Handles taps on library items, picked by kind. Kinds 1 and 0 serve the folder-tree list and the
 * category list. In action mode a tap toggles the comic in the adapter's selection and redraws its
 * checkbox; otherwise it scrolls the list so the cover's row exists, then opens ViewerActivity
 * with a shared-element cover transition. Kind 1 also descends into plain folders, and any other
 * kind connects the file manager to a provider account.
 */
package app.ui.list;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import android.content.Intent;
import android.view.View;

import app.adapter.ComicViewHolder;
import app.adapter.ComicOrCategoryViewHolder;
import app.events.ChangeListener;
import app.folders.ComicItem;
import app.folders.FolderCover;
import app.folders.FolderNode;
import app.library.ui.CategoryHost;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.CoverTransitCallback;
import app.library.ui.CoverTransitionSharedElements;
import app.library.ui.LibraryFragment2;
import app.metadata.ComicMetadata;
import app.model.ComicBook;
import app.reader.ReaderMode;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class ItemClickListener implements View.OnClickListener {
	public final Object owner;
	public final Object item;
	public final Object extra;
	public final int kind;
	
	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 1: {
				FolderNode node = (FolderNode)item;
				ComicOrCategoryViewHolder holder = (ComicOrCategoryViewHolder)extra;
				LibraryAdapter adapter = (LibraryAdapter)owner;
				LibraryFragment2.FragmentHost fh = (LibraryFragment2.FragmentHost)adapter.mEventListener;
				LibraryFragment2 fragment = fh.fragment;
				if (fragment.actionModeActive) {
					// In action mode only comic covers can be selected; tapping a folder does
					// nothing.
					if (!(node instanceof FolderCover)) break;
					ComicBook book = ((FolderCover)node).comic;
					if (adapter.selectedItems.contains(book)) {
						adapter.selectedItems.remove(book);
						holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
					} else {
						holder.getAdapterPosition();
						adapter.selectedItems.add(book);
						holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
					}
					ChangeListener l = adapter.listener;
					if (l != null) l.onChanged();
					break;
				} else if (node instanceof FolderCover) {
					ComicBook b = ((FolderCover)node).comic;
					try {
						// comics are listed after the other adapter entries
						int idx = fragment.comicAdapter.getItemCount() - fragment.selectedComics.size();
						idx += fragment.selectedComics.indexOf(b);
						// Scrolls only when no holder is bound at idx, bringing the cover's row
						// into the layout before the exit transition callback is set.
						if (fragment.comicList.findViewHolderForAdapterPosition(idx) == null) fragment.comicList.scrollToPosition(idx);
						CoverTransitCallback cb = new CoverTransitCallback(fh, idx);
						fragment.mainActivity.setExitSharedElementCallback(cb);
					} 
					catch (Exception e) { }
					Intent i = new Intent(fragment.context, ViewerActivity.class);
					i.putExtra("mode", ReaderMode.MODE_LIBRARY);
					// The full comic list goes to the app singleton, while the intent carries only
					// the tapped book, its cover and a title.
					KuroReaderApp.getInstance().setPendingItems(fragment.selectedComics);
					i.putExtra("comic_data", b);
					i.putExtra("cover", b.cover);
					ComicMetadata meta = b.readState;
					String title;
					// The metadata title is used only when the metadata and its title exist and
					// the fragment opts in; otherwise Utils.formatVolumeTitle builds the title
					// from the book.
					if (meta != null && meta.getTitle() != null && fragment.useMetadataTitle) 
						title = b.readState.getTitle();
					else title = Utils.formatVolumeTitle(b);
					i.putExtra("title", title);
					View imgView = v.findViewById(R.id.comic_cover);
					// The cover inside the tapped row is the shared element, named cover_transit
					// for the scene transition.
					Pair<View, String> m = new Pair<>(imgView, "cover_transit");
					ActivityOptionsCompat opt = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.mainActivity, m);
					fragment.startActivity(i, opt.toBundle());
				} else {
					// Any non-cover node is treated as a folder and its contents are loaded in
					// place; it must be a ComicItem or the cast throws.
					fragment.loadFolderContents((ComicItem)node);
				}
			} break;
			
			case 0: {
				ComicBook book = (ComicBook)item;
				ComicViewHolder holder = (ComicViewHolder)extra;
				LibraryAdapter2 adapter = (LibraryAdapter2)owner;
				CategoryHost ch = (CategoryHost)adapter.host;
				ComicCategoryFragment fragment = ch.fragment;
				if (fragment.actionMode) {
					if (adapter.selectedComics.contains(book)) {
						adapter.selectedComics.remove(book);
						holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
					} else {
						holder.getAdapterPosition();
						adapter.selectedComics.add(book);
						holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
					}
					if (adapter.changeListener != null) adapter.changeListener.onChanged();
					break;
				}
				try {
					// Here the adapter position is the book's index in fragment.comics, with no
					// offset.
					int idx = fragment.comics.indexOf(book);
					if (fragment.comicList.findViewHolderForAdapterPosition(idx) == null) fragment.comicList.scrollToPosition(idx);
					CoverTransitionSharedElements cb = new CoverTransitionSharedElements(ch, idx);
					fragment.activity.setExitSharedElementCallback(cb);
				} catch (Exception e) { }
				Intent i = new Intent(fragment.context, ViewerActivity.class);
				i.putExtra("mode", ReaderMode.MODE_LIBRARY);
				KuroReaderApp.getInstance().setPendingItems(fragment.comics);
				i.putExtra("comic_data", book);
				i.putExtra("cover", book.cover);
				ComicMetadata meta = book.readState;
				String title;
				if (meta != null && meta.getTitle() != null && fragment.useMetadataTitle)
					title = book.readState.getTitle();
				else title = Utils.formatVolumeTitle(book);
				i.putExtra("title", title);
				View imgView = v.findViewById(R.id.comic_cover);
				Pair<View, String> m = new Pair<>(imgView, "cover_transit");
				ActivityOptionsCompat opt = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.activity, m);
				fragment.startActivity(i, opt.toBundle());
			} break;
			default: {
				FileManagerHome parent = (FileManagerHome)owner;
				// For any other kind, owner is the file manager, item the account and extra its
				// storage driver; the last two connect arguments are passed as null.
				parent.connect((FileManagerHome.ProviderAccount)item, (StorageDriver<?>)extra, null, null);
			}
		}
	}
	
	public ItemClickListener(Object par, Object item1, Object item2, int kind) {
		this.kind = kind;
		owner = par;
		item = item1;
		extra = item2;
	}
}
