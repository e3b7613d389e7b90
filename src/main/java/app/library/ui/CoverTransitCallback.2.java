package app.library.ui;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicViewHolder;

import java.util.Map;

public final class CoverTransitCallback extends a0.x {
	public final Fragment fragment;
	public final int position;

	public CoverTransitCallback(final Fragment fragment, final int position) {
		super();
		this.fragment = fragment;
		this.position = position;
	}

	/**
	 * Clears the map first, so with no bound ComicViewHolder at position, no shared cover is
	 * registered at all.
	 */
	@Override
	public final void a(final Map map) {
		final RecyclerView.ViewHolder holder = ((ComicCategoryFragment)this.fragment).comicList.I(this.position);
		map.clear();
		if (holder instanceof ComicViewHolder) {
			map.put("cover_transit", ((ComicViewHolder)holder).coverImage);
		}
	}
}
