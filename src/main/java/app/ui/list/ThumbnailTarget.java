package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.target.ImageTarget;
import app.image.TransitionTarget;

/**
 * Puts a loaded bitmap into a category row's cover; the transition argument is ignored.
 */
public final class ThumbnailTarget extends ImageTarget<Bitmap> {

    public final CategoryViewHolder row;

    public ThumbnailTarget(CategoryViewHolder row) {
        this.row = row;
    }

    @Override
    public final void onResourceReady(Bitmap resource, TransitionTarget transition) {
        row.coverImage.setImageBitmap(resource);
    }
}
