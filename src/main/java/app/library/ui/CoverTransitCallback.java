package app.library.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicViewHolder;
import app.transition.SharedElementMapper;

import java.util.Map;

public final class CoverTransitCallback extends SharedElementMapper {

    private final ComicCategoryFragment fragment;
    private final int position;

    public CoverTransitCallback(final ComicCategoryFragment fragment, final int position){
        super();
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void captureSharedElements(Map map) {
        RecyclerView.c0_2 holder = fragment.comicList.I(position);
        if (holder instanceof ComicViewHolder) {
            map.put("cover_transit", ((ComicViewHolder) holder).coverImage);
        }
    }
}
