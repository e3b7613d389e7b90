/*
 * Caches the page-number text and thumbnail image of one page tile, plus two load slots: a
 * thumbnail request and a Glide bitmap target.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;

import com.bumptech.glide.request.target.Target;

public final class PageViewHolder extends RecyclerView.ViewHolder {

    public ThumbnailRequest thumbnailRequest;
    public Target<Bitmap> coverTarget;

    public FrameLayout root;
    public TextView pageNumberText;
    public ImageView coverImage;

    public PageViewHolder(@NonNull View itemView) {
        super(itemView);

        // The tile's root must be a FrameLayout; any other root makes this cast throw
        // ClassCastException.
        root = (FrameLayout) itemView;
        pageNumberText = itemView.findViewById(R.id.page_number);
        coverImage = itemView.findViewById(R.id.page_cover);
    }
}
