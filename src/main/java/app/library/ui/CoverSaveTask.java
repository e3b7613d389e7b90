/*
 * Loading callback that turns one page of a comic into its cover. doWork renders the page scaled
 * to 800 and writes it as a JPEG at quality 70 to the comic's cover path. On success the page
 * number is stored on the comic, saved to the database and passed through applyItemUpdate; then,
 * on the UI thread, a toast confirms it and the open category and library fragments refresh. On
 * error a warning toast shows the exception message.
 */
package app.library.ui;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.dialogs.LoadingDialog;
import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.io.FileOutputStream;

import lombok.Lombok;

public final class CoverSaveTask extends LoadingDialog.LoadingCallback {

	public final ComicCategoryFragment.ComicPopupMenu holder;
	public final int page;

	@Override
    public void onSuccess() {
		super.onSuccess();
		holder.comic.coverPage = page;
		KuroReaderApp.getInstance().database.updateCoverPage(holder.comic);
		KuroReaderApp.getInstance().applyItemUpdate(holder.comic);
		// Without an attached activity there is no UI thread to post to, so the database update
		// still happens but no toast or refresh is shown.
		if(holder.fragment.getActivity() != null) {
			holder.fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertToast.showToastText(holder.fragment.getContext(), 
					    R.drawable.ic_done, 
						holder.fragment.getString(R.string.comic_info_cover_edit_generating_success), 
						holder.fragment.getString(R.string.changes_in_next_start));
					FragmentManager fm = holder.fragment.activity.getSupportFragmentManager();
					// Each ComicCategoryFragment in the activity's fragment manager redraws its
					// whole list, while each LibraryFragment refreshes only this comic.
					if(fm.getFragments().size() != 0) {
						for(Fragment frag : fm.getFragments()) {
							if(frag instanceof ComicCategoryFragment) {
								((ComicCategoryFragment) frag).adapter.notifyDataSetChanged();
							}
							if(frag instanceof LibraryFragment) {
								((LibraryFragment) frag).refreshBook(holder.comic);
							}
						}
					}
				}
			});
		}
	}

	// Renders the chosen page and stores it as the comic's cover image
	@Override
    public void doWork() {
	    try {
		    final ComicReader reader = ComicLoader.loadComic(holder.fragment.getContext(), FileItem.fromItem(holder.comic), true);
			Bitmap bitmap = reader.getScaledBitmap(page, 800);
			if(!new File(holder.comic.cover).exists())
				new File(holder.comic.cover).delete();
			FileOutputStream stream = new FileOutputStream(holder.comic.cover);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			stream.close();
			reader.close();
			bitmap.recycle();
		} catch (Throwable e) {
		    // The override declares no checked exceptions, so sneakyThrow rethrows any Throwable
		    // as it is, without wrapping it.
		    throw Lombok.sneakyThrow(e);
	    }
	}

	public CoverSaveTask(ComicCategoryFragment.ComicPopupMenu holder, int page) {
        super();
		this.holder = holder;
		this.page = page;
	}

	@Override
    public void onError(final Exception error) {
	    super.onError(error);
		if(holder.fragment.getActivity() != null) {
			holder.fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertToast.showToastText(holder.fragment.getContext(), 
                        R.drawable.ic_save_warning,
						holder.fragment.getString(R.string.comic_info_cover_edit_generating_error),
						error.getMessage());
				}
			});
		}
	}
}
