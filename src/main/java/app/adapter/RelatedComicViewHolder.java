/*
 * Caches the cover, title, volume and type views of one related-comic tile, plus a thumbnail
 * request slot; each view is looked up once by id.
 */
package app.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;

public final class RelatedComicViewHolder extends RecyclerView.ViewHolder {

    public ThumbnailRequest thumbnailRequest;

    public FrameLayout root;
    public ImageView coverImage;
    public TextView titleText;
    public TextView volumeText;
    public TextView typeText;

    public RelatedComicViewHolder(@NonNull View itemView) {
        super(itemView);

        // The tile root must be a FrameLayout, or this cast throws. The cover reuses the
        // comic_cover id of the comic layouts.
        root = (FrameLayout) itemView;
        coverImage = itemView.findViewById(R.id.comic_cover);
        titleText = itemView.findViewById(R.id.related_title);
        volumeText = itemView.findViewById(R.id.related_volume);
        typeText = itemView.findViewById(R.id.related_type);
    }
}
