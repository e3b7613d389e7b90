/*
 * Forwards each pinch callback from a ScaleGestureDetector to the zoom view's scale listener. The
 * field is read on every call, so a listener set or replaced later takes effect at once. With no
 * listener, onScale and onScaleBegin answer false and onScaleEnd does nothing. A false from
 * onScaleBegin makes the detector skip the rest of that gesture.
 */
package app.zoom;

import android.view.ScaleGestureDetector;

import br.com.telbetix.leitor_manga.views.zoom_recyclerview.ZoomRecyclerView;

public final class ZoomGestureForwarder implements ScaleGestureDetector.OnScaleGestureListener {
   public final ZoomRecyclerView zoomView;

   public ZoomGestureForwarder(ZoomRecyclerView zoomView) {
      this.zoomView = zoomView;
   }

   /**
    * True when the view currently holds a listener; checked before every forward because the field
    * may be null.
    */
   public final boolean isZoomReady() {
      boolean ready;
      if (this.zoomView.scaleListener != null) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   @Override
   public final boolean onScale(ScaleGestureDetector detector) {
      boolean handled = false;
      if (this.isZoomReady()) {
         ScaleGestureDetector.OnScaleGestureListener listener = this.zoomView.scaleListener;
         // The listener's answer goes back to the detector unchanged.
         boolean result = listener.onScale(detector);
         return result;
      } else {
         return handled;
      }
   }

   @Override
   public final boolean onScaleBegin(ScaleGestureDetector detector) {
      boolean handled = false;
      if (this.isZoomReady()) {
         ScaleGestureDetector.OnScaleGestureListener listener = this.zoomView.scaleListener;
         boolean result = listener.onScaleBegin(detector);
         return result;
      } else {
         return handled;
      }
   }

   @Override
   public final void onScaleEnd(ScaleGestureDetector detector) {
      if (this.isZoomReady()) {
         ScaleGestureDetector.OnScaleGestureListener listener = this.zoomView.scaleListener;
         listener.onScaleEnd(detector);
      }
   }
}
