package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

/**
 * Shows the loaded bitmap in the holder's main cover image. The second argument is unused.
 */
public final class ThumbnailBitmapTarget extends t4.f_2<Bitmap> {
	public final CategoryViewHolder holder;

	public ThumbnailBitmapTarget(CategoryViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void i(Object b, s4.e_2 l) {
		holder.coverImage.setImageBitmap((Bitmap) b);
	}
}
