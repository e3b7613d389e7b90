/*
 * Glide target that writes the loaded bitmap into the holder's coverImage2. It wraps that same
 * view in ViewTarget and ignores the animation argument, so the cover appears without a
 * transition.
 */
package app.ui.list;

import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

public final class ComicSecondCoverTargetB extends ViewTarget<ImageView, Bitmap> {
    public final CategoryViewHolder holder;

    public ComicSecondCoverTargetB(CategoryViewHolder holder) {
        super(holder.coverImage2);
        this.holder = holder;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> sink) {
        this.holder.coverImage2.setImageBitmap(resource);
    }
}
