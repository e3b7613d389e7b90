/*
 * Caches the views of one file-browser row (name, icon, size, date, cover, status badge,
 * extension) and carries per-row state: a thumbnail request, a Glide bitmap target and a selection
 * flag.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.Target;

public final class FileViewHolder extends RecyclerView.ViewHolder {

    public ThumbnailRequest thumbnailRequest;

    public View root;
    public TextView nameText;
    public ImageView iconImage;
    public TextView sizeText;
    public TextView dateText;
    public CoverImageView coverImage;
    public TextView statusBadge;
    public TextView extensionText;

    /**
     * A Glide Target<Bitmap> slot that starts null; this holder never assigns it.
     */
    public Target<Bitmap> fileEntry;
    /**
     * Starts false for each new holder; since RecyclerView reuses holders, a value set for one
     * item stays until it is written again.
     */
    public boolean selected = false;

    public FileViewHolder(@NonNull View itemView) {
        super(itemView);

        // The root is kept as a plain View with no cast, so any root layout type works.
        root = itemView;

        nameText = itemView.findViewById(R.id.file_row_text);
        iconImage = itemView.findViewById(R.id.file_row_icon);
        sizeText = itemView.findViewById(R.id.file_row_size);
        dateText = itemView.findViewById(R.id.file_row_date);
        coverImage = itemView.findViewById(R.id.file_row_cover);
        statusBadge = itemView.findViewById(R.id.reading_status_badge);
        extensionText = itemView.findViewById(R.id.file_extension);
    }
}
