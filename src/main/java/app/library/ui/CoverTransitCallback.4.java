package app.library.ui;

import java.util.Map;

import app.adapter.ComicViewHolder;
import app.transition.SharedElementMapper;

public final class CoverTransitCallback extends SharedElementMapper {
   public final LibraryFragment2.ComicOpenTransition owner;
   public final int position;

   public CoverTransitCallback(final LibraryFragment2.ComicOpenTransition owner, final int position) {
      this.owner = owner;
      this.position = position;
   }

   /**
    * Replaces every shared element with the cover image under the name cover_transit, but only
    * when the holder at position is a ComicViewHolder. Otherwise the map is left as given.
    */
   @Override
   public final void mapSharedElements(Map names) {
      if (this.owner.fragment.comicList.I(this.position) != null && this.owner.fragment.comicList.I(this.position) instanceof ComicViewHolder) {
         names.clear();
         names.put("cover_transit", ((ComicViewHolder)this.owner.fragment.comicList.I(this.position)).coverImage);
      }

   }
}
