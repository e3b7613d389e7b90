/*
 * Receives a cover bitmap loaded by Glide and places it in the comic info fragment's cover view.
 */
package app.library.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import br.com.telbetix.leitor_manga.R;

public final class CoverBitmapTarget2
extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    public final ComicInfoFragment adapter;

    public CoverBitmapTarget2(ComicInfoFragment comicInfoFragment) {
        this.adapter = comicInfoFragment;
    }

    @Override
    public final void onResourceReady(Bitmap object, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) object;
        // Both checks must pass: the layout may no longer contain the cover view by delivery time,
        // and a bitmap already recycled would throw once the view draws it.
        if (this.adapter.rootView.findViewById(R.id.comic_cover) != null && !bitmap.isRecycled()) {
            ((ImageView) this.adapter.rootView.findViewById(R.id.comic_cover)).setImageBitmap(bitmap);
        }
    }
}
