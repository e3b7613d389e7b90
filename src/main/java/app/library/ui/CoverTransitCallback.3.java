package app.library.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicViewHolder;

import java.util.Map;

public final class CoverTransitCallback extends a0.x {

    public final LibraryFragment2 fragment;

    public final int position;

    public CoverTransitCallback(LibraryFragment2 fragment, int position) {
        super();
        this.fragment = fragment;
        this.position = position;
    }

    /**
     * Maps "cover_transit" to the cover of the row at position. Rows without a bound
     * ComicViewHolder add nothing, and existing entries are kept.
     */
    @Override
    public void a(Map transits) {
        RecyclerView.ViewHolder holder = fragment.comicList.I(position);

        if (holder instanceof ComicViewHolder)
            transits.put("cover_transit", ((ComicViewHolder) holder).coverImage);
    }
}
