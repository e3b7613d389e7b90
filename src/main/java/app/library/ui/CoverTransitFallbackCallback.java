package app.library.ui;

import androidx.fragment.app.Fragment;

import app.adapter.ComicViewHolder;

import java.util.Map;

public final class CoverTransitFallbackCallback extends a0.x {
	public final Fragment fragment;
	public final int position;

	public CoverTransitFallbackCallback(final Fragment fragment, final int position) {
		super();
		this.fragment = fragment;
		this.position = position;
	}

	/**
	 * Unlike CoverTransitCallback, this leaves the map untouched when the row isn't bound, so
	 * existing entries stay.
	 */
	@Override
	public final void a(final Map map) {
		if (((ComicCategoryFragment)this.fragment).comicList.I(this.position) != null && ((ComicCategoryFragment)this.fragment).comicList.I(this.position) instanceof ComicViewHolder) {
			map.clear();
			map.put("cover_transit", ((ComicViewHolder) ((ComicCategoryFragment)this.fragment).comicList.I(this.position)).coverImage);
		}
	}
}
