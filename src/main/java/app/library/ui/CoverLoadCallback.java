/*
 * Glide target that puts a loaded bitmap into the comic_cover image of the fragment that owns the
 * given CoverEditTask.
 */
package app.library.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import br.com.telbetix.leitor_manga.R;

public final class CoverLoadCallback extends SimpleTarget<Bitmap> {

    public final CoverEditTask editTask;

    public CoverLoadCallback(CoverEditTask editTask) {
        this.editTask = editTask;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        final Bitmap image = (Bitmap) resource;
        // Skipped if rootView no longer contains the cover view or the bitmap was already
        // recycled, since a recycled bitmap can't be drawn.
        if (editTask.fragment2.rootView.findViewById(R.id.comic_cover) == null || image.isRecycled()) return;
        ((ImageView) editTask.fragment2.rootView.findViewById(R.id.comic_cover)).setImageBitmap(image);
    }
}
