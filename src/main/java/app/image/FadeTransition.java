/*
 * Fades the target's view in from fully transparent to opaque over the options' duration. It never
 * places the resource itself, so it always returns false.
 */
package app.image;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bumptech.glide.request.target.ViewTarget;

import java.util.Objects;

public final class FadeTransition<R> implements TransitionTarget<R> {
   public final FadeTransition.FadeOptions options;

   public FadeTransition(FadeTransition.FadeOptions options) {
      this.options = options;
   }

   @Override
   public final boolean transition(R current, TransitionTarget.TransitionCallback callback) {
      View view = ((ViewTarget) callback).getView();
      if (view != null) {
         // Cancels any animation already running on the view so two fades never overlap.
         view.clearAnimation();
         // The options must be ConstantFadeOptions; from CachedTransitionFactory that gives 300
         // ms.
         CachedTransitionFactory.ConstantFadeOptions fadeOptions = (CachedTransitionFactory.ConstantFadeOptions) this.options;
         Objects.requireNonNull(fadeOptions);
         Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
         alphaAnimation.setDuration(fadeOptions.duration);
         view.startAnimation(alphaAnimation);
      }

      return false;
   }

   public interface FadeOptions {
   }
}
