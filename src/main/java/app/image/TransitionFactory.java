/*
 * Builds a transition from a memory-cache flag and a first-resource flag.
 */
package app.image;

public interface TransitionFactory<R> {
   TransitionTarget<R> buildTransition(boolean fromMemoryCache, boolean isFirstResource);
}
