package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.image.TransitionTarget;
import target.ImageTarget;

/**
 * Shows a loaded bitmap in the first cover slot of a category cell. Only the success callback is
 * overridden.
 */
public final class FirstCoverTarget extends ImageTarget<Bitmap> {
    public final CategoryViewHolder categoryViewHolder;

    @Override
    public final void onResourceReady(Object obj, TransitionTarget transitionTarget) {
        this.categoryViewHolder.coverImage.setImageBitmap((Bitmap) obj);
    }

    public FirstCoverTarget(CategoryViewHolder categoryViewHolder2) {
        this.categoryViewHolder = categoryViewHolder2;
    }
}
