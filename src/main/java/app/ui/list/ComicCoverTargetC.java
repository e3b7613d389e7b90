package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

/**
 * Puts the loaded bitmap into the holder's first cover image. The sink is unused.
 */
public final class ComicCoverTargetC extends t4.f_2<Bitmap> {
    public final CategoryViewHolder holder;

    public ComicCoverTargetC(CategoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void i(Bitmap resource, s4.e_2 sink) {
        this.holder.coverImage.setImageBitmap(resource);
    }
}
