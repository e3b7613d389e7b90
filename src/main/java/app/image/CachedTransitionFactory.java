/*
 * Picks the transition for a drawable load: none for a memory-cache hit, and otherwise one
 * cross-fade that is built on first use and returned on every later call.
 */
package app.image;

import android.graphics.drawable.Drawable;

public final class CachedTransitionFactory<T extends Drawable> implements TransitionFactory<T> {
   public CrossFadeTransition<T> cachedTransition;
   public final FadeTransitionFactory<T> fadeFactory;

   public CachedTransitionFactory() {
      FadeTransitionFactory<T> factory = new FadeTransitionFactory<>(new CachedTransitionFactory.ConstantFadeOptions());
      this.fadeFactory = factory;
   }

   @Override
   public final TransitionTarget<T> buildTransition(boolean fromMemoryCache, boolean isFirstResource) {
      if (fromMemoryCache) {
         return (TransitionTarget<T>) NoTransition.NO_TRANSITION;
      }
      if (this.cachedTransition == null) {
         // Asking as a fresh first load makes the fade factory return a real FadeTransition, which
         // runs when the view has no old drawable.
         TransitionTarget<T> fadeTransition = this.fadeFactory.buildTransition(false, true);
         this.cachedTransition = new CrossFadeTransition<>(fadeTransition, 300);
      }

      return this.cachedTransition;
   }

   /**
    * Fixed 300 ms duration for the fallback fade, the same as the cross-fade.
    */
   public static final class ConstantFadeOptions implements FadeTransition.FadeOptions {
      public final int duration;

      public ConstantFadeOptions() {
         this.duration = 300;
      }
   }
}
