package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.image.TransitionTarget;
import app.target.ImageTarget;

/**
 * Shows the loaded cover bitmap in the holder's coverImage3.
 */
public final class CoverImageTarget2 extends ImageTarget<Bitmap> {
    public final CategoryViewHolder holder;

    public CoverImageTarget2(CategoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onResourceReady(Object resource, TransitionTarget transition) {
        // The cast is unchecked, so any resource that is not a Bitmap throws ClassCastException.
        Bitmap bitmap = (Bitmap) resource;
        this.holder.coverImage3.setImageBitmap(bitmap);
    }
}
