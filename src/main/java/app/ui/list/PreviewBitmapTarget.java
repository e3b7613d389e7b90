/*
 * Loads a Glide bitmap into a category row's main cover image; the view target is bound to
 * coverImage, which the callback then fills.
 */
package app.ui.list;

import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

public final class PreviewBitmapTarget extends ViewTarget<ImageView, Bitmap> {
	public final CategoryViewHolder holder;

	public PreviewBitmapTarget(CategoryViewHolder holder) {
		super(holder.coverImage);
		this.holder = holder;
	}

	@Override
	public final void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> l) {
		// The animation argument is ignored, so the bitmap appears without a transition.
		holder.coverImage.setImageBitmap((Bitmap) b);
	}
}
