/*
 * Handles the answer to a confirmation dialog for removing a fast access entry. On confirm it
 * deletes the "fast_access" row that matches the item's source type and path, and if exactly one
 * row was removed it rebuilds the driver's fast access section. Cancel and dismiss do nothing.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.net.Uri;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.database.LibraryDatabase;
import app.ui.AlertDialogFragment;
import app.model.SourceType;

public final class DeleteFastAccessListener implements AlertDialogFragment.DialogCallback {
	public final FileManagerHome home;
	public final FileItem fileItem;
	public final StorageDriver<?> driver;

	public DeleteFastAccessListener(FileManagerHome home, FileItem fileItem, StorageDriver<?> driver) {
		this.home = home;
		this.fileItem = fileItem;
		this.driver = driver;
	}

	@Override
	public void onConfirm() {
		LibraryDatabase database = KuroReaderApp.getInstance().database;
		// The item's numeric type is mapped back to its SourceType so the row is matched by the
		// same id it is stored under.
		SourceType sourceType = SourceType.fromId(fileItem.type);
		Utils.getLastPathSegment(fileItem.name);
		String path = fileItem.path;
		Uri uri = fileItem.uri;
		if (uri != null) {
			uri.toString();
		}

		// The path is bound as an argument so quotes in it cannot break the query
		String where = new StringBuilder().append("type=").append(sourceType.id).append(" AND ")
						.append("path").append(" = ?").toString();
		// String.valueOf turns a null path into the text "null", so an item without a path matches
		// no real row and the section is not redrawn.
		if (database.connectionsWriter.delete("fast_access", where, new String[]{String.valueOf(path)}) == 1) {
			home.showFastAccess(driver);
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onDismiss() {

	}
}
