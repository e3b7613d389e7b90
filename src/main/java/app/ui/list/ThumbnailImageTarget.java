/*
 * Glide target for a page thumbnail in the reading roll that shows the launcher placeholder while
 * loading and sets the bitmap once it is ready.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.PageViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import br.com.telbetix.leitor_manga.R;

public final class ThumbnailImageTarget extends SimpleTarget<Bitmap> {
    public final PageViewHolder holder;

    public ThumbnailImageTarget(PageViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onLoadStarted(Drawable d) {
        holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
    }

    @Override
    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> t) {
        // A recycled bitmap is skipped, since an ImageView cannot draw one.
        if (!b.isRecycled()) {
            holder.coverImage.setImageBitmap(b);
        }
    }
}
