/*
 * Runnable that, on the UI thread, tells a FileListFragment that an entry was renamed. It passes
 * the old item, the new item and change kind 2, whereas deletions in FileActionDialog pass 0 or 1
 * with a null new item.
 */
package app.dialogs;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

import app.library.ui.FileListFragment;

public final class RenameResultTask implements Runnable {
	public final FileListFragment fragment;
	public final FileItem original;
	public final FileItem renamed;

	public RenameResultTask(FileListFragment fragment, FileItem original, FileItem renamed) {
		this.fragment = fragment;
		this.original = original;
		this.renamed = renamed;
	}

	@Override
	public final void run() {
		this.fragment.onFileChanged(this.original, this.renamed, 2);
	}
}
