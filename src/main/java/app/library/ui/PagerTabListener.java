/*
 * Holds a LibraryFragment for a CollectionAdapter.Listener and overrides no listener method.
 */
package app.library.ui;

import app.ui.list.CollectionAdapter;

public final class PagerTabListener implements CollectionAdapter.Listener {
	
	public final LibraryFragment owner;
	
	public PagerTabListener(LibraryFragment fragment) {
		owner = fragment;
	}
}
