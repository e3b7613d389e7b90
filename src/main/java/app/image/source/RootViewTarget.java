/*
 * A Glide target bound to a row's root view rather than to an ImageView; it looks the image up
 * each time a bitmap arrives.
 */
package app.image.source;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import br.com.telbetix.leitor_manga.R;

/**
 * Shows a loaded page thumbnail in the cover image of a table-of-contents row, found from the
 * row's root view. A recycled bitmap is skipped, as drawing it would throw.
 */
public final class RootViewTarget extends SimpleTarget<Bitmap> {
    public final View root;

    public RootViewTarget(View root) {
        this.root = root;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        ImageView cover = root.findViewById(R.id.toc_cover);
        // If the root has no toc_cover view or the bitmap was recycled, the load is dropped and
        // the row keeps its old image.
        if (cover != null && !bitmap.isRecycled()) {
            cover.setImageBitmap(bitmap);
        }
    }
}
