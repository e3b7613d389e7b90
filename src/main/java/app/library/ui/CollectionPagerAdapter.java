package app.library.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.list.CollectionAdapter;

import br.com.telbetix.leitor_manga.R;

public final class CollectionPagerAdapter extends CollectionAdapter {
	
	public final LibraryFragment owner;
	
	public CollectionPagerAdapter(LibraryFragment owner, FragmentActivity fm) {
		super(fm);
		this.owner = owner;
		// The super constructor calls setColumnCount before owner is set (the original inner
		// class had its outer reference first): the call is made again now.
		setColumnCount(this.allCategories.size());
	}

	@Override
	public int getViewMode() {
		return owner.foldListMode;
	}
	
	// Shows the empty-collections placeholder when there is nothing to list
	@Override
	public void setColumnCount(int columns) {
		if (owner == null) return;
		// A count of zero shows the no-collections view. In both branches the no-comics layout
		// stays hidden.
		if(columns == 0) {
			owner.noComicsLayout.setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.no_collections).setVisibility(View.VISIBLE);
		} else {
			owner.noComicsLayout.setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
		}
	}
}
