/*
 * Click handler for the library's action-mode bar, chosen by type: type 0 opens a delete dialog
 * for the selected comics, whose dismissal goes to a DispatchListener with code 8, and any other
 * type leaves action mode.
 */
package app.library.ui;

import android.view.View;

import app.base.BaseDialogFragment;
import app.dialogs.DeleteComicsDialog;
import app.ui.listeners.DispatchListener;

import br.com.telbetix.leitor_manga.R;

public final class ActionModeClickListener2 implements View.OnClickListener {

	public final int type;
	public final LibraryFragment2 host;
	
	public ActionModeClickListener2(LibraryFragment2 host, int type) {
		this.type = type;
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		switch(type) {
			case 0: {
				BaseDialogFragment dialog = DeleteComicsDialog.newInstance(host.comicAdapter.selectedItems);
				dialog.dismissCallback = new DispatchListener(host, 8);
				dialog.show(host.getParentFragmentManager(), "batch_delete");
			} break;
			default: {
				// Leaving action mode hides the action view, switches the mode off on the host,
				// and drops both the adapter's selection and its selection state.
				host.rootView.findViewById(R.id.actionView).setVisibility(View.GONE);
				host.setActionMode(false);
				host.comicAdapter.clearSelection();
				host.comicAdapter.resetSelection();
			} break;
		}
	}
}
