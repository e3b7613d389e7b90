package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.PageViewHolder;
import app.image.TransitionTarget;
import app.target.ImageTarget;
import br.com.telbetix.leitor_manga.R;

/**
 * Cover target for a page holder. On failure it falls back to the launcher drawable.
 */
public final class CoverBitmapTarget4 extends ImageTarget<Bitmap> {
   public final PageViewHolder holder;

   public CoverBitmapTarget4(PageViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void onLoadFailed(Drawable placeholder) {
      this.holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
   }

   @Override
   public final void onResourceReady(Object resource, TransitionTarget transition) {
      Bitmap bitmap = (Bitmap) resource;
      // A bitmap that has already been recycled cannot be drawn, so it is skipped.
      if (!bitmap.isRecycled()) {
         this.holder.coverImage.setImageBitmap(bitmap);
      }
   }
}
