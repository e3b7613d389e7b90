/*
 * Cross-fades an ImageView from the drawable it already shows to a newly loaded one. When the view
 * shows nothing, it hands the new drawable to the fallback transition instead.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public final class CrossFadeTransition<T extends Drawable> implements TransitionTarget {
   public final TransitionTarget<T> delegate;
   public final int duration;

   public CrossFadeTransition(TransitionTarget<T> delegate, int duration) {
      this.delegate = delegate;
      this.duration = duration;
   }

   @Override
   public final boolean transition(Object current, TransitionTarget.TransitionCallback callback) {
      Drawable currentDrawable = (Drawable) current;
      ImageViewTarget imgTarget = (ImageViewTarget) callback;
      boolean crossFaded = false;
      Drawable oldDrawable = ((ImageView) imgTarget.getView()).getDrawable();
      if (oldDrawable != null) {
         // Layer order matters: index 0 is the old image shown at the start, and index 1 is the
         // new one it fades to.
         TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldDrawable, currentDrawable});
         // With cross-fade enabled, the old layer also fades out rather than staying drawn under
         // the new one.
         td.setCrossFadeEnabled(true);
         td.startTransition(this.duration);
         ((ImageView) imgTarget.getView()).setImageDrawable((Drawable) td);
         crossFaded = true;
      } else {
         // Nothing to fade from: let the fallback transition handle the new drawable
         ((TransitionTarget) this.delegate).transition(currentDrawable, callback);
      }

      // True only after a cross-fade. The fallback's own result is ignored, so a view with no old
      // image gives false.
      return crossFaded;
   }
}
