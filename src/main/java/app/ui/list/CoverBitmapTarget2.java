/*
 * Glide target that puts the finished bitmap into the holder's first cover view, ignoring the
 * animation argument. It keeps only the holder it was constructed with.
 */
package app.ui.list;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;

public final class CoverBitmapTarget2 extends SimpleTarget<Bitmap> {
    public final CategoryViewHolder holder;

    public CoverBitmapTarget2(CategoryViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public final void onResourceReady(Bitmap obj, GlideAnimation<? super Bitmap> transition) {
        this.holder.coverImage.setImageBitmap((Bitmap) obj);
    }
}
