/*
 * Gives a fade only to fresh loads of the first resource, reusing one FadeTransition per factory;
 * every other case gets no transition.
 */
package app.image;

public final class FadeTransitionFactory<R> implements TransitionFactory<R> {
   public FadeTransition cachedFade;
   public final FadeTransition.FadeOptions fadeOptions;

   public FadeTransitionFactory(FadeTransition.FadeOptions fadeOptions) {
      this.fadeOptions = fadeOptions;
   }

   @Override
   public final TransitionTarget<R> buildTransition(boolean fromMemoryCache, boolean isFirstResource) {
      // For example, (false, true) gets the fade, while (true, true) or (false, false) gets
      // NoTransition.
      if (!fromMemoryCache && isFirstResource) {
         if (this.cachedFade == null) {
            this.cachedFade = new FadeTransition<>(this.fadeOptions);
         }

         return this.cachedFade;
      }

      return (TransitionTarget<R>) NoTransition.NO_TRANSITION;
   }
}
