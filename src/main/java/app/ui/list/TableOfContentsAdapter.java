/*
 * Lists a comic's table-of-contents markers, one row per ChapterList.Marker in pages. Each row
 * shows the marker's name, its one-based page number and a thumbnail of that page. Thumbnails come
 * from a ThumbnailConfig built for the comic or from Glide, chosen once at construction. The row
 * whose marker is the same object as selectedPage gets a highlight background, and each row's
 * click goes to SwitchClickListener with its marker.
 */
package app.ui.list;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TableOfContentsViewHolder;
import app.archive.ComicReader;
import pagesource.ImageSource;
import app.image.source.RootViewTarget;
import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;
import app.model.ChapterList;
import app.ui.listeners.SwitchClickListener;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class TableOfContentsAdapter extends RecyclerView.Adapter {

    public final boolean useThumbnailLoader;
    /**
     * Starts as an empty ChapterList, so the adapter shows no rows until pages is filled or
     * replaced.
     */
    public ChapterList pages;
    public PageSelectionListener listener;
    /**
     * Compared by reference in bind, so it must be the very object held in pages to be
     * highlighted.
     */
    public ChapterList.Marker selectedPage;
    public Activity activity;
    public ComicReader comic;
    public RequestManager imageLoader;
    public volatile ThumbnailConfig thumbnailLoader;

    public TableOfContentsAdapter(Activity activity, ComicReader comic, ChapterList.Marker selectedPage) {
        this.useThumbnailLoader = ThumbnailConfig.isEnabled();
        this.selectedPage = selectedPage;
        this.pages = new ChapterList();
        this.activity = activity;
        this.comic = comic;

        // Thumbnails are 80dp wide and 1.5 times as tall, so a width of 160 px gives a height of
        // 240 px.
        int thumbnailWidth = Utils.dpToPixels(activity, 80);
        double thumbnailAspectRatio = 1.5;
        int thumbnailHeight = (int) (thumbnailWidth * thumbnailAspectRatio);

        if (this.useThumbnailLoader) {
            // This loader is built for the single comic, and bind then requests its pages by index
            // through pageIndex.
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder(this.comic);
            builder.flags = 1;
            builder.threads = 1;
            builder.width = thumbnailWidth;
            builder.height = thumbnailHeight;
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnailLoader = builder.build();
        } else {
            this.imageLoader = Glide.with(activity);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = StringUtils.inflate(parent, R.layout.table_of_contents_row, parent, false);
        return new TableOfContentsViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return this.pages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TableOfContentsViewHolder viewHolder = (TableOfContentsViewHolder) holder;

        ChapterList.Marker marker = this.pages.get(position);

        String title = marker.name;
        int pageNumber = marker.index;
        viewHolder.titleText.setText(title);
        // marker.index is zero-based, so index 0 prints as page 1 through the toc_page format.
        viewHolder.pageText.setText(String.format(this.activity.getString(R.string.toc_page), pageNumber + 1));

        if (this.useThumbnailLoader) {
            ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbnailLoader);
            builder.pageIndex = pageNumber;
            builder.mode = 3;
            builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
            viewHolder.coverRequest = new ThumbnailRequest(builder);
            viewHolder.coverRequest.enqueue();
        } else {
            // The Glide path renders the page itself and skips the memory cache. It delivers into
            // a RootViewTarget on the row's root view rather than into coverImage.
            BitmapRequestBuilder<ImageSource, Bitmap> imageRequest = this.imageLoader.load(new ImageSource(this.activity, this.comic, pageNumber, true, true)).asBitmap();
            imageRequest.dontAnimate();
            BitmapRequestBuilder<ImageSource, Bitmap> options = imageRequest.centerCrop();
            options.skipMemoryCache(true);
            options.priority(Priority.HIGH);
            options.into(new RootViewTarget(viewHolder.root));
        }

        if (this.selectedPage == marker) {
            viewHolder.root.setBackgroundResource(R.drawable.comic_content_item);
        } else {
            // Resource 0 removes the background, which clears a highlight left by an earlier bind
            // of the same holder.
            viewHolder.root.setBackgroundResource(0);
        }

        viewHolder.root.setOnClickListener(new SwitchClickListener(this, marker, 4));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its marker if pages is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only thumbnail mode has a loader to release. The pool is cleared so holders are not
        // reused after detaching.
        if (this.thumbnailLoader != null)
            this.thumbnailLoader.release();

        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        TableOfContentsViewHolder viewHolder = (TableOfContentsViewHolder) holder;

        // coverRequest is set only on the thumbnail path. Otherwise the image view goes through
        // Glide.clear.
        if (viewHolder.coverRequest != null)
            viewHolder.coverRequest.recycle();
        else
            Glide.clear(viewHolder.coverImage);

        // Cleared after either path so a recycled row does not show the previous page before its
        // new thumbnail arrives.
        viewHolder.coverImage.setImageBitmap(null);
    }

    public interface PageSelectionListener {
    }
}
