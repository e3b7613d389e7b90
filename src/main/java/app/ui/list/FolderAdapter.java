/*
 * Shows library books grouped by their filepath as RecyclerView rows, each with up to three covers
 * and a count. allBooks is read once, when the adapter is built. Rows appear only after
 * getFilter().filter(...) runs, because performFiltering is the only place that builds groups.
 * That pass keeps one FolderGroup per distinct filepath, fills it through getBooksInFolder and
 * sorts the groups by title, and publishResults copies them into folderGroups. Binding loads
 * covers through imageCache or Glide as useCache decides, and onViewRecycled and
 * onDetachedFromRecyclerView undo those loads and release the cache.
 */
package app.ui.list;

import app.codes.ErrorCodeLookup;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import thumbnails.ImageViewThumbnailTarget;
import android.view.View;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryViewHolder;
import app.model.ComicBook;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.util.StringUtils;
import app.util.NaturalOrderComparator;
import pagesource.ImageSource;
import tables.ErrorCodeTables;
import app.folders.FolderGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Groups library books by filepath (the parent directory). folderGroups stays empty until the filter runs, and each
 * filter call rebuilds it.
 */
public final class FolderAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Supplies resources, the dp conversion and the ImageSource context while rows are bound.
     */
    public Activity activity;
    /**
     * Final list whose contents publishResults replaces. getItemCount, getItemViewType and bind
     * index into it.
     */
    public final ArrayList<FolderGroup> folderGroups = new ArrayList<>();
    /**
     * Filled from getItemsCopy() when the adapter is created. Each filter pass and
     * getBooksInFolder scans this list.
     */
    public ArrayList<ComicBook> allBooks = KuroReaderApp.getInstance().getItemsCopy();
    public Listener listener;
    /**
     * Non-null only when useCache was true at construction.
     */
    public ThumbnailConfig imageCache;
    /**
     * Set before the constructor body runs. It decides whether covers go through ThumbnailRequest
     * or Glide, in both bind and recycle.
     */
    public final boolean useCache = ThumbnailConfig.isEnabled();

    public FolderAdapter(Activity activity2) {
        this.activity = activity2;
        // Cache thumbnails use the width for 150 dp and 1.5 times that, truncated. If
        // Utils.dpToPixels returns 300, the cache is 300 by 450, larger than the 100-based size
        // bind gives Glide.
        int size = Utils.dpToPixels(this.activity, 150);
        if (this.useCache) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = size;
            builder.height = (int) (((double) size) * 1.5d);
            builder.config = Bitmap.Config.RGB_565;
            this.imageCache = builder.build();
        }
    }

    public final int getViewMode() {
        // Reread from preferences on every call, so a changed fold_list_mode applies to the next
        // row created or bound. Bind calls it up to three times per row.
        return ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("fold_list_mode", 0));
    }

    public interface Listener {
    }

    @Override
    public final int getItemViewType(int i) {
        this.folderGroups.get(i).getType();
        // Every position reports view type 1, so all rows share one pool of holders.
        return 1;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases the cache built in the constructor and empties the recycled pool, so pooled
        // holders are discarded rather than rebound.
        if (this.imageCache != null) {
            this.imageCache.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Case 0 and case 2 pick their own layouts. Case 1 and anything else get the grid layout.
        switch (ErrorCodeTables.ordinal(getViewMode())) {
            case 0:
                return new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_expanded, parent, false));
            case 1:
            default:
                return new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_grid, parent, false));
            case 2:
                return new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_list, parent, false));
        }
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so the same id names a different folder after the filter reorders or
        // narrows folderGroups.
        return (long) i;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        // On the cache path the stored requests are recycled and the method returns early.
        // Otherwise each cover view is cleared through Glide, and the optional second and third
        // views are checked for null first.
        if (this.useCache) {
            if (holder.coverRequest != null) {
                holder.coverRequest.recycle();
            }
            if (holder.cover2Request != null) {
                holder.cover2Request.recycle();
            }
            if (holder.cover3Request != null) {
                holder.cover3Request.recycle();
            }
            return;
        }
        Glide.clear(holder.coverImage);
        if (holder.coverImage2 != null) {
            Glide.clear(holder.coverImage2);
        }
        if (holder.coverImage3 != null) {
            Glide.clear(holder.coverImage3);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        // Only FolderGroup instances are ever added to folderGroups, so this cast holds for groups
        // built by the filter.
        FolderGroup folderEntry = (FolderGroup) this.folderGroups.get(position);
        viewHolder.root.setClipToOutline(true);
        viewHolder.titleText.setText(folderEntry.title);
        ArrayList<ComicBook> books = folderEntry.books;
        // Never empty, because a group is created only from a book whose filepath it matches.
        // That is why get(0) needs no empty branch here.
        int size = books.size();
        // Every folder row shows the outline folder icon, whatever the view mode.
        viewHolder.iconImage.setImageResource(R.drawable.ic_folder_outline);
        // Modes 2 and 3 show one cover and the total. Four books give the book_count plural for 4,
        // with 4 as the argument.
        if (getViewMode() == 2 || getViewMode() == 3) {
            viewHolder.coverImage.hideDrawable();
            // The request is kept on the holder so onViewRecycled can recycle it.
            if (this.useCache) {
                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.imageCache);
                builder.source = books.get(0);
                builder.mode = 1;
                builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
                viewHolder.coverRequest = new ThumbnailRequest(builder);
                viewHolder.coverRequest.enqueue();
            } else {
                BitmapRequestBuilder<ImageSource, Bitmap> request = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(0), books.get(0).coverPage, new File(books.get(0).filepath))).asBitmap();
                ErrorCodeLookup.refreshAppState(request);
                // Glide decodes to width w = Utils.dpToPixels(activity, 100) and height round(1.5
                // × w). For w 201 the height is 302.
                request.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                request.dontAnimate();
                request.centerCrop();
                request.priority(Priority.HIGH);
                request.into(new ComicCoverTargetD(viewHolder));
            }
            viewHolder.countText.setText(this.activity.getResources().getQuantityString(R.plurals.book_count, size, Integer.valueOf(size)));
        } else if (getViewMode() == 1) {
            // Mode 1 hides the count first and shows it again only when the folder holds more than
            // three books.
            viewHolder.countText.setVisibility(View.GONE);
            viewHolder.coverImage.hideDrawable();
            if (this.useCache) {
                ThumbnailRequest.Builder builder2 = new ThumbnailRequest.Builder(this.imageCache);
                builder2.source = books.get(0);
                builder2.mode = 1;
                builder2.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
                viewHolder.coverRequest = new ThumbnailRequest(builder2);
                viewHolder.coverRequest.enqueue();
            } else {
                BitmapRequestBuilder<ImageSource, Bitmap> request2 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(0), books.get(0).coverPage, new File(books.get(0).filepath))).asBitmap();
                ErrorCodeLookup.refreshAppState(request2);
                request2.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                request2.dontAnimate();
                request2.centerCrop();
                request2.priority(Priority.HIGH);
                request2.into(new ComicCoverTargetC(viewHolder));
            }
            // Slots without a book become INVISIBLE, which keeps their layout space. A holder that
            // earlier showed three covers thus hides the slots it no longer needs.
            if (size >= 2) {
                viewHolder.coverImage2.hideDrawable();
                viewHolder.coverImage2.setVisibility(View.VISIBLE);
                if (this.useCache) {
                    ThumbnailRequest.Builder builder3 = new ThumbnailRequest.Builder(this.imageCache);
                    builder3.source = books.get(1);
                    builder3.mode = 1;
                    builder3.callback = new ImageViewThumbnailTarget(viewHolder.coverImage2);
                    viewHolder.cover2Request = new ThumbnailRequest(builder3);
                    viewHolder.cover2Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> request3 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(1), books.get(1).coverPage, new File(books.get(1).filepath))).asBitmap();
                    ErrorCodeLookup.refreshAppState(request3);
                    request3.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    request3.dontAnimate();
                    request3.centerCrop();
                    request3.priority(Priority.HIGH);
                    request3.into(new ComicSecondCoverTargetC(viewHolder));
                }
            } else {
                viewHolder.coverImage2.setVisibility(View.INVISIBLE);
            }
            if (size >= 3) {
                viewHolder.coverImage3.hideDrawable();
                viewHolder.coverImage3.setVisibility(View.VISIBLE);
                if (this.useCache) {
                    ThumbnailRequest.Builder builder4 = new ThumbnailRequest.Builder(this.imageCache);
                    builder4.source = books.get(2);
                    builder4.mode = 1;
                    builder4.callback = new ImageViewThumbnailTarget(viewHolder.coverImage3);
                    viewHolder.cover3Request = new ThumbnailRequest(builder4);
                    viewHolder.cover3Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> request4 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(2), books.get(2).coverPage, new File(books.get(2).filepath))).asBitmap();
                    ErrorCodeLookup.refreshAppState(request4);
                    request4.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    request4.dontAnimate();
                    request4.centerCrop();
                    request4.priority(Priority.HIGH);
                    request4.into(new CoverBitmapTarget3(viewHolder));
                }
            } else {
                viewHolder.coverImage3.setVisibility(View.INVISIBLE);
            }
            // Counts only the books beyond the three covers. Seven books give remaining 4 and an
            // argument built from "+" and 4.
            if (size > 3) {
                viewHolder.countText.setVisibility(View.VISIBLE);
                TextView textView = viewHolder.countText;
                Resources resources = this.activity.getResources();
                int remaining = size - 3;
                textView.setText(resources.getQuantityString(R.plurals.book_count, remaining, StringUtils.concat("+", remaining)));
            }
        }
        // Every folder row is clickable. The listener gets this adapter, the group, its books and
        // 1, where the collection list passes 0.
        viewHolder.root.setOnClickListener(new ActionClickListener(this, folderEntry, books, 1));
    }

    @Override
    public final int getItemCount() {
        return this.folderGroups.size();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override // android.widget.Filter
            public final Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter worker thread and reads only allBooks and local lists.
                String constraint = charSequence.toString();
                // Filepaths that already have a group, so each filepath yields at most one group.
                ArrayList seenFolders = new ArrayList();
                // performFiltering builds a new group list. publishResults swaps it into
                // folderGroups on the UI thread and notifies.
                ArrayList<FolderGroup> newGroups = new ArrayList<>();
                NaturalOrderComparator folderTitleComparator;
                // With an empty constraint, every distinct filepath becomes a group, in first-seen
                // allBooks order until the sort.
                if (constraint.isEmpty()) {
                    Iterator<ComicBook> iterator = FolderAdapter.this.allBooks.iterator();
                    while (iterator.hasNext()) {
                        ComicBook book = iterator.next();
                        if (!seenFolders.contains(book.filepath)) {
                            ArrayList<FolderGroup> groups = newGroups;
                            String path = book.filepath;
                            // The title is the text after the last "/": "/sdcard/Comics/Saga"
                            // gives "Saga". A path with no "/" gives lastIndexOf -1, so the whole
                            // path becomes the title.
                            String folderName = path.substring(path.lastIndexOf("/") + 1);
                            // Each new folder rescans all of allBooks for exact filepath matches.
                            ArrayList<ComicBook> folderBooks = FolderAdapter.this.getBooksInFolder(book.filepath);
                            Listener listener = FolderAdapter.this.listener;
                            groups.add(new FolderGroup(folderName, folderBooks));
                            seenFolders.add(book.filepath);
                        }
                    }
                    folderTitleComparator = new FolderTitleComparator();
                } else {
                    // With a constraint, only folders whose title contains it, case-sensitively,
                    // become groups. "saga" does not match "Saga".
                    Iterator<ComicBook> iterator = FolderAdapter.this.allBooks.iterator();
                    while (iterator.hasNext()) {
                        ComicBook book = iterator.next();
                        if (!seenFolders.contains(book.filepath)) {
                            String path2 = book.filepath;
                            if (path2.substring(path2.lastIndexOf("/") + 1).contains(constraint)) {
                                ArrayList<FolderGroup> groups = newGroups;
                                String path3 = book.filepath;
                                String folderName = path3.substring(path3.lastIndexOf("/") + 1);
                                ArrayList<ComicBook> folderBooks = FolderAdapter.this.getBooksInFolder(book.filepath);
                                Listener listener2 = FolderAdapter.this.listener;
                                groups.add(new FolderGroup(folderName, folderBooks));
                                seenFolders.add(book.filepath);
                            }
                        }
                    }
                    folderTitleComparator = new FolderTitleSecondComparator();
                }
                // Both branches order groups by getTitle() through compareChunks; only the
                // comparator class differs.
                Collections.sort(newGroups, folderTitleComparator);
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // Equals newGroups.size(), because a path enters seenFolders exactly when its
                // group is added.
                filterResults.count = seenFolders.size();
                filterResults.values = newGroups;
                return filterResults;
            }

            @Override // android.widget.Filter
            public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Runs on the UI thread. The final list is cleared and refilled in place, then
                // notifyDataSetChanged rebinds every row.
                FolderAdapter.this.folderGroups.clear();
                FolderAdapter.this.folderGroups.addAll((ArrayList<FolderGroup>) filterResults.values);
                FolderAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Exact string comparison on filepath, so subfolders are not included. Books keep their
     * allBooks order.
     */
    public final ArrayList<ComicBook> getBooksInFolder(String folder) {
        ArrayList<ComicBook> books = new ArrayList<>();
        Iterator<ComicBook> iterator = this.allBooks.iterator();
        while (iterator.hasNext()) {
            ComicBook book = iterator.next();
            if (book.filepath.equals(folder)) {
                books.add(book);
            }
        }
        return books;
    }
}
