/*
 * Glide target that puts a loaded bitmap into the second cover view of a category holder, the
 * counterpart of FirstCoverTarget for coverImage2.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;

public final class SecondCoverTarget extends ViewTarget<ImageView, Bitmap> {
    public final CategoryViewHolder categoryViewHolder;

    @Override
    public final void onResourceReady(Bitmap obj, GlideAnimation<? super Bitmap> transitionTarget) {
        this.categoryViewHolder.coverImage2.setImageBitmap((Bitmap) obj);
    }

    public SecondCoverTarget(CategoryViewHolder categoryViewHolder2) {
        super(categoryViewHolder2.coverImage2);
        this.categoryViewHolder = categoryViewHolder2;
    }
}
