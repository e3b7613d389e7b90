package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

/**
 * Puts the loaded bitmap into the holder's third cover image. The sink is unused.
 */
public final class ComicThirdCoverTarget extends t4.f_2<Bitmap> {
    public final CategoryViewHolder holder;

    public ComicThirdCoverTarget(CategoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void i(Bitmap resource, s4.e_2 sink) {
        this.holder.coverImage3.setImageBitmap(resource);
    }
}
