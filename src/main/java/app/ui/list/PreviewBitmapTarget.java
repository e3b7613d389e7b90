package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

public final class PreviewBitmapTarget extends t4.f_2<Bitmap> {
	public final CategoryViewHolder holder;

	public PreviewBitmapTarget(CategoryViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void i(Object b, s4.e_2 l) {
		holder.coverImage.setImageBitmap((Bitmap) b);
	}
}
