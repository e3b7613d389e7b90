/*
 * Loading callback that turns a chosen page into the open comic's cover. doWork loads the comic
 * archive, renders the page as a scaled bitmap, and writes it as JPEG to the comic's cover path.
 * onSuccess then stores the page index in the database and sends the changed item to the app. On
 * the UI thread it refreshes the library fragments and shows a toast, and it posts a task to the
 * splash cover view. onError shows a warning toast on the UI thread. Every step reaches the reader
 * through the action's fragment.
 */
package app.reader.actions;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.io.FileOutputStream;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.dialogs.LoadingDialog;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment;
import reader.ReaderFragment;
import app.ui.AlertToast;

public final class CoverGenerateTask
	extends LoadingDialog.LoadingCallback
{
	public final CoverEditAction action;
	/**
	 * The page is passed to getScaledBitmap for rendering and is also saved as the comic's
	 * coverPage.
	 */
	public final int pageIndex;
	
	@Override
	public final void onError(final Exception error)
	{
		super.onError(error);
		Activity host = ((ReaderFragment) action.fragment).activity;
		// Without an activity, no toast is shown and the error goes only through the base
		// handling.
		if(host != null)
		{
			// runOnUiThread moves the toast to the main thread, whichever thread onError runs on.
			host.runOnUiThread(new Runnable() {
				@Override
				public final void run()
				{
					AlertToast.showToastText(CoverGenerateTask.this.action.getContext(), R.drawable.ic_save_warning,
							((ReaderFragment) CoverGenerateTask.this.action.fragment).activity.getString(R.string.comic_info_cover_edit_generating_error),
							error.getMessage());
				}
			});
		}
	}
	
	@Override
	public final void onSuccess()
	{
		super.onSuccess();
		ReaderFragment reader = (ReaderFragment) action.fragment;
		// The index is stored on the comic object first, so both the database write and the
		// app-wide item update carry the new cover page.
		reader.currentComic.coverPage = this.pageIndex;
		KuroReaderApp.getInstance().database.updateCoverPage(reader.currentComic);
		KuroReaderApp.getInstance().applyItemUpdate(reader.currentComic);
		if(reader.activity != null)
		{
			reader.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run()
				{
					ReaderFragment current = (ReaderFragment) CoverGenerateTask.this.action.fragment;
					AlertToast.showToastText(CoverGenerateTask.this.action.getContext(), R.drawable.ic_done,
							current.activity.getString(R.string.comic_info_cover_edit_generating_success),
							current.activity.getString(R.string.changes_in_next_start));
					FragmentManager manager = current.activity.getSupportFragmentManager();
					if(manager.getFragments().size() != 0)
					{
						// Category fragments redraw their whole list. Library fragments refresh
						// only this one book.
						for(Fragment child : manager.getFragments())
						{
							if(child instanceof ComicCategoryFragment)
							{
								((ComicCategoryFragment) child).adapter.notifyDataSetChanged();
							}
							if(child instanceof LibraryFragment)
							{
								((LibraryFragment) child).refreshBook(current.currentComic);
							}
						}
					}
				}
			});
		}
		// View.post runs the task on the main thread after the view's pending work.
		reader.activity.findViewById(R.id.splash_cover).post(new app.ui.listeners.UiTaskRunnable(this, 21));
	}
	
	// Renders the chosen page and writes it as the comic's cover image
	@Override
	public final void doWork()
	{
		try
		{
			ReaderFragment reader = (ReaderFragment) action.fragment;
			ComicReader comicReader = ComicLoader.loadComic(action.getContext(), FileItem.fromItem(reader.currentComic), true);
			Bitmap bitmap = comicReader.getScaledBitmap(pageIndex, 800);
			if(!new File(reader.currentComic.cover).exists())
			{
				new File(reader.currentComic.cover).delete();
			}
			// With a null bitmap, the cover file is not written; the archive is only closed.
			if(bitmap == null)
			{
				comicReader.close();
			}
			else
			{
				FileOutputStream stream = new FileOutputStream(reader.currentComic.cover);
				// The page is written as JPEG at quality 70 out of 100, straight over the file at
				// the comic's cover path.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				stream.close();
				comicReader.close();
				// The bitmap is recycled after the write to free its pixel memory. It must not be
				// used after this line.
				bitmap.recycle();
			}
		}
		catch(Throwable thrown)
		{
			// Any throwable, including an IOException from the stream, leaves doWork unchanged and
			// unchecked.
			throw rethrow(thrown);
		}
	}
	
	public CoverGenerateTask(CoverEditAction action, int pageIndex) {
		super();
		this.action = action;
		this.pageIndex = pageIndex;
	}
	
	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException, so the compiler accepts the throw.
		// The cast is erased at runtime, so the original exception object goes up as it is.
		throw (T) thrown;
	}
}
