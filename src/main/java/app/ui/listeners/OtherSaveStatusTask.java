/*
 * Runnable for the metadata save screen, reaching the views through the SaveTaskCallback's
 * activity. Selector 0 sets the status text to syncing or finishing depending on whether library
 * resync is ticked; any other selector shows a not-writable save error toast and hides the
 * finish_saving overlay.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.R;

public final class OtherSaveStatusTask
	implements Runnable {

	public final int selector;
	public final SaveTaskCallback x;

	public OtherSaveStatusTask(SaveTaskCallback x, int selector) {
		this.x = x;
		this.selector = selector;
	}

	@Override
	public void run(){
		switch(selector){
			case 0:
				boolean b = x.activity.resyncCheckBox.isChecked();
				((TextView) x.activity.findViewById(R.id.saving_status_text)).
						setText(b ? R.string.sync_library_syncing_file : R.string.edit_comic_save_finishing);
				break;
			default:
				Context c = x.activity;
				AlertToast.showToastText(c, R.drawable.ic_save_warning, c.getString(R.string.edit_comic_save_error),
						x.activity.getString(R.string.error_file_not_writable));
				x.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
				break;
		}
	}
}
