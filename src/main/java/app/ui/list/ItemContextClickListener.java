/*
 * Handles context clicks (such as a mouse right-click) on list items, picked by kind, and always
 * consumes the event. Kind 1 shows the folder-tree item menu at the holder's position and kind 0 a
 * popup menu for the comic, both only outside action mode. Any other kind passes the file entry to
 * the file list's listener as an ordinary item click.
 */
package app.ui.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicOrCategoryViewHolder;
import app.adapter.ComicViewHolder;
import app.adapter.FileViewHolder;
import app.folders.FolderNode;
import app.library.ui.CategoryHost;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment2;
import app.model.ComicBook;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

public final class ItemContextClickListener implements View.OnContextClickListener {
	public final RecyclerView.Adapter adapter;
	public final Object data;
	public final RecyclerView.ViewHolder holder;
	public final int kind;

	@Override
	public final boolean onContextClick(View v) {
		switch (kind) {
			case 1: {
				FolderNode node = (FolderNode)data;
				ComicOrCategoryViewHolder holder = (ComicOrCategoryViewHolder)this.holder;
				LibraryAdapter adapter = (LibraryAdapter)this.adapter;
				LibraryFragment2.FragmentHost fragment = (LibraryFragment2.FragmentHost)adapter.mEventListener;
				if (!fragment.fragment.actionModeActive) {
					fragment.showItemMenu(v, node, holder.getAdapterPosition());
				}
			} break;
			
			case 0: {
				ComicBook book = (ComicBook)data;
				ComicViewHolder holder = (ComicViewHolder)this.holder;
				LibraryAdapter2 adapter = (LibraryAdapter2) this.adapter;
				CategoryHost fragment = (CategoryHost)adapter.host;
				if (!fragment.fragment.actionMode) {
					holder.getAdapterPosition();
					ComicCategoryFragment ccf = fragment.fragment;
					// The popup is an inner class of the fragment, so it is created through
					// ccf.new and anchored below the clicked view.
					ccf.new ComicPopupMenu(ccf.activity, book).showAsDropDown(v);
				}
			} break;
			
			default: {
				FileItem entry = (FileItem)data;
				FileViewHolder holder = (FileViewHolder)this.holder;
				FileListAdapter adapter = (FileListAdapter) this.adapter;
				FileListAdapter.FileActionListener listener = adapter.listener;
				holder.getLayoutPosition();
				listener.onItemClick(entry);
			} break;
		}
		// Returning true marks the context click as handled in every case, including when action
		// mode suppressed the menu.
		return true;
	}
	
	public ItemContextClickListener(RecyclerView.Adapter cls2, Object o, RecyclerView.ViewHolder h, int type) {
		kind = type;
		adapter = cls2;
		data = o;
		holder = h;
	}
}
