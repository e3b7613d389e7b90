/*
 * Dialog callback for a reader load task: confirming triggers the reader activity's back press,
 * while cancel and dismiss do nothing.
 */
package app.library.ui;

import reader.ReaderFragment;
import app.ui.AlertDialogFragment;

public final class BackPressListener implements AlertDialogFragment.DialogCallback {

	public final ReaderLoadTask parent;
	
	public BackPressListener(ReaderLoadTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void onConfirm() {
		parent.reader.activity.onBackPressed();
	}
	@Override
	public void onCancel() {}
	@Override
	public void onDismiss() {}
}
