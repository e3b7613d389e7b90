package app.dialogs;

import br.com.telbetix.leitor_manga.filesystem.FileEntry;

import app.library.ui.FileManagerFragment;

/**
 * Reports a rename to the fragment with change kind 2, passing the entry before and after. Deletes
 * pass 0 for a directory and 1 for a file.
 */
public final class RenameResultTask implements Runnable {
	public final FileManagerFragment fragment;
	public final FileEntry original;
	public final FileEntry renamed;

	public RenameResultTask(FileManagerFragment fragment, FileEntry original, FileEntry renamed) {
		this.fragment = fragment;
		this.original = original;
		this.renamed = renamed;
	}

	@Override
	public final void run() {
		this.fragment.onFileChanged(this.original, this.renamed, 2);
	}
}
