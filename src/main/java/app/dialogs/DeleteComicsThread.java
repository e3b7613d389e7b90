/*
 * Background worker for the delete-comics dialog. For each comic it removes the entry from the
 * in-memory sorted list and the database, optionally records the path as excluded from indexing,
 * optionally deletes the file directly or through a document tree, and deletes the cover image. It
 * works with the dialog's permissionPending and permissionDenied flags, waiting and repeating a
 * comic while a permission request is open. Afterwards it refreshes the open category, library and
 * history fragments, broadcasts a library update with the last read book, dismisses the dialog and
 * calls its dismiss callback.
 */
package app.dialogs;


import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseDialogFragment;
import app.database.LibraryDatabase;
import app.documentfile.DocumentFile;
import app.documentfile.TreeDocumentFile;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.DeleteItemsRunnable;
import app.library.ui.HistoryFragment;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import app.library.ui.RemoveItemsRunnable;
import app.library.ui.RemoveItemsTask;
import app.model.ComicBook;
import app.service.LibraryAction;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.io.File;

public final class DeleteComicsThread extends Thread
{
	public final DeleteComicsDialog owner;
	
	public DeleteComicsThread(DeleteComicsDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		// Taken before the loop and used for the fragment refresh at the end.
		FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
		
		// Both checkboxes are read once at the start; changing them while the thread runs has no
		// effect.
		boolean preventIndexation = ((CheckBox)owner.rootView.findViewById(R.id.prevent_indexation)).isChecked();
		boolean deleteFile = ((CheckBox)owner.rootView.findViewById(R.id.delete_real_file)).isChecked();
		
		// size is fixed at the start; index advances only when no permission request is pending.
		int size = owner.comics.size();
		int index = 0;
		
		// a comic is handled again when a permission request came up while it was processed
		while(true)
		{
			while(owner.permissionPending)
			{
				// spin until the pending permission request is answered
			}
			
			// Checked after the wait, so a comic being repeated is handled again before the loop
			// can end.
			if(index == size)
			{
				break;
			}
			
			ComicBook comic = owner.comics.get(index);
			
			KuroReaderApp app = KuroReaderApp.getInstance();
			// Makes sure the sorted list is loaded before removing from it, so the removal acts on
			// the loaded list.
			app.ensureItemsLoaded();
			app.sortedItems.remove(comic);
			// The entry is deleted by id together with the full path built from folder and file
			// name.
			KuroReaderApp.getInstance().database.deleteComic(comic.id, comic.filepath+ '/' + comic.filename);
			
			// The exclusion is recorded only when the file stays on disk; a deleted file has
			// nothing left to index.
			if(!deleteFile && preventIndexation)
			{
				// keep the file from being indexed again
				LibraryDatabase database = KuroReaderApp.getInstance().database;
				String path = comic.filepath+ '/' + comic.filename;
				ContentValues values = new ContentValues();
				values.put("name", path);
				database.comicWriter.insert("excluded_comics", "null", values);
			}
			
			if(deleteFile)
			{
				// A file writable through the File API is deleted directly; otherwise the
				// document-tree path below is tried.
				if(comic.getFile().canWrite())
				{
					try
					{
						comic.getFile().delete();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					TreeDocumentFile document = null;
					
					try
					{
						// No lookup happens while a permission request is pending, or after access
						// was refused. The comic is handled again after the wait because index is
						// not advanced.
						if(!owner.permissionPending && !owner.permissionDenied)
						{
							// Looked up by absolute path; the result is used only when it is
							// writable, and is then cast to TreeDocumentFile.
							DocumentFile file = DeleteComicsDialog.findDocumentFile(owner, comic.getFile().getAbsolutePath(), owner.getContext());
							
							if(file != null && file.canWrite())
							{
								document = (TreeDocumentFile)file;
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						KuroReaderApp.getInstance().broadcastLog("DeleteComicsDialog -> delete() : "+e.getMessage());
					}
					
					if(document != null)
					{
						try
						{
							// Deletes through the content resolver using the document's uri; any
							// failure is ignored.
							DocumentsContract.deleteDocument(document.context.getContentResolver(), document.uri);
						}
						catch(Exception e){}
					}
				}
			}
			
			// The cover image is removed whatever the delete options were.
			if(new File(comic.cover).exists())
			{
				new File(comic.cover).delete();
			}
			
			// For example, if a request came up while the second comic was handled, index stays 1,
			// the loop waits, and the second comic runs again.
			if(!owner.permissionPending)
			{
				index++;
			}
			
			if(owner.getActivity() != null)
			{
				// The value is index + 1, e.g. 2 after the first comic; it is posted only while
				// the dialog has an activity.
				owner.requireActivity().runOnUiThread(new DeleteProgressTask(owner, index + 1));
			}
		}
		
		// Each kind of fragment gets its own refresh: category and second library fragments on
		// their activity's UI thread, the first library fragment through its root view, and
		// history by reloading recents.
		if(fragmentManager != null)
		{
			for(Fragment fragment : fragmentManager.getFragments())
			{
				if(fragment instanceof ComicCategoryFragment)
				{
					ComicCategoryFragment categoryFragment = (ComicCategoryFragment)fragment;
					Activity activity = categoryFragment.activity;
					
					if(activity != null)
					{
						activity.runOnUiThread(new RemoveItemsTask(categoryFragment, owner.comics));
					}
				}
				else if(fragment instanceof LibraryFragment)
				{
					LibraryFragment libraryFragment = (LibraryFragment)fragment;
					libraryFragment.rootView.post(new RemoveItemsRunnable(libraryFragment, owner.comics));
				}
				else if(fragment instanceof LibraryFragment2)
				{
					LibraryFragment2 libraryFragment = (LibraryFragment2)fragment;
					Activity activity = libraryFragment.getActivity();
					
					if(activity != null)
					{
						activity.runOnUiThread(new DeleteItemsRunnable(libraryFragment, owner.comics));
					}
				}
				else if(fragment instanceof HistoryFragment)
				{
					Activity historyActivity = fragment.getActivity();
					if(historyActivity != null)
					{
						historyActivity.runOnUiThread(new ReloadLibraryRunnable(fragment));
					}
				}
			}
		}
		
		// The library page of another activity (the main screen, under the reader) drops them too,
		// and its resume button offers the last read comic left.
		Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
		intent.putExtra("LibraryManagerService", LibraryAction.UPDATE_LIST_AND_BOOK);
		intent.putExtra("book", LibraryFragment.getLastReadBook());
		LocalBroadcastManager.getInstance(KuroReaderApp.getInstance()).sendBroadcast(intent);
		
		// The callback runs after dismiss and on this worker thread.
		owner.dismiss();
		
		BaseDialogFragment.DismissCallback callback = owner.optionsView;
		
		if(callback != null)
		{
			callback.onDismissed();
		}
	}
}
