/*
 * Runnable posted by SaveProgressCallback2 onto the UI thread. Selector 0, sent once the archive
 * size is known, replaces the saved screen with the saving screen; any other selector, sent when
 * the new file cannot be moved into place, shows the not-writable error and hides the
 * finish_saving overlay.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;

import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.R;

public final class SaveScreenTask
	implements Runnable {

	public final int selector;
	public final SaveProgressCallback2 x;

	public SaveScreenTask(SaveProgressCallback2 x, int selector) {
		this.x = x;
		this.selector = selector;
	}

	@Override
	public void run(){
		switch(selector){
			case 0:
				x.activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
				x.activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
				break;
			default:
				Context c=x.activity;
				AlertToast.showToastText(c, R.drawable.ic_save_warning, c.getString(R.string.edit_comic_save_error),
						x.activity.getString(R.string.error_file_not_writable));
				x.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
				break;
		}
	}
}
