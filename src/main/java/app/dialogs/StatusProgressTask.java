/*
 * Runnable that sets the deleteProgress bar inside a SetStatusDialog's view to a fixed value. It
 * must run on the UI thread, after that view exists.
 */
package app.dialogs;

import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.R;

public final class StatusProgressTask implements Runnable {
	public final SetStatusDialog dialog;
	public final int progress;

	public StatusProgressTask(SetStatusDialog dialog, int progress) {
		this.dialog = dialog;
		this.progress = progress;
	}

	@Override
	public final void run() {
		((ProgressBar) this.dialog.rootView.findViewById(R.id.deleteProgress)).setProgress(this.progress);
	}
}
