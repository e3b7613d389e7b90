/*
 * Callback for the cover edit error dialog: confirming dismisses the dialog it was built with,
 * while cancel and dismiss events do nothing.
 */
package app.reader.actions;

import app.ui.AlertDialogFragment;

public final class CoverEditDialogListener
	implements AlertDialogFragment.DialogCallback
{
	public final AlertDialogFragment dialog;
	
	@Override
	public final void onCancel()
	{
	}
	
	@Override
	public final void onConfirm()
	{
		this.dialog.dismiss();
	}
	
	@Override
	public final void onDismiss()
	{
	}
	
	public CoverEditDialogListener(AlertDialogFragment dialog) {
		super();
		this.dialog = dialog;
	}
}
