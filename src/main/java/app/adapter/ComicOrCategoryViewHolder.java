/*
 * One holder type serves two row layouts in a mixed comic and category list. The constructor's
 * viewType decides which set of child views is looked up, and the fields that belong to the other
 * layout stay null. bindProgress then fills a comic row's page counter and progress bar from a
 * ComicBook's saved page and page count.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import app.model.ComicBook;

import java.util.Locale;

public final class ComicOrCategoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Four request slots, none set in this class; the first sits beside the single comic cover and
     * the other three beside the category's three preview covers.
     */
    public ThumbnailRequest thumbnailRequest;
    public ThumbnailRequest coverRequest;
    public ThumbnailRequest cover2Request;
    public ThumbnailRequest cover3Request;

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

    public TextView countText;
    public CoverImageView categoryCover;
    public CoverImageView categoryCover2;
    public CoverImageView categoryCover3;
    public ImageView iconImage;

    /**
     * Only viewType 1 selects the comic layout; any other value, for example 0 or 2, falls through
     * to the category branch and looks up category_title and the three comic_cover ids.
     */
    public ComicOrCategoryViewHolder(int viewType, @NonNull View itemView) {
        super(itemView);

        root = itemView;

        if (viewType == 1) {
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
        } else {
            titleText = itemView.findViewById(R.id.category_title);
            countText = itemView.findViewById(R.id.category_book_count);
            categoryCover = itemView.findViewById(R.id.comic_cover);
            categoryCover2 = itemView.findViewById(R.id.comic_cover2);
            categoryCover3 = itemView.findViewById(R.id.comic_cover3);
            LinearLayout emptyLayout = itemView.findViewById(R.id.collection_no_books);
            iconImage = itemView.findViewById(R.id.simple_icon);
        }
    }

    /**
     * Valid only on a holder built with viewType 1. On a category holder the page texts are null
     * and get skipped, but progressBar is also null and is dereferenced whenever numPages is
     * non-zero.
     */
    public void bindProgress(ComicBook item) {
        if (null != totalPagesText && null != currentPageText) {
            currentPageText.setText(String.valueOf(item.savedPage));
            totalPagesText.setText(String.format(Locale.getDefault(), "/%d", item.numPages));
        }
        // The zero check avoids a division by zero, and integer division truncates: savedPage 25
        // of numPages 200 gives 2500 / 200 = 12 percent.
        if (item.numPages != 0)
            progressBar.setProgress((item.savedPage * 100) / item.numPages);
    }
}
