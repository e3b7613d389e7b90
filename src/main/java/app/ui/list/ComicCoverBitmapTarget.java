/*
 * Glide target that puts a loaded bitmap into the comic_cover image of a quick-info holder's popup
 * view.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import br.com.telbetix.leitor_manga.R;

public final class ComicCoverBitmapTarget extends SimpleTarget<Bitmap>  {
    public final LibraryAdapter3.QuickInfoTouchListener holder;

    public ComicCoverBitmapTarget(LibraryAdapter3.QuickInfoTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> t) {
        // Skips the update when the popup has no cover view or the bitmap is already recycled,
        // since a recycled bitmap cannot be drawn.
        if (holder.popupView.findViewById(R.id.comic_cover) == null || b.isRecycled())
            return;
        ((ImageView) holder.popupView.findViewById(R.id.comic_cover)).setImageBitmap(b);
    }
}
