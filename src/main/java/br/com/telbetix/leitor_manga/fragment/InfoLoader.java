/*
 * Loads a comic's page data off the UI thread for the bottom sheet, then fills the sheet on the UI
 * thread. run opens and scans the comic or marks pagesError, and its finally block posts showInfo
 * to the activity's UI thread. showInfo starts the cover thumbnail, sets the title and rebuilds
 * the detail rows from the file's fields.
 */
package br.com.telbetix.leitor_manga.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.ui.listeners.ActionClickListener;

import app.archive.ComicLoader;

import java.text.DateFormat;
import java.text.DecimalFormat;

public final class InfoLoader implements Runnable {
    /**
     * The sheet whose comic is read and whose pageSource and pagesError are written from the
     * worker thread.
     */
    public final FileInfoFragment.InfoBottomSheet owner;

    public InfoLoader(FileInfoFragment.InfoBottomSheet owner) {
        this.owner = owner;
    }

    /**
     * Must run on the UI thread. When getView() is null, only the item view is made visible.
     */
    public static void showInfo(InfoLoader loader) {
        FileInfoFragment.InfoBottomSheet infoBottomSheet = loader.owner;
        infoBottomSheet.itemSelectedView.setVisibility(View.VISIBLE);
        if (infoBottomSheet.getView() != null) {
            // A file's thumbnail (flag 2), at the size of the cover view it is shown in.
            ThumbnailConfig.Builder config = new ThumbnailConfig.Builder();
            config.flags = 2;
            ThumbnailRequest.Builder builder = ThumbnailRequest.newBuilderFor(config.build());
            builder.comic = infoBottomSheet.comic;
            builder.mode = 1;
            ImageView imageView = (ImageView) infoBottomSheet.getView().findViewById(R.id.page_cover);
            builder.callback = new ImageViewThumbnailTarget(imageView);
            ThumbnailRequest thumbRequest = builder.build();
            thumbRequest.executeAsync();

            infoBottomSheet.getView().findViewById(R.id.read_button).setOnClickListener(new ActionClickListener(infoBottomSheet, 11));
            TextView title = (TextView) infoBottomSheet.getView().findViewById(R.id.comic_title);
            title.setText(infoBottomSheet.comic.name);
            ((LinearLayout) infoBottomSheet.getView().findViewById(R.id.comic_detail_itens)).removeAllViews();
            infoBottomSheet.addInfoRow(R.string.file_info_frag_type, infoBottomSheet.comic.extension);
            // pageSource is read only when loading succeeded; after a failure the pages row is
            // left out.
            if (infoBottomSheet.pagesError == false)
                infoBottomSheet.addInfoRow(R.string.file_info_frag_pages, String.valueOf(infoBottomSheet.pageSource.getPageCount()));
            // Shows the formatted size plus the exact byte count with locale grouping; for
            // example, 1234567 becomes 1,234,567 bytes in an English locale.
            infoBottomSheet.addInfoRow(R.string.file_info_frag_size, Utils.formatFileSize(infoBottomSheet.comic.size) + " (" + new DecimalFormat().format(infoBottomSheet.comic.size) + " bytes)");
            // Style 3 is DateFormat.SHORT for both date and time.
            infoBottomSheet.addInfoRow(R.string.file_info_frag_last_change, DateFormat.getDateTimeInstance(3, 3).format(infoBottomSheet.comic.lastModified));

            // The loading indicator hides only after all rows are in place.
            infoBottomSheet.getView().findViewById(R.id.loading_display).setVisibility(View.GONE);
        }
    }

    @Override
    public final void run() {
        try {
            // Image archives skip loading: the throw sends them to the catch, so pagesError is set
            // and no page count is shown.
            if (this.owner.comic.isImageArchive) throw new Exception();

            // Opening and scanning run on this worker thread; any exception from either sets
            // pagesError.
            this.owner.pageSource = ComicLoader.loadComic(this.owner.getActivity(), this.owner.comic, false);
            this.owner.pageSource.scanPages(null);
        } catch (Exception e) {
            this.owner.pagesError = true;
        } finally {
            // Posted from finally so the sheet updates after a failure too. When getActivity() returns null,
            // nothing is posted and the loading indicator stays.
            if (this.owner.getActivity() != null) {
                this.owner.getActivity().runOnUiThread(() -> showInfo(this));
            }
        }
    }
}
