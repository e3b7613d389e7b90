package app.library.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterSetRunnable implements Runnable {

	public final LibraryFragment owner;
	public final RecyclerView.Adapter adapter;
	
	public AdapterSetRunnable(LibraryFragment fragment, RecyclerView.Adapter adapter) {
		owner = fragment;
		this.adapter = adapter;
	}
	
	@Override
	public void run() {
		RecyclerView comicList = owner.comicList;
		// The list may be gone by the time this runs, or show another view than the folders (5)
		// that the loading thread built this adapter for; then no adapter is set.
		if(comicList != null && owner.libraryMode == 5)
			comicList.setAdapter(adapter);
	}
}
