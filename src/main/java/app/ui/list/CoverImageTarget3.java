/*
 * Glide view target for a ComicViewHolder's cover that shows the launcher placeholder when a load
 * begins and the decoded bitmap when it arrives. As a ViewTarget bound to the cover ImageView, it
 * lets Glide size the load from that view.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.ComicViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;
import br.com.telbetix.leitor_manga.R;

public final class CoverImageTarget3 extends ViewTarget<ImageView, Bitmap> {
    public final ComicViewHolder holder;

    public CoverImageTarget3(ComicViewHolder holder) {
        super(holder.coverImage);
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
