/*
 * Shows one comic's bookmarks as RecyclerView rows, each with the page number, a date and time,
 * optional notes and a cover image of the bookmarked page. The constructor picks one image path
 * for the adapter's whole life: a shared ThumbnailConfig when ThumbnailConfig.isEnabled() is true,
 * otherwise a Glide RequestManager. onViewRecycled tells the two paths apart by whether the holder
 * has a thumbnailRequest. Removal goes through onClick, which reads the row position stored in the
 * button's tag during binding.
 */
package app.ui.list;

import android.widget.Toast;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BookmarkViewHolder;
import app.archive.ComicReader;
import app.codes.ErrorCodeLookup;
import app.dialogs.BookmarksFragment;
import app.dialogs.BookmarksFragment.ReaderFragmentBinding;
import app.model.Bookmark;
import app.ui.listeners.SwitchClickListener;
import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import app.util.StringUtils;
import pagesource.ImageSource;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class BookmarkAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public Activity activity;
    public ArrayList<Bookmark> bookmarks = new ArrayList<>();
    public RequestManager imageLoader;
    public BookmarkListener listener;
    public ComicReader bookmarkSource;
    /**
     * Fixed at construction; exactly one of thumbnailOptions and imageLoader is set, and the other
     * stays null.
     */
    public final boolean useThumbnailLoader;
    public volatile ThumbnailConfig thumbnailOptions;

    public BookmarkAdapter(Activity activity, ComicReader bookmarkSource) {
        this.useThumbnailLoader = ThumbnailConfig.isEnabled();
        this.activity = activity;
        this.bookmarkSource = bookmarkSource;
        // Thumbnails are 80dp wide and 1.5 times as tall, cast to int: if 80dp is 240 px, the
        // height is 360 px. RGB_565 uses 2 bytes per pixel and has no alpha.
        int thumbSize = Utils.dpToPixels(activity, 80);
        if (this.useThumbnailLoader) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder(this.bookmarkSource);
            builder.flags = 1;
            builder.threads = 1;
            builder.width = thumbSize;
            builder.height = (int) (thumbSize * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnailOptions = builder.build();
            // Returning here leaves imageLoader null; onBindViewHolder never touches it because it
            // checks useThumbnailLoader first.
            return;
        }
        this.imageLoader = Glide.with(this.activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(StringUtils.inflate(parent, R.layout.list_item_bookmark, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        BookmarkViewHolder holder = (BookmarkViewHolder) h;
        Bookmark bookmark = this.bookmarks.get(position);
        holder.root.setTag(position);
        holder.root.setOnClickListener(new SwitchClickListener(this, bookmark, 3));
        // The label shows pageCount as is, but both image paths load index pageCount - 1, so a
        // bookmark with pageCount 5 shows "5" and loads index 4.
        holder.pageText.setText(String.format(this.activity.getResources().getString(R.string.bookmark_page_number), new Object[]{Integer.valueOf(bookmark.pageCount)}));
        // Style 3 is DateFormat.SHORT for the date and 2 is MEDIUM for the time; the Date
        // constructor reads time as epoch milliseconds.
        String date = DateFormat.getDateTimeInstance(3, 2).format(new Date(bookmark.time));
        holder.dateText.setText(date);
        if (bookmark.title != null) {
            holder.notesText.setText(bookmark.title);
        }
        if (this.useThumbnailLoader) {
            ThumbnailConfig thumbnailConfig = this.thumbnailOptions;
            ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
            builder.pageIndex = bookmark.pageCount - 1;
            builder.mode = 3;
            ImageView imageView = holder.coverImage;
            builder.callback = new ImageViewThumbnailTarget(imageView);
            // The request is kept on the holder so onViewRecycled can recycle it.
            holder.thumbnailRequest = new ThumbnailRequest(builder);
            holder.thumbnailRequest.enqueue();
        } else {
            BitmapRequestBuilder<ImageSource, Bitmap> page = this.imageLoader.load(new ImageSource(this.activity, bookmarkSource, bookmark.pageCount - 1, false, true)).asBitmap();
            ErrorCodeLookup.refreshAppState(page);
            page.priority(Priority.HIGH);
            page.into(holder.coverImage);
        }
        // The tag holds the bind-time position, which onClick uses as the list index. After a
        // removal, notifyDataSetChanged rebinds every row, so the tags are refreshed once indices
        // shift.
        holder.removeButton.setTag(position);
        holder.removeButton.setOnClickListener(this);
        holder.editButton.setOnClickListener(this);
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final int getItemCount() {
        return this.bookmarks.size();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases the shared config built in the constructor and empties the recycled pool, so
        // pooled holders are dropped.
        if (this.thumbnailOptions != null) {
            this.thumbnailOptions.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder h) {
        BookmarkViewHolder holder = (BookmarkViewHolder) h;
        // Only the thumbnail path sets thumbnailRequest, so a null field means the cover came
        // through Glide and is cleared there.
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.recycle();
        } else {
            Glide.clear(holder.coverImage);
        }
        // Clearing the bitmap keeps a reused row from showing the previous bookmark's page while
        // its next load runs.
        holder.coverImage.setImageBitmap(null);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id != R.id.bookmark_remove) {
            return;
        }
        // A non-zero progress deletes the bookmark; otherwise a hint is shown. listener has to
        // be a ReaderFragmentBinding.
        if (((CircleButton) v).progress != 0.0f) {
            ReaderFragmentBinding binding = (ReaderFragmentBinding) this.listener;
            BookmarksFragment fragment = binding.fragment;
            // The delete reads the entry before remove() takes it out at the same tag index; the
            // database call is keyed on the bookmark's page field.
            fragment.database.deleteBookmark(fragment.bookmarkAdapter.bookmarks.get(((Integer) v.getTag()).intValue()).page);
            fragment.bookmarkAdapter.bookmarks.remove(((Integer) v.getTag()).intValue());
            fragment.bookmarkAdapter.notifyDataSetChanged();
            // After the last bookmark is removed, the fragment's empty view is made visible.
            if (fragment.bookmarkAdapter.getItemCount() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Not armed yet: the same hint the reader's bookmark popup gives (BookmarkAction).
        Toast.makeText(this.activity, R.string.bookmark_remove_confirm, Toast.LENGTH_SHORT).show();
    }

    public interface BookmarkListener {
    }
}
