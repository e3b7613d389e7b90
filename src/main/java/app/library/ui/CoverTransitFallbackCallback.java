/*
 * Shared-element callback for a ComicCategoryFragment's list that maps cover_transit to the cover
 * image of the row at the stored adapter position, replacing the framework's proposed names.
 */
package app.library.ui;

import androidx.fragment.app.Fragment;

import app.adapter.ComicViewHolder;

import java.util.Map;

public final class CoverTransitFallbackCallback extends androidx.core.app.SharedElementCallback {
	public final Fragment fragment;
	public final int position;

	public CoverTransitFallbackCallback(final Fragment fragment, final int position) {
		super();
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void onMapSharedElements(final java.util.List<String> names, final Map<String, android.view.View> map) {
		// With no holder at that position (the row is off screen) or a holder of another type, the
		// map is left untouched and the framework's own mapping applies.
		if (((ComicCategoryFragment)this.fragment).comicList.findViewHolderForAdapterPosition(this.position) != null && ((ComicCategoryFragment)this.fragment).comicList.findViewHolderForAdapterPosition(this.position) instanceof ComicViewHolder) {
			map.clear();
			map.put("cover_transit", ((ComicViewHolder) ((ComicCategoryFragment)this.fragment).comicList.findViewHolderForAdapterPosition(this.position)).coverImage);
		}
	}
}
