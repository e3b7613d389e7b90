package app.ui.list;

import android.graphics.Bitmap;

import app.adapter.CategoryViewHolder;
import app.image.TransitionTarget;
import app.target.ImageTarget;

/**
 * Puts the loaded bitmap into coverImage2 of the holder given at construction. Only readiness is
 * handled.
 */
public final class SecondCoverTarget2 extends ImageTarget<Bitmap> {

    public final CategoryViewHolder holder;

    public SecondCoverTarget2(CategoryViewHolder categoryViewHolder) {
        holder = categoryViewHolder;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, TransitionTarget transitionTarget){
        holder.coverImage2.setImageBitmap(bitmap);
    }

}
