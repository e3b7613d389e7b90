/*
 * Caches the views of one comic row and fills its progress, series, author and extension fields
 * from a ComicBook. Each text bind method shows or hides its own view and tolerates a layout
 * without that view by null-checking it. bindProgress relies on the progress bar being present.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;

import app.model.ComicBook;

import java.util.Locale;

public final class ComicViewHolder extends RecyclerView.ViewHolder {

    public ThumbnailRequest thumbnailRequest;

    public View root;

    public TextView titleText;
    public TextView numberText;
    public ImageView coverImage;

    public ProgressBar progressBar;
    public BadgeProgressView statusBadge;

    public View checkableRoot;
    public ImageView checkableImage;

    public TextView authorText;
    public TextView seriesText;
    public TextView extensionText;
    public TextView totalPagesText;
    public TextView currentPageText;
    public TextView hdBadge;

    public ComicViewHolder(@NonNull View itemView) {
        super(itemView);

        root = itemView;

        titleText = itemView.findViewById(R.id.comic_title);
        numberText = itemView.findViewById(R.id.comic_number);
        coverImage = itemView.findViewById(R.id.comic_cover);
        progressBar = itemView.findViewById(R.id.comic_progress_bar);
        statusBadge = itemView.findViewById(R.id.reading_status_badge);
        checkableRoot = itemView.findViewById(R.id.checkableRootView);
        checkableImage = itemView.findViewById(R.id.checkable_img);

        TextView synopsisText = itemView.findViewById(R.id.comic_synopsis);
        authorText = itemView.findViewById(R.id.comic_author);
        seriesText = itemView.findViewById(R.id.comic_series);
        extensionText = itemView.findViewById(R.id.comic_extension);
        totalPagesText = itemView.findViewById(R.id.comic_total_pages);
        currentPageText = itemView.findViewById(R.id.comic_current_page);
        hdBadge = itemView.findViewById(R.id.hd_badge);
    }

    /**
     * The texts read like "37" and "/120"; the total goes through String.format with the default
     * locale, so its digits follow that locale.
     */
    public void bindProgress(ComicBook item) {
        if (null != totalPagesText && null != currentPageText) {
            currentPageText.setText(String.valueOf(item.savedPage));
            totalPagesText.setText(String.format(Locale.getDefault(), "/%d", item.numPages));
        }
        // Skipped when numPages is 0 to avoid dividing by zero; otherwise the percent is
        // truncated, e.g. 37 * 100 / 120 = 3700 / 120 = 30.
        if (item.numPages != 0)
            progressBar.setProgress((item.savedPage * 100) / item.numPages);
    }

    /**
     * The trimmed series from readState wins, and compiledName is the fallback when readState, its
     * series, or the trimmed series is null or empty; e.g. "  Night Run  " shows as "Night Run".
     */
    public void bindSeries(ComicBook item) {
        String text = item.compiledName;
        if (null != item.readState && null != item.readState.getSeries() && item.readState.getSeries().trim().length() != 0)
            text = item.readState.getSeries().trim();
        // A null or empty result hides the view with GONE so it takes no space; when seriesText
        // itself is null, nothing happens.
        if (null != text && text.length() != 0 && null != seriesText) { seriesText.setText(text); seriesText.setVisibility(View.VISIBLE); }
        else if (null != seriesText) seriesText.setVisibility(View.GONE);
    }

    /**
     * A non-empty authors array from readState replaces item.author, joined with ", ", so {"A",
     * "B"} becomes "A, B"; single entries are not trimmed or filtered.
     */
    public void bindAuthor(ComicBook item) {
        String text = item.author;
        if (null != item.readState && null != item.readState.getAuthors() && item.readState.getAuthors().length != 0)
            text = TextUtils.join(", ", item.readState.getAuthors());
        if (null != text && text.length() != 0 && null != authorText) { authorText.setText(text); authorText.setVisibility(View.VISIBLE); }
        else if (null != authorText) authorText.setVisibility(View.GONE);
    }

    /**
     * The extension is shown exactly as passed, with no case change; null or empty hides the view.
     */
    public void bindExtension(String ext) {
        if (null != ext && ext.length() != 0 && null != extensionText) { extensionText.setText(ext); extensionText.setVisibility(View.VISIBLE); }
        else if (null != extensionText) extensionText.setVisibility(View.GONE);
    }
}
