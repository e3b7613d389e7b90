/*
 * Glide callback target that puts a loaded page bitmap into a PageViewHolder's coverImage, used by
 * ThumbnailAdapter when high-resolution previews are off. A failed load shows the launcher icon
 * instead.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.PageViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import br.com.telbetix.leitor_manga.R;

public final class CoverBitmapTarget4 extends SimpleTarget<Bitmap> {
   public final PageViewHolder holder;

   public CoverBitmapTarget4(PageViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void onLoadFailed(Exception e, Drawable placeholder) {
      this.holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
   }

   @Override
   public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
      Bitmap bitmap = (Bitmap) resource;
      // A bitmap that is already recycled is skipped, leaving the current image.
      if (!bitmap.isRecycled()) {
         this.holder.coverImage.setImageBitmap(bitmap);
      }
   }
}
