/*
 * Applies the status selected in a SetStatusDialog to each of its comics on a background thread.
 * Each comic's read progress is written to the database and passed to applyItemUpdate, and
 * progress is posted to the dialog. When the list is done, the thread broadcasts a book-list
 * refresh and dismisses the dialog.
 */
package app.dialogs;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import app.model.ComicBook;

import app.service.LibraryAction;

public final class SetStatusThread extends Thread {
	public final SetStatusDialog owner;

	public SetStatusThread(SetStatusDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Read once, so changing the selection while the thread runs has no effect. If no id
		// matches a case, the comic's fields stay as they were but are still written.
		int radioOption = this.owner.statusOptions.getCheckedRadioButtonId();
		int size = this.owner.comics.size();
		int i = 0;
		int progress = 0;

		while (true) {
			int oi = i;
			if (oi != size) {
				ComicBook comic = this.owner.comics.get(i);
				switch (radioOption) {
					case R.id.set_status_new:
						// Timestamps are whole seconds since the epoch. The "new" status also
						// clears both page counters.
						comic.addDate = System.currentTimeMillis() / 1000L;
						comic.lastRead = System.currentTimeMillis() / 1000L;
						comic.savedPage = 0;
						comic.maxPage = 0;
						break;
					case R.id.set_status_reading:
						comic.lastRead = System.currentTimeMillis() / 1000L;
						// savedPage is raised to at least 1 and maxPage is set to it. savedPage 0
						// gives 1/1, and savedPage 37 gives 37/37.
						progress = Math.max(1, comic.savedPage);
						comic.savedPage = progress;
						comic.maxPage = progress;
						break;
					case R.id.set_status_finished:
						comic.lastRead = System.currentTimeMillis() / 1000L;
						// The finished status keeps the saved page, raised to at least 1, and sets
						// maxPage to the page count.
						comic.savedPage = Math.max(1, comic.savedPage);
						comic.maxPage = comic.numPages;
				}

				KuroReaderApp.getInstance().database.updateReadProgress(comic.id, comic.lastRead, comic.addDate,
						comic.savedPage, comic.maxPage);

				KuroReaderApp.getInstance().applyItemUpdate(comic);

				i = oi + 1;

				SetStatusDialog dialog = this.owner;
				// Computed after i is incremented, so after the first comic the posted value is 2.
				progress = i + 1;
				// Progress is posted only while the dialog is attached to an activity.
				if (dialog.getActivity() != null) {
					dialog.requireActivity()
							.runOnUiThread(new StatusProgressTask(dialog, progress));
				}
			} else {
				// Exceptions from the broadcast or the dismiss are printed, and the thread ends
				// either way.
				try {
					Intent intent = new Intent(
							"br.com.telbetix.leitor_manga.ACTION_LIBRARY");
					intent.putExtra(
							"LibraryManagerService",
							LibraryAction.UPDATE_BOOK_LIST);
					LocalBroadcastManager.getInstance(this.owner.getActivity()).sendBroadcast(intent);

					this.owner.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			}
		}
	}
}
