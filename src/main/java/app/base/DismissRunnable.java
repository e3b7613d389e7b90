/*
 * Removes the given dialog's scrim from that dialog's decor view when run.
 */
package app.base;

public final class DismissRunnable implements Runnable {
	public final BaseDialogFragment dialog;
	
	public DismissRunnable(BaseDialogFragment b) {
		this.dialog = b;
	}
	@Override
	public final void run() {
		dialog.decorView.removeView(this.dialog.scrim);
	}
}
