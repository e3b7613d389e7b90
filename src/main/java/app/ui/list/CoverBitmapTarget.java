/*
 * A Glide ViewTarget on a category holder's main cover view that puts the decoded bitmap straight
 * into it and ignores the transition. Because it is tied to that view, a newer Glide load on the
 * view replaces it.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;

public final class CoverBitmapTarget extends ViewTarget<ImageView, Bitmap> {
    public final CategoryViewHolder holder;

    public CoverBitmapTarget(CategoryViewHolder holder2) {
        super(holder2.coverImage);
        this.holder = holder2;
    }

    @Override
    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) resource;
        this.holder.coverImage.setImageBitmap(bitmap);
    }
}
