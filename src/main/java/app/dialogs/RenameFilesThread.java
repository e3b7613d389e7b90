/*
 * Background rename pass for a FileActionDialog. Each entry that the FileListFragment's driver
 * reports as protected is renamed to the trimmed text of renameInput, and the fragment is told the
 * old and new FileItem on the UI thread. Progress goes out through ProgressUpdate after every
 * entry, and a failed rename shows a toast. The dialog is dismissed once the index reaches the
 * entry count.
 */
package app.dialogs;

import android.net.Uri;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.library.ui.FileListFragment;
import app.ui.AlertToast;

/**
 * Gives every entry the same trimmed name from renameInput. It pauses while permissionPending is
 * set and calls dismiss() on the dialog when done.
 */
public final class RenameFilesThread extends Thread {
	public final FileActionDialog dialog;

	public RenameFilesThread(FileActionDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// The size is read once, so the list must not change while the thread runs.
		int length = this.dialog.files.size();

		FileListFragment flf = this.dialog.findFileListFragment();

		int i = 0;
		while (true) {
			// waits while a storage permission request is pending
			if (this.dialog.permissionPending)
				continue;

			if (i == length) {
				this.dialog.dismiss();
				return;
			}

			FileItem fe = this.dialog.files.get(i);

			// Entries that are not protected, or every entry when no FileListFragment was found,
			// are passed over but still count toward progress.
			if (flf != null && flf.fileManager.driver.isProtected(fe))
				try {
					// The new path replaces the last occurrence of the old name. For example, path
					// "/x/old.cbz", name "old.cbz" and input " new.cbz " give "/x/new.cbz".
					if (flf.fileManager.driver.rename(
							fe,
							Utils.replaceLast(fe.path, fe.name, this.dialog.renameInput.getEditText().getText().toString().trim()),
							this.dialog.renameInput.getEditText().getText().toString().trim()
					)) {

						// The copy leaves fe unchanged, so RenameResultTask can pass both the old
						// item and the new one.
						final FileItem fe2 = new FileItem();
						fe2.copyFrom(fe);
						fe2.name = this.dialog.renameInput.getEditText().getText().toString()
								.trim();
						fe2.path = Utils.replaceLast(fe.path, fe.name, this.dialog.renameInput.getEditText().getText()
								.toString().trim());
						// The last path segment of the URI is replaced by the encoded new name;
						// Uri.encode turns a space into %20.
						if (fe.uri != null)
							fe2.uri = Uri.parse(Utils.replaceLast(fe.uri.toString(),
									Utils.getLastPathSegment(fe.uri.toString()),
									Uri.encode(this.dialog.renameInput
											.getEditText().getText().toString().trim())));

						this.dialog.getActivity()
								.runOnUiThread(new RenameResultTask(flf,
										fe, fe2));

					} else {
						this.dialog.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertToast.showToastText(
										dialog.getContext(),
										R.drawable.ic_save_warning,
										String.format(
												dialog.getString(
														R.string.file_popup_rename_error),
												dialog.renameInput
														.getEditText().getText()
														.toString().trim()),
										null);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			int progress = i + 1;
			FileActionDialog owner = this.dialog;
			
			try {
				this.dialog.getActivity().runOnUiThread(new ProgressUpdate(owner, progress));
			} catch (Exception e) {
				e.printStackTrace();
			}

			++i;
		}
	}
}
