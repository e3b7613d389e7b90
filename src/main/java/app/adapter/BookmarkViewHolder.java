/*
 * Holds the views of one bookmark row so a RecyclerView adapter can fill and recycle them without
 * repeated lookups; the constructor resolves every child once by id.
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
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class BookmarkViewHolder extends RecyclerView.ViewHolder {

    /**
     * A per-holder slot for a cover load; it is not set here, and because RecyclerView reuses
     * holders it can still hold a request made for an earlier item.
     */
    public ThumbnailRequest thumbnailRequest;

    public FrameLayout root;
    public ImageView coverImage;
    public TextView pageText;
    public TextView dateText;
    public TextView notesText;
    public CircleButton editButton;
    public CircleButton removeButton;

    public BookmarkViewHolder(@NonNull View itemView) {
        super(itemView);

        // The inflated row's root must itself be a FrameLayout, otherwise this cast throws
        // ClassCastException.
        root = (FrameLayout) itemView;
        coverImage = itemView.findViewById(R.id.bookmark_cover);
        pageText = itemView.findViewById(R.id.bookmark_page);
        dateText = itemView.findViewById(R.id.bookmark_date);
        notesText = itemView.findViewById(R.id.bookmark_notes_tv);
        editButton = itemView.findViewById(R.id.bookmark_edit);
        removeButton = itemView.findViewById(R.id.bookmark_remove);
    }
}
