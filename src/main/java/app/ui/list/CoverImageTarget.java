/*
 * Glide target bound to a book card's cover view. It shows the launcher image while the load runs
 * and the decoded bitmap once ready. Because it is a ViewTarget, Glide.clear on that view cancels
 * the load.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.ComicViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;
import br.com.telbetix.leitor_manga.R;

public final class CoverImageTarget extends ViewTarget<ImageView, Bitmap> {

    public final ComicViewHolder holder;

    public CoverImageTarget(ComicViewHolder comicViewHolder) {
        super(comicViewHolder.coverImage);
        holder = comicViewHolder;
    }

    @Override
    public final void onLoadStarted(Drawable drawable){
        holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transitionTarget){
        holder.coverImage.setImageBitmap(bitmap);
    }
}
