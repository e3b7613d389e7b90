package app.ui.list;

import android.view.View;

import app.library.folder.ComicItem;
import app.library.folder.FolderCover;
import app.library.folder.FolderNode;
import app.library.ui.CategoryListenerImpl;
import app.library.ui.LibraryFragment2;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileEntry;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.FileProvider2;

import java.util.ArrayList;

/**
 * Kind 0 opens a category folder in a new library fragment. Every other kind opens a file entry
 * with its provider.
 */
public final class FolderTreeClickListener implements View.OnClickListener {
	public final Object owner;
	public final Object item;
	public final Object extra;
	public final int kind;

	@Override
	public final void onClick(View v) {
		switch (kind) {
			default: {
				FileManagerHome fmh = (FileManagerHome)owner;
				FileEntry entry = (FileEntry)item;
				FileProvider2 fp = (FileProvider2)extra;
				fmh.openEntry(entry, fp);
			} break;
			
			case 0: {
				ComicItem item1 = (ComicItem)item;
				// Unchecked cast: a list holding other element types fails only when its elements
				// are read.
				ArrayList<FolderNode> folders = (ArrayList<FolderNode>)extra;
				CategoryAdapter2 parent = (CategoryAdapter2)owner;
				CategoryAdapter2.CategoryListener parent2 = parent.listener;
				ArrayList<FolderCover> allComics = parent.covers;
				CategoryListenerImpl impl = (CategoryListenerImpl)parent2;
				// open the folder only once; the tag also names the back stack entry
				if (impl.fragment.context.r().F("ComicListFolderTreeExpandFragment") == null) {
					androidx.fragment.app.y_2 fm = impl.fragment.context.r();
					androidx.fragment.app.a_2 txn = new androidx.fragment.app.a_2(fm);
					txn.h(R.anim.translate_to_right, R.anim.translate_to_right);
					LibraryFragment2 frag = new LibraryFragment2();
					String name = item1.name;
					// These are plain references, so the new fragment shares the folder and comic
					// lists with the adapter.
					frag.currentFolder = item1;
					frag.allFolders = folders;
					frag.allComics = allComics;
					txn.f(R.ViewIds.root_view, frag, "ComicListFolderTreeExpandFragment", 1);
					txn.c("ComicListFolderTreeExpandFragment");
					txn.d();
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
