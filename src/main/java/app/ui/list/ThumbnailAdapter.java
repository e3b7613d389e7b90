/*
 * RecyclerView adapter for the page-preview strip of a ComicReader, with one item per page. The
 * pages_preview_high_resolution preference picks the ThumbnailConfig/ThumbnailRequest pipeline or
 * Glide for the adapter's whole lifetime. Binding loads the page image, labels it with its 1-based
 * number, highlights the selected page and tags the root with its position for onClick, which
 * forwards to clickListener. Loads are cleared or recycled on detach and recycle, and the loader
 * is released when the adapter leaves its RecyclerView.
 */
package app.ui.list;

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
import app.codes.ErrorCodeLookup;
import pagesource.ImageSource;
import thumbnails.ThumbnailConfig;
import app.util.StringUtils;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class ThumbnailAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public ThumbnailAdapter.OnPageClickListener clickListener;
    public Context context;
    public ComicReader pageList;
    /**
     * Replaced by the preference in the constructor, so the initial true has no effect.
     */
    public boolean highResolution = true;
    public volatile ThumbnailConfig thumbLoader;
    public final int thumbWidth;
    public RequestManager imageLoader;
    /**
     * 1-based page number to highlight; -1 highlights nothing.
     */
    public int selectedPosition;

    public ThumbnailAdapter(ComicReader pageList, Context context, int selectedPosition) {
        this.pageList = pageList;
        this.context = context;
        this.selectedPosition = selectedPosition;
        // 80dp in pixels; thumbnails are 1.5 times as tall, so 160 gives 160 by 240.
        this.thumbWidth = Utils.dpToPixels(context, 80);
        this.highResolution = KuroReaderApp.getInstance().prefs.getBooleanPref("pages_preview_high_resolution", true);
        if (this.highResolution) {
            // The loader is built over pageList with RGB_565 bitmaps.
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder(this.pageList);
            builder.flags = 16;
            builder.width = this.thumbWidth;
            builder.height = (int)(this.thumbWidth * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            this.thumbLoader = builder.build();
        } else {
            this.imageLoader = Glide.with(context);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PageViewHolder holder = (PageViewHolder) viewHolder;

        if (this.highResolution) {
            // The target and request are bound to this holder and page index with mode 3, and the
            // request is stored for onViewRecycled.
            ThumbImageTarget target = new ThumbImageTarget(this, holder.coverImage, holder);
            ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbLoader);
            builder.pageIndex = position;
            builder.mode = 3;
            builder.callback = target;
            (holder.thumbnailRequest = new ThumbnailRequest(builder)).enqueue();
        } else {
            // Glide path: an ImageSource for the page, sized thumbWidth by 1.5 times it at high
            // priority; the target is kept as coverTarget so detach and recycle can clear it.
            CoverBitmapTarget4 target = new CoverBitmapTarget4(holder);
            BitmapRequestBuilder<ImageSource, Bitmap> request = this.imageLoader.load(new ImageSource(this.context, this.pageList, position, false, true))
                    .asBitmap();
            ErrorCodeLookup.refreshAppState(request);
            request.override(this.thumbWidth, (int)(this.thumbWidth * 1.5f));
            request.priority(Priority.HIGH);
            request.into(target);
            holder.coverTarget = target;
        }

        // Position is 0-based while selectedPosition is 1-based: with selectedPosition 3, only
        // position 2 is highlighted, and it is labelled 3.
        holder.root.setSelected(position == this.selectedPosition - 1 && this.selectedPosition != -1);
        holder.root.setClipToOutline(true);
        holder.coverImage.setClipToOutline(true);
        holder.pageNumberText.setText(String.valueOf(position + 1));
        // onClick reads the tag back as an Integer, so it must stay the position.
        holder.root.setTag(position);
        holder.root.setOnClickListener(this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(StringUtils.inflate(parent, R.layout.comic_cnt_thumb, parent, false));
    }

    @Override
    public final int getItemCount() {
        // No reader means an empty list.
        return this.pageList == null ? 0 : this.pageList.getPageCount();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Each loader is released only if it was created.
        if (this.thumbLoader != null) {
            this.thumbLoader.release();
        }

        if (this.imageLoader != null) {
            this.imageLoader.onDestroy();
            this.imageLoader.onDestroy();
        }

        // The pool is cleared so no holder bound to the released loader is reused.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        PageViewHolder holder = (PageViewHolder) viewHolder;
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        PageViewHolder holder = (PageViewHolder) viewHolder;
        // Clearing the Glide target when a row leaves the screen stops its pending load.
        if (holder.coverTarget != null) {
            Glide.clear(holder.coverTarget);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        PageViewHolder holder = (PageViewHolder) viewHolder;
        // A holder from the high-resolution path recycles its request; otherwise the Glide target
        // is cleared and dropped. The bitmap is removed either way.
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.recycle();
        } else {
            Glide.clear(holder.coverTarget);
            holder.coverTarget = null;
        }

        holder.coverImage.setImageBitmap(null);
    }

    @Override
    public final void onClick(View view) {
        // Taps are ignored until a listener is set, and the position passed on is 0-based.
        if (this.clickListener != null) {
            this.clickListener.onPageClick(view, (Integer) view.getTag());
        }
    }

    public interface OnPageClickListener {
        void onPageClick(View view, int position);
    }
}
