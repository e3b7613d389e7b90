/*
 * Caches the cover image and the two text views of a contents row, looked up once in the
 * constructor.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;

/**
 * One chapter row of the table of contents (table_of_contents_row): the page thumbnail, the
 * chapter title and its page number.
 */
public final class TableOfContentsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until set; carries this row's thumbnail request along with the holder when the row is
     * reused.
     */
    public ThumbnailRequest coverRequest;

    public View root;
    public ImageView coverImage;
    public TextView titleText;
    public TextView pageText;

    public TableOfContentsViewHolder(@NonNull View itemView) {
        super(itemView);
        root = itemView;
        // toc_cover is also the id RootViewTarget looks up from the row root to show the loaded
        // thumbnail.
        coverImage = itemView.findViewById(R.id.toc_cover);
        titleText = itemView.findViewById(R.id.toc_title);
        pageText = itemView.findViewById(R.id.toc_page);
    }
}
