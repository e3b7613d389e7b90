/*
 * Handles clicks in two unrelated lists, chosen by kind. Kind 0 opens a LibraryFragment2 for a
 * category folder on top of root_view and passes it the folder, its sibling folder list and the
 * adapter's cover list. Any other kind marks a file entry as selected in the file manager. The
 * three Object fields are cast per kind, so the constructor's arguments must match the kind or
 * onClick throws ClassCastException.
 */
package app.ui.list;

import android.view.View;

import app.folders.ComicItem;
import app.folders.FolderCover;
import app.library.ui.CategoryListenerImpl;
import app.library.ui.LibraryFragment2;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

import java.util.ArrayList;

public final class FolderTreeClickListener implements View.OnClickListener {
	public final Object owner;
	public final Object item;
	public final Object extra;
	public final int kind;

	@Override
	public final void onClick(View v) {
		switch (kind) {
			// Default comes first but matches every kind except 0: owner is the file manager, item
			// the entry and extra its storage driver.
			default: {
				FileManagerHome fmh = (FileManagerHome)owner;
				FileItem entry = (FileItem)item;
				StorageDriver<?> fp = (StorageDriver<?>)extra;
				fmh.setSelection(entry, fp);
			} break;
			
			case 0: {
				ComicItem item1 = (ComicItem)item;
				ArrayList<ComicItem> folders = (ArrayList<ComicItem>)extra;
				CategoryAdapter2 parent = (CategoryAdapter2)owner;
				CategoryAdapter2.CategoryListener parent2 = parent.listener;
				ArrayList<FolderCover> allComics = parent.covers;
				CategoryListenerImpl impl = (CategoryListenerImpl)parent2;
				// open the folder only once; the tag also names the back stack entry
				if (impl.fragment.activity.getSupportFragmentManager().findFragmentByTag("ComicListFolderTreeExpandFragment") == null) {
					androidx.fragment.app.FragmentManager fm = impl.fragment.activity.getSupportFragmentManager();
					androidx.fragment.app.FragmentTransaction txn = fm.beginTransaction();
					// The same slide animation runs when the fragment enters and when it leaves.
					txn.setCustomAnimations(R.anim.translate_to_right, R.anim.translate_to_right);
					LibraryFragment2 frag = new LibraryFragment2();
					String name = item1.name;
					frag.currentFolder = item1;
					frag.allFolders = folders;
					frag.allComics = allComics;
					txn.add(R.id.root_view, frag, "ComicListFolderTreeExpandFragment");
					txn.addToBackStack("ComicListFolderTreeExpandFragment");
					txn.commit();
				}
			} break;
		}
	}

	public FolderTreeClickListener(Object o, Object o2, Object o3, int kind) {
		this.kind = kind;
		owner = o;
		item = o2;
		extra = o3;
	}
}
