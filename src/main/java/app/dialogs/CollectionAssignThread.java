/*
 * Background worker that adds each comic in the dialog's list to every selected collection it is
 * not already in, posts progress to the UI thread after each comic and dismisses the dialog when
 * done.
 */
package app.dialogs;

import app.model.ComicBook;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import collection.ComicCollection;

import java.util.ArrayList;

public final class CollectionAssignThread extends Thread
{
	public final BatchCollectionDialog owner;
	
	public CollectionAssignThread(BatchCollectionDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		int progress = 0;
		
		for(ComicBook comic : owner.comics)
		{
			// Reading the comic's current collection ids avoids adding it twice; for example, ids
			// [3] with collections 3 and 5 selected adds it only to 5.
			ArrayList<Integer> collections = KuroReaderApp.getInstance().database.getCollectionIdsForComic(comic.id);
			
			if(collections.size() == 0)
			{
				for(ComicCollection collection : owner.selectedCollections)
				{
					KuroReaderApp.getInstance().database.addComicToCollection(collection.id, comic.id);
				}
			}
			else
			{
				for(ComicCollection collection : owner.selectedCollections)
				{
					if(!collections.contains(collection.id))
					{
						KuroReaderApp.getInstance().database.addComicToCollection(collection.id, comic.id);
					}
				}
			}
			
			progress++;
			
			if(owner.getActivity() != null)
			{
				// Posted only while the dialog has an activity; the value is progress + 1, so
				// after the first of two comics the bar reads 2.
				owner.requireActivity().runOnUiThread(new DeleteProgressRunnable(owner, progress + 1));
			}
		}
		
		owner.dismiss();
	}
}
