package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

/**
 * An image-load target that puts a loaded bitmap into the holder's main cover.
 */
public final class CoverBitmapTarget2 extends t4.f_2<Bitmap> {
    public final CategoryViewHolder holder;

    public CoverBitmapTarget2(CategoryViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public final void i(Object obj, s4.e_2 transition) {
        // The transition argument is ignored, and the bitmap is set immediately.
        this.holder.coverImage.setImageBitmap((Bitmap) obj);
    }
}
