/*
 * Receives a bitmap from Glide and swaps it into a file row, showing the cover and hiding the
 * generic icon.
 */
package app.cover;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import br.com.telbetix.leitor_manga.R;

/**
 * Glide target of a file row (the file list without ThumbnailRequest): the loaded cover replaces
 * the row's type icon, as BitmapViewTarget does on the thumbnail path.
 */
public final class CoverTarget extends SimpleTarget<Bitmap> {
    public final View root;

    public CoverTarget(View root) {
        this.root = root;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        ImageView cover = root.findViewById(R.id.file_row_cover);
        // Rows without a cover view and recycled bitmaps are skipped, leaving the icon as it was;
        // drawing a recycled bitmap would throw.
        if (cover == null || bitmap.isRecycled()) return;
        cover.setImageBitmap(bitmap);
        cover.setVisibility(View.VISIBLE);
        View icon = root.findViewById(R.id.file_row_icon);
        // The icon is optional in the layout, so a missing one is simply not hidden.
        if (icon != null) icon.setVisibility(View.GONE);
    }
}
