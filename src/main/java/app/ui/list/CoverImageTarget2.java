/*
 * Glide view target bound to a CategoryViewHolder's coverImage3: passing that view to ViewTarget
 * ties the request to it, and a ready bitmap is set straight onto the same view, ignoring the
 * transition.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;

public final class CoverImageTarget2 extends ViewTarget<ImageView, Bitmap> {
    public final CategoryViewHolder holder;

    public CoverImageTarget2(CategoryViewHolder holder) {
        super(holder.coverImage3);
        this.holder = holder;
    }

    @Override
    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) resource;
        this.holder.coverImage3.setImageBitmap(bitmap);
    }
}
