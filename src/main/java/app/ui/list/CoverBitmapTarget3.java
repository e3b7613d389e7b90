/*
 * Loads a Glide bitmap into a category row's third cover image; the view target is bound to
 * coverImage3, which the callback then fills.
 */
package app.ui.list;

import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

public final class CoverBitmapTarget3 extends ViewTarget<ImageView, Bitmap> {
	public final CategoryViewHolder holder;
	
	public CoverBitmapTarget3(CategoryViewHolder holder) {
		super(holder.coverImage3);
		this.holder = holder;
	}
	
	@Override
	public final void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> l) {
		// The animation argument is ignored, so the bitmap appears without a transition.
		holder.coverImage3.setImageBitmap((Bitmap) b);
	}
}
