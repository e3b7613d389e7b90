/*
 * Background worker that removes each comic in the dialog's list from the collection with the
 * dialog's collectionId and posts progress to the UI thread. It then has every
 * ComicCategoryFragment in the activity drop those comics, and dismisses the dialog.
 */
package app.dialogs;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.library.ui.ComicCategoryFragment;
import app.library.ui.RemoveItemsTask;
import app.model.ComicBook;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class CollectionRemoveThread extends Thread
{
	public final BatchCollectionDialog owner;
	
	public CollectionRemoveThread(BatchCollectionDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		int progress = 0;
		// Taken once before the loop, and used for the refresh after all removals.
		FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
		
		for(ComicBook comic : owner.comics)
		{
			KuroReaderApp.getInstance().database.removeComicFromCollection(owner.collectionId, comic.id);
			progress++;
			
			if(owner.getActivity() != null)
			{
				owner.requireActivity().runOnUiThread(new DeleteProgressRunnable(owner, progress + 1));
			}
		}
		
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
						// Each category fragment is updated on its own activity's UI thread, and
						// only if that activity is set.
						activity.runOnUiThread(new RemoveItemsTask(categoryFragment, owner.comics));
					}
				}
			}
		}
		
		owner.dismiss();
	}
}
