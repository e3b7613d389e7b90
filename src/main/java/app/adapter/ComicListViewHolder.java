/*
 * Caches the child views of one comic list row, so binding a recycled row needs no findViewById
 * calls; the constructor looks each one up once from the inflated item view.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;

/**
 * One row of the comic list (comic_item_list): cover, volume title, file name, year, type, size,
 * last-read date, series badge and reading progress.
 */
public final class ComicListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Starts null; holds the thumbnail request tied to this row and stays with the holder when
     * RecyclerView reuses the row.
     */
    public ThumbnailRequest coverRequest;

    public View root;
    public ImageView coverImage;
    public TextView volumeText;
    public TextView filenameText;
    public TextView yearText;
    public TextView typeText;
    public TextView sizeText;
    public TextView dateText;
    public View seriesBadge;
    public ProgressBar progressBar;

    public ComicListViewHolder(@NonNull View itemView) {
        super(itemView);
        // root is the same object as itemView, exposed as a plain field.
        root = itemView;
        // Each lookup returns null if the inflated layout lacks that id, so the layout and these
        // ids must stay in step.
        coverImage = itemView.findViewById(R.id.comic_cover);
        volumeText = itemView.findViewById(R.id.comic_volume);
        filenameText = itemView.findViewById(R.id.comic_filename);
        yearText = itemView.findViewById(R.id.comic_year);
        typeText = itemView.findViewById(R.id.comic_type);
        sizeText = itemView.findViewById(R.id.comic_size);
        dateText = itemView.findViewById(R.id.comic_date);
        seriesBadge = itemView.findViewById(R.id.comic_series_badge);
        progressBar = itemView.findViewById(R.id.comic_progress_bar);
    }
}
