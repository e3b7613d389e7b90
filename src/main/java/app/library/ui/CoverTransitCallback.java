/*
 * Shared-element callback that maps the cover image of the ComicViewHolder at a fixed adapter
 * position in owner.fragment's comicList to the name cover_transit. The owner is a
 * LibraryFragment2.FragmentHost, and the list is reached through its fragment each time the
 * callback runs.
 */
package app.library.ui;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.List;
import java.util.Map;

import app.adapter.ComicViewHolder;

public final class CoverTransitCallback extends SharedElementCallback {
   public final LibraryFragment2.FragmentHost owner;
   public final int position;

   public CoverTransitCallback(final LibraryFragment2.FragmentHost owner, final int position) {
      this.owner = owner;
      this.position = position;
   }

   /**
    * Replaces every shared element with the cover image under the name cover_transit, but only
    * when the holder at position is a ComicViewHolder. Otherwise the map is left as given.
    */
   @Override
   public final void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
      // The holder is looked up again on every call, so scrolling after construction changes what
      // is found.
      if (this.owner.fragment.comicList.findViewHolderForAdapterPosition(this.position) != null && this.owner.fragment.comicList.findViewHolderForAdapterPosition(this.position) instanceof ComicViewHolder) {
         sharedElements.clear();
         sharedElements.put("cover_transit", ((ComicViewHolder)this.owner.fragment.comicList.findViewHolderForAdapterPosition(this.position)).coverImage);
      }

   }
}
