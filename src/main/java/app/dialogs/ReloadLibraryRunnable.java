/*
 * Refreshes the cached recents list from the database under the application instance's lock, then
 * has the given fragment, which has to be a HistoryFragment for the cast, reload its history.
 */
package app.dialogs;

import androidx.fragment.app.Fragment;

import app.library.ui.HistoryFragment;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class ReloadLibraryRunnable implements Runnable
{
	public final Fragment fragment;
	
	public ReloadLibraryRunnable(Fragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void run()
	{
		KuroReaderApp app = KuroReaderApp.getInstance();
		
		// The lock on the application instance makes the cachedItems swap exclusive against other
		// code that synchronizes on that instance.
		synchronized(app)
		{
			app.cachedItems = app.database.getRecents();
		}
		
		((HistoryFragment)fragment).reloadHistory();
	}
}
