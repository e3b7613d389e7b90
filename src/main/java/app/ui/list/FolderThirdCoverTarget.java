package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.image.TransitionTarget;
import app.target.ImageTarget;

/**
 * Puts the loaded bitmap into coverImage3 of the holder given at construction. Only readiness is
 * handled.
 */
public final class FolderThirdCoverTarget extends ImageTarget<Bitmap> {

    public final CategoryViewHolder holder;

    public FolderThirdCoverTarget(CategoryViewHolder categoryViewHolder) {
        holder = categoryViewHolder;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, TransitionTarget transitionTarget){
        holder.coverImage3.setImageBitmap(bitmap);
    }

}
