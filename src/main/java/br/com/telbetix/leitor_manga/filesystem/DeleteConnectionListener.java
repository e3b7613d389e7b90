/*
 * Handles the answer to a confirmation dialog for removing a saved provider connection. On confirm
 * it deletes that account's row from the "connections" table and, if exactly one row went away,
 * rebuilds the driver's login list through FileManagerHome. Cancel and dismiss do nothing.
 */
package br.com.telbetix.leitor_manga.filesystem;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import app.database.LibraryDatabase;
import app.ui.AlertDialogFragment;

public final class DeleteConnectionListener implements AlertDialogFragment.DialogCallback {
	public final FileManagerHome home;
	public final FileManagerHome.ProviderAccount providerAccount;
	public final StorageDriver<?> driver;

	public DeleteConnectionListener(FileManagerHome home, FileManagerHome.ProviderAccount providerAccount, StorageDriver<?> driver) {
		this.home = home;
		this.providerAccount = providerAccount;
		this.driver = driver;
	}

	@Override
	public void onConfirm() {
		LibraryDatabase database = KuroReaderApp.getInstance().database;
		boolean success = false;
		// A rowId of -1 marks an account with no stored row, so nothing is deleted and the list is
		// left as it is.
		if (providerAccount.rowId != -1) {
			String where = new StringBuilder("_id=").append(providerAccount.rowId).toString();
			// The list is only redrawn when exactly one row is deleted; zero or several matches
			// leave the screen unchanged.
			if (database.connectionsWriter.delete("connections", where, null) == 1) {
				success = true;
			}
		}
		if (success) {
			home.showProviderLogins(driver);
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onDismiss() {

	}
}
