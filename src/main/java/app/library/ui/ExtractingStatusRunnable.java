/*
 * Shows on the reader splash that an archive is being extracted, but only when indeterminate is
 * set. It looks up the splash progress bar, stores it on the listener and makes it indeterminate.
 * It then fills the splash status text with the extracting message for the given name.
 */
package app.library.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

public final class ExtractingStatusRunnable implements Runnable {

	public final ReaderLoadListener holder;
	public final boolean indeterminate;
	public final boolean solid;
	public final String name;
	
	public ExtractingStatusRunnable(ReaderLoadListener holder, boolean indeterminate, boolean solid, String name) {
		this.holder = holder;
		this.indeterminate = indeterminate;
		this.solid = solid;
		this.name = name;
	}
	
	@Override
	public void run() {
		ReaderLoadListener holder = this.holder;
		boolean indeterminate = this.indeterminate;
		boolean solid = this.solid;
		String name = this.name;
		{
			if(indeterminate) {
				holder.progressBar = (ProgressBar) holder.task.reader.activity.findViewById(
					R.id.splash_task_progress);
				holder.progressBar.setIndeterminate(true);
				TextView text = (TextView) holder.task.reader.activity.findViewById(R.id.splash_task_text);
				Resources resources = holder.task.reader.getResources();
				// Solid archives use their own message string; in both cases the name is filled
				// into the format.
				String extractingText = !solid ? String.format(resources.getString(
								R.string.reader_extracting), name)
				        : String.format(resources.getString(
                                R.string.reader_extracting_solid), name);
				// The text view may be absent from the layout; in that case only the progress bar
				// changes.
				if(text != null) {
					text.setVisibility(View.VISIBLE);
					text.setText(extractingText);
				}
			}
		}
	}
}
