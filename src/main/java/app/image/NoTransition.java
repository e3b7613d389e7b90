/*
 * A transition that does nothing and returns false, plus shared single instances of it and of a
 * factory that always hands that instance out.
 */
package app.image;

public final class NoTransition<R> implements TransitionTarget<R> {
   public static final NoTransition.NoTransitionFactory NO_TRANSITION_FACTORY = new NoTransition.NoTransitionFactory<>();
   public static final NoTransition<?> NO_TRANSITION = new NoTransition<>();

   @Override
   public final boolean transition(R current, TransitionTarget.TransitionCallback callback) {
      return false;
   }

   public static final class NoTransitionFactory<R> implements TransitionFactory<R> {
      @Override
      public final TransitionTarget<R> buildTransition(boolean fromMemoryCache, boolean isFirstResource) {
         // Returning the one raw instance for any R is harmless, because it never reads its
         // arguments.
         return (TransitionTarget<R>) NoTransition.NO_TRANSITION;
      }
   }
}
