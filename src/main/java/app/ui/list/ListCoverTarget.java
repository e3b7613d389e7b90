package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.adapter.ComicListViewHolder;
import app.image.TransitionTarget;
import br.com.telbetix.leitor_manga.R;
import target.ImageTarget;

/**
 * Shows a loaded cover bitmap in a list row. If loading fails, the row shows the app icon drawable
 * instead.
 */
public final class ListCoverTarget extends ImageTarget<Bitmap> {
    public final ComicListViewHolder comicListViewHolder;

    @Override
    public final void onLoadFailed(Drawable drawable) {
        this.comicListViewHolder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
    }

    @Override
    public final void onResourceReady(Object obj, TransitionTarget transitionTarget) {
        // The loaded resource is cast to Bitmap, so a non-bitmap load would throw here.
        this.comicListViewHolder.coverImage.setImageBitmap((Bitmap) obj);
    }

    public ListCoverTarget(ComicListViewHolder comicListViewHolder2) {
        this.comicListViewHolder = comicListViewHolder2;
    }
}
