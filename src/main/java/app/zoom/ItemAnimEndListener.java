/*
 * When one item's bounds animation ends, reports that item's view holder as finished to the zoom
 * animator, so RecyclerView gets the holder back.
 */
package app.zoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ItemAnimEndListener extends AnimatorListenerAdapter {
   public final ItemAnimInfo info;
   public final ZoomItemAnimator owner;

   public ItemAnimEndListener(ZoomItemAnimator owner, ItemAnimInfo info) {
      this.owner = owner;
      this.info = info;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      this.owner.dispatchAnimationFinished(this.info.viewHolder);
   }
}
