/*
 * Glide view target for a CategoryViewHolder's cover image: the ImageView goes to ViewTarget for
 * sizing and request tracking, and a ready bitmap is set straight on it, ignoring the supplied
 * animation.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;
import com.bumptech.glide.request.animation.GlideAnimation;

public final class ThumbnailTarget extends ViewTarget<ImageView, Bitmap> {

    public final CategoryViewHolder row;

    public ThumbnailTarget(CategoryViewHolder row) {
        super(row.coverImage);
        this.row = row;
    }

    @Override
    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        row.coverImage.setImageBitmap(resource);
    }
}
