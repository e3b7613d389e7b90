/*
 * Maps a shared element transition onto the cover image of the comic list row at a fixed adapter
 * position.
 */
package app.library.ui;

import app.adapter.ComicViewHolder;

import java.util.Map;

public final class CoverTransitionSharedElements
extends androidx.core.app.SharedElementCallback {
    public final CategoryHost outer;
    public final int position;

    public CoverTransitionSharedElements(CategoryHost transition, int position) {
        this.outer = transition;
        this.position = position;
    }

    @Override
    public final void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
        // Only when that row is laid out and holds a ComicViewHolder is the map cleared and
        // cover_transit bound to its cover; a row scrolled off screen leaves the map as it was
        // given.
        if (this.outer.fragment.comicList.findViewHolderForAdapterPosition(this.position) != null && this.outer.fragment.comicList.findViewHolderForAdapterPosition(this.position) instanceof ComicViewHolder) {
            map.clear();
            map.put("cover_transit", ((ComicViewHolder) this.outer.fragment.comicList.findViewHolderForAdapterPosition(this.position)).coverImage);
        }
    }
}
