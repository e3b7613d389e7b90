/*
 * Glide ViewTarget that puts the decoded bitmap into a folder card's first cover view.
 * CategoryAdapter2 uses it in fold mode 1, and because it is bound to that view, Glide.clear on
 * the view cancels the load.
 */
package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;

public final class FolderFirstCoverAltTarget extends ViewTarget<ImageView, Bitmap> {

    public final CategoryViewHolder holder;

    public FolderFirstCoverAltTarget(CategoryViewHolder categoryViewHolder) {
        super(categoryViewHolder.coverImage);
        holder = categoryViewHolder;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transitionTarget){
        holder.coverImage.setImageBitmap(bitmap);
    }
}
