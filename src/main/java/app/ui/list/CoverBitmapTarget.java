package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.image.TransitionTarget;
import targets.ImageTarget;

/**
 * Puts the loaded bitmap into the category row's first cover, on the holder given at construction.
 */
public final class CoverBitmapTarget extends ImageTarget<Bitmap> {
    public final CategoryViewHolder holder;

    public CoverBitmapTarget(CategoryViewHolder holder2) {
        super();
        this.holder = holder2;
    }

    @Override
    public final void onResourceReady(Object resource, TransitionTarget transition) {
        Bitmap bitmap = (Bitmap) resource;
        this.holder.coverImage.setImageBitmap(bitmap);
    }
}
