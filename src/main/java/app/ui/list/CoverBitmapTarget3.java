package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

/**
 * Puts the loaded bitmap into the third cover image. The second argument is unused.
 */
public final class CoverBitmapTarget3 extends t4.f_2<Bitmap> {
	public final CategoryViewHolder holder;
	
	public CoverBitmapTarget3(CategoryViewHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void i(Object b, s4.e_2 l) {
		holder.coverImage3.setImageBitmap((Bitmap) b);
	}
}
