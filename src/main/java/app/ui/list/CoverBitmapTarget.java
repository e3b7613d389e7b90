package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Puts the loaded bitmap into the category row's first cover, on the holder given at construction.
 */
public final class CoverBitmapTarget extends SimpleTarget<Bitmap> {
    public final CategoryViewHolder holder;

    public CoverBitmapTarget(CategoryViewHolder holder2) {
        super();
        this.holder = holder2;
    }

    @Override
    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) resource;
        this.holder.coverImage.setImageBitmap(bitmap);
    }
}
