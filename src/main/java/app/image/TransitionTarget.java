/*
 * Runs a transition on a new value; the callback interface declares no methods.
 */
package app.image;

public interface TransitionTarget<R> {
   boolean transition(R current, TransitionTarget.TransitionCallback callback);

   public interface TransitionCallback {
   }
}
