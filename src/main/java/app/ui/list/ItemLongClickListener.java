/*
 * Handles long presses on list items, picked by kind. Kinds 1 and 0 open the same item menus as a
 * context click, but only outside action mode. Any other kind shows a dialog with a delete icon
 * that asks whether to remove a saved provider account.
 */
package app.ui.list;

import android.view.View;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

import app.adapter.ComicViewHolder;
import app.adapter.ComicOrCategoryViewHolder;
import app.ui.AlertDialogFragment;
import app.folders.FolderNode;
import app.library.ui.CategoryHost;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment2;
import app.model.ComicBook;

public final class ItemLongClickListener implements View.OnLongClickListener {
	public final Object owner;
	public final Object item;
	public final Object extra;
	public final int kind;

	@Override
	public final boolean onLongClick(View v) {
		switch (kind) {
			case 1: {
				FolderNode node = (FolderNode)item;
				ComicOrCategoryViewHolder holder = (ComicOrCategoryViewHolder)extra;
				LibraryAdapter adapter = (LibraryAdapter)owner;
				LibraryFragment2.FragmentHost fragment = (LibraryFragment2.FragmentHost)adapter.mEventListener;
				if (!fragment.fragment.actionModeActive) {
					fragment.showItemMenu(v, node, holder.getAdapterPosition());
				}
			} break;
			
			case 0: {
				ComicBook book = (ComicBook)item;
				ComicViewHolder holder = (ComicViewHolder)extra;
				LibraryAdapter2 adapter = (LibraryAdapter2) owner;
				CategoryHost fragment = (CategoryHost)adapter.host;
				if (!fragment.fragment.actionMode) {
					holder.getAdapterPosition();
					ComicCategoryFragment ccf = fragment.fragment;
					ccf.new ComicPopupMenu(ccf.activity, book).showAsDropDown(v);
				}
			} break;
			default: {
				FileManagerHome fm = (FileManagerHome)owner;
				FileManagerHome.ProviderAccount account = (FileManagerHome.ProviderAccount)item;
				// This local shadows the extra field, so later uses of extra in this branch mean
				// the cast driver.
				StorageDriver<?> extra = (StorageDriver<?>)this.extra;
				AlertDialogFragment fr = AlertDialogFragment.newInstance();
				fr.iconResId = R.drawable.ic_delete_outline;
				// Title and message come from string resources; the confirm action is
				// DeleteConnectionListener, built with the file manager, account and driver.
				fr.configure(
					R.string.cloud_login_delete, R.string.cloud_login_delete_desc, 
					true, true, new br.com.telbetix.leitor_manga.filesystem.DeleteConnectionListener(fm, account, extra)
				);
				// The provider's context must be a FragmentActivity, or the cast throws. "delete_login" tags
				// the dialog.
				fr.show(((androidx.fragment.app.FragmentActivity)extra.context).getSupportFragmentManager(), "delete_login");
			}
		}
		
		// Returning true consumes the long press in every branch, so Android does not also deliver
		// a normal click for it.
		return true;
	}

	public ItemLongClickListener(Object o, Object o2, Object o3, int kind) {
		this.kind = kind;
		owner = o;
		item = o2;
		extra = o3;
	}
}
