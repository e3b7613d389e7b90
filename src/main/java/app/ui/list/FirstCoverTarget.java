/*
 * Glide target that puts a loaded bitmap into the first cover view of a category holder;
 * CategoryGridAdapter uses it for the single-cover modes.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;

public final class FirstCoverTarget extends ViewTarget<ImageView, Bitmap> {
    public final CategoryViewHolder categoryViewHolder;

    @Override
    public final void onResourceReady(Bitmap obj, GlideAnimation<? super Bitmap> transitionTarget) {
        this.categoryViewHolder.coverImage.setImageBitmap((Bitmap) obj);
    }

    public FirstCoverTarget(CategoryViewHolder categoryViewHolder2) {
        super(categoryViewHolder2.coverImage);
        this.categoryViewHolder = categoryViewHolder2;
    }
}
