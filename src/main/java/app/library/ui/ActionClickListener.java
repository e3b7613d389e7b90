/*
 * Click handler for a LibraryFragment2 whose type picks the action: type 0 opens the batch
 * collection dialog for the adapter's selected items, and any other type pops the activity's
 * fragment back stack.
 */
package app.library.ui;

import android.view.View;

import app.base.BaseDialogFragment;
import app.dialogs.BatchCollectionDialog;
import app.callbacks.SelectionChangeListener;

public final class ActionClickListener implements View.OnClickListener {

	public final int type;
	public final LibraryFragment2 host;
	
	public ActionClickListener(LibraryFragment2 host, int type) {
		this.type = type;
		this.host = host;
	}
	
	@Override
	public void onClick(View v) {
		switch(type) {
			case 0: {
				BaseDialogFragment dialog = BatchCollectionDialog.newInstance(host.comicAdapter.selectedItems, false, null);
				// When the dialog is dismissed, a SelectionChangeListener with code 5 on the same
				// host takes over.
				dialog.dismissCallback = new SelectionChangeListener(host, 5);
				dialog.show(host.getParentFragmentManager(), "batch_collection");
			} break;
			default: {
				host.mainActivity.getSupportFragmentManager().popBackStack();
			} break;
		}
	}
}
