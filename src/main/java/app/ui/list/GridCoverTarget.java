/*
 * Glide target that fills a ComicOrCategoryViewHolder's cover with the launcher placeholder when
 * loading starts and with the bitmap once ready. The no-argument SimpleTarget constructor asks for
 * the original image size rather than the view's size.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.ComicOrCategoryViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import br.com.telbetix.leitor_manga.R;

public final class GridCoverTarget extends SimpleTarget<Bitmap> {
    public final ComicOrCategoryViewHolder holder;

    public GridCoverTarget(ComicOrCategoryViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onLoadStarted(Drawable d) {
        holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
    }

    @Override
    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> t) {
        holder.coverImage.setImageBitmap(b);
    }
}
