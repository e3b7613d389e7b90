/*
 * Supplies a roll of page thumbnails for the comic being read and turns a tap on one into a page
 * change in the reader. The constructor picks one of two loading paths from
 * ThumbnailConfig.isEnabled(): a thumbnail loader sized for the roll, or a Glide request manager,
 * and sets only the field for that path. Binding, detaching and recycling each branch on the same
 * choice. Detaching from the RecyclerView releases whichever loader exists and clears the recycled
 * view pool.
 */
package app.ui.list;

import com.bumptech.glide.request.target.Target;

import app.codes.ErrorCodeLookup;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PageViewHolder;
import app.archive.ComicReader;
import pagesource.ImageSource;
import reader.ReaderFragment;
import thumbnails.ThumbnailConfig;
import app.ui.listeners.MultiCallbackDispatcher;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.Objects;

public final class ComicRollAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Marker type for the tap listener; onClick casts it to MultiCallbackDispatcher to reach the
     * ReaderFragment.
     */
    public interface PageSelectionListener {
    }

    public Context context;
    public PageSelectionListener listener;
    public ComicReader pages;
    public RequestManager imageLoader;
    /**
     * Zero-based index of the highlighted page; the constructor receives a 1-based currentPage, so
     * page 1 gives index 0.
     */
    public int selectedIndex;
    public final boolean useThumbnails;
    /**
     * When true, getItemCount reports 0 and the roll shows nothing, while pages stays set.
     */
    public boolean hidden;
    /**
     * Set only when useThumbnails is true, and released in onDetachedFromRecyclerView.
     */
    public volatile ThumbnailConfig thumbnailLoader;

    public ComicRollAdapter(ComicReader pages, Context context, int currentPage) {
        this.useThumbnails = ThumbnailConfig.isEnabled();
        this.pages = pages;
        this.context = context;
        selectedIndex = currentPage - 1;
        int width = Utils.dpToPixels(context, 80);

        if (useThumbnails) {
            ComicReader readerPages = this.pages;
            ThumbnailConfig.Builder thumbnailConfigBuilder = new ThumbnailConfig.Builder(readerPages);
            thumbnailConfigBuilder.flags = 16;
            thumbnailConfigBuilder.width = width;
            // Height is the width times 1.5, truncated to an int, so a width of 160 pixels gives
            // 240.
            thumbnailConfigBuilder.height = (int) (width * 1.5);
            // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail
            // memory, and has no alpha.
            thumbnailConfigBuilder.config = Bitmap.Config.RGB_565;
            thumbnailLoader = thumbnailConfigBuilder.build();
        } else {
            this.imageLoader = Glide.with(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.comic_item_roll, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageViewHolder pageViewHolder = (PageViewHolder) holder;
        // Only the row at selectedIndex is marked selected, so moving the highlight needs a
        // rebind.
        pageViewHolder.root.setSelected(position == selectedIndex);
        if (useThumbnails) {
            // The request is only built here; onViewAttachedToWindow enqueues it and
            // onViewRecycled recycles it.
            ListCoverViewTarget coverViewTarget = new ListCoverViewTarget(this, pageViewHolder.coverImage, pageViewHolder);
            ThumbnailRequest.Builder thumbnailRequestBuilder = new ThumbnailRequest.Builder(thumbnailLoader);
            thumbnailRequestBuilder.pageIndex = position;
            thumbnailRequestBuilder.mode = 3;
            thumbnailRequestBuilder.callback = coverViewTarget;
            pageViewHolder.thumbnailRequest = new ThumbnailRequest(thumbnailRequestBuilder);
        } else {
            ThumbnailImageTarget imageTarget = new ThumbnailImageTarget(pageViewHolder);
            ImageSource imageSource = new ImageSource(context, pages, position, false, false);
            BitmapRequestBuilder<ImageSource, Bitmap> imageRequestBuilder = imageLoader.load(imageSource).asBitmap();
            ErrorCodeLookup.refreshAppState(imageRequestBuilder);
            // The Glide path decodes at a fixed 150 by 225 pixels, the same 2:3 shape as the
            // thumbnail path, at high priority.
            imageRequestBuilder.override(150, 225);
            imageRequestBuilder.priority(Priority.HIGH);
            imageRequestBuilder.into(imageTarget);
            // Kept on the holder so onViewDetachedFromWindow and onViewRecycled can clear this
            // request.
            pageViewHolder.coverTarget = imageTarget;
        }

        pageViewHolder.root.setClipToOutline(true);
        pageViewHolder.coverImage.setClipToOutline(true);
        pageViewHolder.pageNumberText.setText(String.valueOf(position + 1));
        // onClick reads this position tag back to learn which page was tapped.
        pageViewHolder.root.setTag(position);
        pageViewHolder.root.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        if (hidden) return 0;
        return pages.getPageCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Either loader may be null depending on the path chosen in the constructor, hence the
        // separate checks.
        if (thumbnailLoader != null) thumbnailLoader.release();
        if (imageLoader != null) imageLoader.onDestroy();
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ThumbnailRequest request = ((PageViewHolder) holder).thumbnailRequest;
        if (request != null) request.enqueue();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        PageViewHolder holder2 = (PageViewHolder) holder;
        holder2.root.setBackground(null);
        Target<Bitmap> pageViewHolder = holder2.coverTarget;
        // Only Glide-path holders have a coverTarget; thumbnail-path holders keep their request
        // until they are recycled.
        if (pageViewHolder != null) Glide.clear(pageViewHolder);

    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        PageViewHolder holder2 = (PageViewHolder) holder;
        // Thumbnail holders recycle their request, while Glide holders clear their target and drop
        // the reference; the image is then emptied so a reused row shows no old page.
        if (holder2.thumbnailRequest != null) holder2.thumbnailRequest.recycle();
        else {
            Glide.clear(holder2.coverTarget);
            holder2.coverTarget = null;
        }
        holder2.coverImage.setImageBitmap(null);
    }

    // ── Touch ──

    @Override
    public void onClick(View v) {
        PageSelectionListener listener = this.listener;
        if (listener != null) {
            // The tag holds the roll position. In double-page mode it is a spread and is mapped to
            // its page, then +1 because updatePage takes 1-based pages. Example: position 0 in
            // single-page mode goes to page 1.
            int pageIndex = (int) v.getTag();
            // The listener must be a MultiCallbackDispatcher whose target is a ReaderFragment, or
            // these casts throw.
            ReaderFragment fragment = (ReaderFragment) ((MultiCallbackDispatcher) listener).target;
            fragment.updatePage((fragment.doublePage ? fragment.pageModel.spreadToPage(pageIndex) : pageIndex) + 1, true, false);
        }
    }

}
