/*
 * Lets a drawable transition run on a bitmap result. Building a transition asks the delegate, a
 * CachedTransitionFactory made per instance, for a drawable transition and wraps it. Running the
 * wrapper turns the bitmap into a BitmapDrawable and passes that on with the same callback.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.ViewTarget;

import java.util.Objects;

public abstract class BitmapToDrawableFactory<T> implements TransitionFactory<T> {
   public final TransitionFactory<Drawable> delegate;

   public BitmapToDrawableFactory() {
      CachedTransitionFactory factory = new CachedTransitionFactory<>();
      this.delegate = factory;
   }

   @Override
   public final TransitionTarget<T> buildTransition(boolean fromMemoryCache, boolean isFirstResource) {
      // The delegate is always asked as if for a first resource, so only fromMemoryCache chooses
      // between no transition and the cross-fade.
      TransitionTarget<Drawable> target = this.delegate.buildTransition(fromMemoryCache, true);
      return new BitmapToDrawableFactory.BitmapDrawableTransition(target);
   }

   public final class BitmapDrawableTransition implements TransitionTarget<T> {
      public final TransitionTarget<Drawable> delegate;

      public BitmapDrawableTransition(TransitionTarget<Drawable> delegate) {
         this.delegate = delegate;
      }

      @Override
      public final boolean transition(T current, TransitionTarget.TransitionCallback callback) {
         // The callback must be a Glide ViewTarget; its view's resources give the new
         // BitmapDrawable the screen density.
         Resources resources = ((ViewTarget) callback).getView().getResources();
         // Requires the enclosing factory to be a BitmapDrawableFactory, because the cast throws
         // for any other subclass.
         BitmapDrawableFactory factory = (BitmapDrawableFactory) BitmapToDrawableFactory.this;
         Objects.requireNonNull(factory);
         Bitmap bitmap = (Bitmap) current;
         BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
         return this.delegate.transition(drawable, callback);
      }
   }
}
