/*
 * Runnable that sets a DeleteComicsDialog's deleteProgress bar to a fixed value. It must run on
 * the UI thread, after the dialog's view has been created.
 */
package app.dialogs;

import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.R;

public final class DeleteProgressTask implements Runnable {
	public final DeleteComicsDialog owner;
	public final int progress;

	public DeleteProgressTask(DeleteComicsDialog owner, int progress) {
		this.owner = owner;
		this.progress = progress;
	}

	@Override
	public final void run() {
		((ProgressBar) this.owner.rootView.findViewById(R.id.deleteProgress)).setProgress(this.progress);
	}
}
