/*
 * Callback target for ThumbnailAdapter's high-resolution thumbnail requests on one PageViewHolder.
 * Bounds come from the current size of coverImage. Start and success events are posted to the view
 * as UiStepRunnable and UiUpdateTask, so the holder changes on the UI thread. Errors change
 * nothing.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.util.Objects;

import app.adapter.PageViewHolder;
import thumbnails.ViewTarget;
import app.ui.listeners.UiUpdateTask;

public final class ThumbImageTarget extends ViewTarget {
   public final ThumbnailAdapter adapter;
   public final PageViewHolder holder;

   public ThumbImageTarget(ThumbnailAdapter adapter, View view, PageViewHolder holder) {
      super(view);
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final Rect getBounds() {
      try {
         // Before layout both sizes are 0, giving an empty rectangle; an exception is logged and
         // null is returned.
         int width = this.holder.coverImage.getWidth();
         int height = this.holder.coverImage.getHeight();
         if (width == 0) {
            Objects.requireNonNull(this.adapter);
            width = 0;
         }

         if (height == 0) {
            Objects.requireNonNull(this.adapter);
            height = 0;
         }

         return new Rect(0, 0, width, height);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public final void onSuccess(Bitmap bitmap) {
      View view = this.view;
      PageViewHolder holder = this.holder;
      view.post(new UiUpdateTask(holder, bitmap, 2));
   }

   @Override
   public final void onStart() {
      this.view.post(new app.ui.listeners.UiStepRunnable(this.holder, 8));
   }

   @Override
   public final void onError() {
   }
}
