/*
 * Lists every comic in the app's cached list as a row with metadata, reading progress and a cover.
 * The constructor loads the app's items and keeps the cached list, then decides once between
 * thumbnail requests and Glide. That choice fixes which loader binding uses and which cleanup
 * onViewRecycled performs. Detaching from the RecyclerView releases the thumbnail config and
 * empties the view pool.
 */
package app.ui.list;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicListViewHolder;
import app.codes.ErrorCodeLookup;
import app.model.ComicBook;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;
import pagesource.ImageSource;
import app.util.StringUtils;
import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ComicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The app's cached list itself, assigned after ensureItemsLoaded, not a list built here.
     */
    public ArrayList<ComicBook> comics;
    /**
     * 150dp in pixels; used both for the thumbnail config and for Glide size overrides.
     */
    public final int coverSize;
    public Context context;
    /**
     * Set only when thumbnails are disabled, which is also the only case in which binding calls
     * it.
     */
    public RequestManager imageLoader;
    public ComicListCallbacks listener;
    public final boolean thumbnailsEnabled;
    public ThumbnailConfig thumbnailConfig;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder r, int i) {
        ComicListViewHolder comicListViewHolder = (ComicListViewHolder) r;
        ComicBook comicBook = this.comics.get(i);
        comicListViewHolder.root.setClipToOutline(true);
        // A year of 0 means none, so the text is cleared.
        comicListViewHolder.yearText.setText(comicBook.year != 0 ? String.valueOf(comicBook.year) : null);
        comicListViewHolder.typeText.setText(comicBook.type.toUpperCase());
        comicListViewHolder.sizeText.setText(Utils.formatFileSize(comicBook.fileSize));
        comicListViewHolder.volumeText.setText(Utils.formatVolumeTitle(comicBook));
        // lastRead is in seconds and Date expects milliseconds, so 1,000 becomes 1,000,000.
        comicListViewHolder.dateText.setText(DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(String.valueOf(comicBook.lastRead * 1000L)))));
        comicListViewHolder.filenameText.setText(comicBook.filename);
        // 8 and 0 are View.GONE and View.VISIBLE, so the badge shows only for comics with a series
        // id.
        comicListViewHolder.seriesBadge.setVisibility(comicBook.serieId == 0 ? 8 : 0);
        comicListViewHolder.progressBar.setMax(comicBook.numPages);
        comicListViewHolder.progressBar.setProgress(comicBook.savedPage);
        if (this.thumbnailsEnabled) {
            // Comics with no series are given to the thumbnail builder as a FileItem parsed from
            // their path, and series members are given as the ComicBook itself.
            if (comicBook.serieId == 0) {
                ThumbnailConfig thumbnailConfig2 = this.thumbnailConfig;
                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig2);
                builder.comic = FileItem.parse(comicBook.filepath);
                builder.mode = 1;
                ImageView imageView = comicListViewHolder.coverImage;
                builder.callback = new ImageViewThumbnailTarget(imageView);
                ThumbnailRequest thumbnailRequest = new ThumbnailRequest(builder);
                comicListViewHolder.coverRequest = thumbnailRequest;
                thumbnailRequest.enqueue();
            } else {
                ThumbnailConfig thumbnailConfig3 = this.thumbnailConfig;
                ThumbnailRequest.Builder builder2 = new ThumbnailRequest.Builder(thumbnailConfig3);
                builder2.source = comicBook;
                builder2.mode = 1;
                ImageView imageView2 = comicListViewHolder.coverImage;
                builder2.callback = new ImageViewThumbnailTarget(imageView2);
                ThumbnailRequest thumbnailRequest2 = new ThumbnailRequest(builder2);
                comicListViewHolder.coverRequest = thumbnailRequest2;
                thumbnailRequest2.enqueue();
            }
        } else if (comicBook.type.equalsIgnoreCase("7z") || comicBook.type.equalsIgnoreCase("cb7")) {
            comicListViewHolder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
        } else {
            BitmapRequestBuilder<ImageSource, Bitmap> prepare = this.imageLoader.load(new ImageSource(this.context, comicBook, 0, new File(comicBook.cover))).asBitmap();
            ErrorCodeLookup.refreshAppState(prepare);
            int size = this.coverSize;
            // The height is the cover size times 1.5, truncated; 300 px gives 450.
            prepare.override(size, (int) (size * 1.5));
            prepare.priority(Priority.HIGH);
            prepare.into(new ListCoverTarget(comicListViewHolder));
        }
        comicListViewHolder.root.setOnClickListener(new ActionClickListener2(this, comicBook, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ComicListViewHolder(StringUtils.inflate(viewGroup, R.layout.comic_item_list, viewGroup, false));
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {}

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        ThumbnailConfig thumbnailConfig2 = this.thumbnailConfig;
        if (thumbnailConfig2 != null) {
            thumbnailConfig2.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder r) {
        ComicListViewHolder comicListViewHolder = (ComicListViewHolder) r;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder r) {
        ComicListViewHolder comicListViewHolder = (ComicListViewHolder) r;
        ThumbnailRequest thumbnailRequest = comicListViewHolder.coverRequest;
        if (thumbnailRequest != null) {
            thumbnailRequest.recycle();
        } else {
            Glide.clear(comicListViewHolder.coverImage);
        }
    }

    @Override
    public final int getItemCount() {
        return this.comics.size();
    }

    @Override
    public final long getItemId(int i) {
        return (long) this.comics.get(i).id;
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    public ComicListAdapter(Context context2) {
        KuroReaderApp instance = KuroReaderApp.getInstance();
        instance.ensureItemsLoaded();
        this.comics = instance.cachedItems;
        boolean enabled = this.thumbnailsEnabled = ThumbnailConfig.isEnabled();
        this.context = context2;
        this.coverSize = Utils.dpToPixels(context2, 150);
        if (enabled) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 8;
            builder.threads = 4;
            builder.width = this.coverSize;
            builder.height = (int) (this.coverSize * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnailConfig = builder.build();
        } else {
            this.imageLoader = Glide.with(this.context);
        }
    }

    public interface ComicListCallbacks {}
}
