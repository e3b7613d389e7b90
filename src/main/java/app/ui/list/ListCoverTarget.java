/*
 * Glide target for a comic row's cover that shows the bitmap when it arrives. On failure it shows
 * the same fallback drawable that ComicListAdapter gives 7z and cb7 files.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.ComicListViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;
import br.com.telbetix.leitor_manga.R;
import com.bumptech.glide.request.target.ViewTarget;
import android.widget.ImageView;

public final class ListCoverTarget extends ViewTarget<ImageView, Bitmap> {
    public final ComicListViewHolder comicListViewHolder;

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        this.comicListViewHolder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
    }

    @Override
    public final void onResourceReady(Bitmap obj, GlideAnimation<? super Bitmap> transitionTarget) {
        this.comicListViewHolder.coverImage.setImageBitmap((Bitmap) obj);
    }

    public ListCoverTarget(ComicListViewHolder comicListViewHolder2) {
        super(comicListViewHolder2.coverImage);
        this.comicListViewHolder = comicListViewHolder2;
    }
}
