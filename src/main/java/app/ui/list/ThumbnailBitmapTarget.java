/*
 * Delivers a Glide bitmap to a category row's main cover image through a SimpleTarget, which,
 * unlike a view target, is not bound to that image view.
 */
package app.ui.list;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

public final class ThumbnailBitmapTarget extends SimpleTarget<Bitmap> {
	public final CategoryViewHolder holder;

	public ThumbnailBitmapTarget(CategoryViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> l) {
		holder.coverImage.setImageBitmap((Bitmap) b);
	}
}
