/*
 * Sets the dialog's progress bar to a given value; the collection worker threads post it with
 * runOnUiThread, and it looks the bar up in rootView on each run.
 */
package app.dialogs;

import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.R;

public final class DeleteProgressRunnable implements Runnable
{
	public final BatchCollectionDialog dialog;
	public final int progress;
	
	public DeleteProgressRunnable(BatchCollectionDialog dialog, int progress)
	{
		this.dialog = dialog;
		this.progress = progress;
	}
	
	@Override
	public final void run()
	{
		((ProgressBar)dialog.rootView.findViewById(R.id.deleteProgress)).setProgress(progress);
	}
}
