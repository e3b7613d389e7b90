/*
 * Runs when the whole end-of-gesture animation set finishes, clearing the grid-changed flag and
 * dropping the set so that isRunning reports false again.
 */
package app.zoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ZoomAnimatorListener extends AnimatorListenerAdapter {
   public final ZoomItemAnimator owner;

   public ZoomAnimatorListener(ZoomItemAnimator owner) {
      this.owner = owner;
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      this.owner.gridChanged = false;
      this.owner.animatorSet = null;
   }
}
