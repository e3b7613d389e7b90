/*
 * Does the slow work off the UI thread in run: it opens the selected comic through ComicLoader,
 * scans its pages into the panel's pageSource, and records any failure in pagesError. The finally
 * block always posts showInfo to the UI thread while the fragment still has an activity. showInfo
 * reads comic, pageSource and pagesError back from the panel to request the cover thumbnail and
 * rebuild the detail rows. The panel's fields are the only link between the two steps.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.ui.listeners.ActionClickListener;

import app.archive.ComicLoader;

import java.text.DateFormat;
import java.text.DecimalFormat;

/**
 * The side-panel counterpart of InfoLoader: loads the selected file and counts its pages on a
 * worker thread, then fills the FileInfoFragment panel (thumbnail, read button, detail rows) on
 * the UI thread.
 */
public final class ThumbnailLoadTask implements Runnable {
    /**
     * The panel whose comic, pageSource and pagesError fields this task both writes and reads.
     */
    public final FileInfoFragment owner;

    public ThumbnailLoadTask(FileInfoFragment owner) {
        this.owner = owner;
    }

    /**
     * Must run on the UI thread. When getView() is null, only the item view is made visible.
     */
    public static void showInfo(ThumbnailLoadTask task) {
        FileInfoFragment panel = task.owner;
        // The item view is shown first, so the panel becomes visible even when its content view is
        // already gone.
        panel.itemSelectedView.setVisibility(View.VISIBLE);
        if (panel.getView() != null) {
            // A file's thumbnail (flag 2), at the size of the cover view it is shown in.
            ThumbnailConfig.Builder config = new ThumbnailConfig.Builder();
            config.flags = 2;
            ThumbnailRequest.Builder builder = ThumbnailRequest.newBuilderFor(config.build());
            // The request uses the panel's current comic, the same one run just loaded.
            builder.comic = panel.comic;
            builder.mode = 1;
            ImageView imageView = (ImageView) panel.getView().findViewById(R.id.page_cover);
            builder.callback = new ImageViewThumbnailTarget(imageView);
            builder.build().executeAsync();

            // Case 10 opens the file with the panel cover as the shared element.
            panel.getView().findViewById(R.id.read_button).setOnClickListener(new ActionClickListener(panel, 10));
            ((TextView) panel.getView().findViewById(R.id.comic_title)).setText(panel.comic.name);
            ((LinearLayout) panel.getView().findViewById(R.id.comic_detail_itens)).removeAllViews();
            // The detail list was emptied just above, so these rows replace those of any earlier
            // selection.
            panel.addInfoRow(R.string.file_info_frag_type, panel.comic.extension);
            // The page count row is added only when run loaded a page source. After a failure,
            // pageSource still holds whatever it held before, so it is not read.
            if (!panel.pagesError)
                panel.addInfoRow(R.string.file_info_frag_pages, String.valueOf(panel.pageSource.getPageCount()));
            // The size appears twice: formatted by Utils.formatFileSize, then as the full byte
            // count grouped by DecimalFormat in the default locale, such as "1,234,567 bytes".
            panel.addInfoRow(R.string.file_info_frag_size, Utils.formatFileSize(panel.comic.size) + " (" + new DecimalFormat().format(panel.comic.size) + " bytes)");
            // DateFormat.format accepts a Date or a Number taken as milliseconds since the epoch;
            // the short style follows the device locale.
            panel.addInfoRow(R.string.file_info_frag_last_change, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(panel.comic.lastModified));

            // The loading display is hidden last, once every row is in place.
            panel.getView().findViewById(R.id.loading_display).setVisibility(View.GONE);
        }
    }

    @Override
    public final void run() {
        // Each run reloads the pages of the file selected now, so the error flag starts clear.
        this.owner.pagesError = false;
        try {
            // Image archives have no page source: the pages row is left out.
            if (this.owner.comic.isImageArchive) throw new Exception();

            // Any exception from loading or scanning, including the deliberate one above, lands in
            // the catch and only sets pagesError. If loadComic throws, pageSource is not replaced.
            this.owner.pageSource = ComicLoader.loadComic(this.owner.getActivity(), this.owner.comic, false);
            this.owner.pageSource.scanPages(null);
        } catch (Exception e) {
            this.owner.pagesError = true;
        } finally {
            // The fragment may have been detached while the worker ran; in that case nothing is
            // posted and the panel keeps its old content.
            if (this.owner.getActivity() != null) {
                // showInfo checks getView again, because the view can be gone by the time the
                // posted call runs.
                this.owner.getActivity().runOnUiThread(() -> showInfo(this));
            }
        }
    }
}
