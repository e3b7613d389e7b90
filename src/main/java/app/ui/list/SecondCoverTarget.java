package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.image.TransitionTarget;
import target.ImageTarget;

/**
 * Shows a loaded bitmap in the second cover slot of a category cell. Only the success callback is
 * overridden.
 */
public final class SecondCoverTarget extends ImageTarget<Bitmap> {
    public final CategoryViewHolder categoryViewHolder;

    @Override
    public final void onResourceReady(Object obj, TransitionTarget transitionTarget) {
        this.categoryViewHolder.coverImage2.setImageBitmap((Bitmap) obj);
    }

    public SecondCoverTarget(CategoryViewHolder categoryViewHolder2) {
        this.categoryViewHolder = categoryViewHolder2;
    }
}
