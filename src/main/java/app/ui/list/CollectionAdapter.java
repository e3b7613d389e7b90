/*
 * Shows the library's collections as RecyclerView rows, each with up to three book covers and a
 * count. The constructor loads the collections from the database and sorts them by name, reversing
 * the order when the lib_cat_reverse_sorting preference is set. It keeps that one list as both
 * allCategories and categories, and the Filter later swaps categories for a name-matched subset.
 * Each bind gathers a collection's books by two rules, explicit rows in collection_books and tag
 * matches, then starts cover loads through imageCache or through Glide, as useCache decides once
 * per adapter. onViewRecycled cancels those loads and onDetachedFromRecyclerView releases the
 * cache.
 */
package app.ui.list;

import app.codes.ErrorCodeLookup;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import thumbnails.ImageViewThumbnailTarget;
import android.view.View;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryViewHolder;
import app.database.LibraryDatabase;
import app.model.ComicBook;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import pagesource.ImageSource;
import schema.AuthorSchema;
import tables.ErrorCodeTables;
import collection.ComicCollection;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CollectionAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Supplies resources, the dp conversion and the ImageSource context while rows are bound.
     */
    public FragmentActivity activity;
    public Listener listener;
    /**
     * Full sorted list from the constructor. The filter always searches this list and never the
     * filtered one, so each new search starts from every collection.
     */
    public ArrayList<ComicCollection> allCategories;
    /**
     * Rows currently shown, indexed by getItemCount, getItemId and bind. It is the same list
     * object as allCategories until publishResults replaces it, and it becomes that object again
     * after an empty constraint.
     */
    public ArrayList<ComicCollection> categories;
    /**
     * Read once per adapter and set before the constructor body runs, as field initializers run
     * first. It picks the cache path or the Glide path in every bind and recycle, so the two paths
     * never mix within one adapter.
     */
    public final boolean useCache = ThumbnailConfig.isEnabled();
    /**
     * Built only when useCache is true and null otherwise. onDetachedFromRecyclerView releases it.
     */
    public ThumbnailConfig imageCache;

    /**
     * Returns the constant 1, so onBindViewHolder takes its mode-1 branch: up to three covers and
     * a count of the books beyond three.
     */
    public int getViewMode() {
        return 1;
    }

    public interface Listener {
    }

    public CollectionAdapter(FragmentActivity mainMangaActivity) {
        this.activity = mainMangaActivity;
        // Cache thumbnails are size wide and 1.5 times as tall, truncated. If Utils.dpToPixels
        // returns 201 for 100, the cache uses 201 by 301, while the Glide path in bind rounds
        // 301.5 up to 302.
        int size = Utils.dpToPixels(mainMangaActivity, 100);
        if (useCache) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = size;
            builder.height = (int) (1.5 * size);
            builder.config = Bitmap.Config.RGB_565;
            this.imageCache = builder.build();
        }
        this.categories = KuroReaderApp.getInstance().database.getCollections();
        // The sort runs before the optional reverse, so the preference gives descending name order
        // rather than reversed database order.
        Collections.sort(this.categories, NameComparator.BY_COLLECTION_NAME);
        if (KuroReaderApp.getInstance().prefs.getBooleanPref("lib_cat_reverse_sorting", false)) {
            Collections.reverse(this.categories);
        }
        // Both fields now hold the same list. The filter's empty-constraint case depends on
        // allCategories still holding every collection.
        this.allCategories = this.categories;
        setColumnCount(this.allCategories.size());
    }

    public void setColumnCount(int columnCount) {

    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases the cache built in the constructor. Clearing the recycled pool then discards
        // pooled holders instead of rebinding them later.
        if (this.imageCache != null) {
            this.imageCache.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Case 0 and case 2 pick their own layouts. Case 1 and any unmatched value fall through to
        // the grid layout.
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
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        // Undoes whatever bind started: requests on the cache path, and the views handed to
        // Glide.clear otherwise. The second and third covers are null-checked because not every
        // layout has them.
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
        // Everything below is recomputed on each bind: the membership query and the scan over
        // every library book run whenever a row is bound.
        ComicCollection comicCollection = this.categories.get(position);
        viewHolder.root.setClipToOutline(true);
        viewHolder.titleText.setText(comicCollection.name);
        ArrayList<ComicBook> comicBooks = new ArrayList<>();
        LibraryDatabase libraryDatabase = KuroReaderApp.getInstance().database;
        int collectionId = comicCollection.id;
        // Reads only this collection's explicit membership rows, whose comic_id values become
        // comicIds.
        Cursor query = libraryDatabase.comicReader.query("collection_books", AuthorSchema.collectionBooksColumns, "collection_id = " + collectionId, null, null, null, "collection_id ASC");
        ArrayList<Integer> comicIds = new ArrayList<>();
        // moveToFirst runs before the count check, and the do-while reads a row before it
        // advances. The getCount guard therefore keeps an empty cursor from being read.
        query.moveToFirst();
        if (query.getCount() > 0) {
            do {
                int comicBookID = query.getInt(query.getColumnIndex("comic_id"));
                comicIds.add(Integer.valueOf(comicBookID));
            } while (query.moveToNext());
        }
        // Closed once every id has been copied out. Nothing later uses the cursor.
        query.close();
        String collectionTags = comicCollection.tags;
        // A book joins the collection when any space-separated collection tag occurs as a
        // substring of the book's tags, or when its id is in comicIds. For collection tags "war
        // drama", a book tagged "drama,school" matches on "drama". Books keep the order of
        // getItemsCopy().
        Iterator<ComicBook> iterator = KuroReaderApp.getInstance().getItemsCopy().iterator();
        while (iterator.hasNext()) {
            ComicBook book = iterator.next();
            // Null or blank collection tags skip tag matching, so only the explicit ids count.
            if (collectionTags != null && !collectionTags.trim().equals("")) {
                for (String tag : collectionTags.split(" ")) {
                    String bookTags = book.tags;
                    // The contains check stops a book that matches several tags, or both a tag and
                    // an id, from being listed twice.
                    if (bookTags != null && bookTags.contains(tag) && !comicBooks.contains(book)) {
                        comicBooks.add(book);
                    }
                }
            }
            // Also covers books with null tags, which the tag loop never adds.
            if (comicIds.contains(book.id) && !comicBooks.contains(book)) {
                comicBooks.add(book);
            }
        }
        // size drives the empty layout, the cover slots and the count text below.
        int size = comicBooks.size();
        if (size == 0) {
            // With no books, modes 1 and 2 hide the cover and the count and show emptyLayout
            // instead. The non-empty branches undo this when the holder is later bound to a
            // collection with books.
            if (getViewMode() == 2 || getViewMode() == 1) {
                viewHolder.coverImage.setVisibility(View.INVISIBLE);
                viewHolder.countText.setVisibility(View.GONE);
                viewHolder.emptyLayout.setVisibility(View.VISIBLE);
            } else if (getViewMode() == 3) {
                viewHolder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
                viewHolder.countText.setText(R.string.folder_no_books);
            }
            // The extra cover views are null-checked because not every layout has them.
            if (viewHolder.coverImage2 != null) {
                viewHolder.coverImage2.setVisibility(View.INVISIBLE);
            }
            if (viewHolder.coverImage3 != null) {
                viewHolder.coverImage3.setVisibility(View.INVISIBLE);
            }
        } else {
            if (getViewMode() == 2 || getViewMode() == 3) {
                // Mode 2 restores visibility because the holder may last have shown an empty
                // collection.
                if (getViewMode() == 2) {
                    viewHolder.emptyLayout.setVisibility(View.GONE);
                    viewHolder.coverImage.setVisibility(View.VISIBLE);
                    viewHolder.countText.setVisibility(View.VISIBLE);
                }
                viewHolder.coverImage.hideDrawable();
                // On the cache path the request is stored on the holder, so onViewRecycled can
                // recycle it.
                if (this.useCache) {
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.imageCache);
                    builder.source = comicBooks.get(0);
                    builder.mode = 1;
                    builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
                    viewHolder.coverRequest = new ThumbnailRequest(builder);
                    viewHolder.coverRequest.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> request1 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, comicBooks.get(0), comicBooks.get(0).coverPage, new File(comicBooks.get(0).filepath))).asBitmap();
                    ErrorCodeLookup.refreshAppState(request1);
                    // The decode size is w by round(1.5 × w), where w is
                    // Utils.dpToPixels(activity, 100). This keeps the same 2:3 shape as the cache.
                    request1.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    request1.dontAnimate();
                    request1.centerCrop();
                    request1.priority(Priority.HIGH);
                    request1.into(new ComicCoverTargetB(viewHolder));
                }
                // The plural form is chosen by size, and size is also the format argument, so four
                // books give the book_count form for 4.
                viewHolder.countText.setText(this.activity.getResources().getQuantityString(R.plurals.book_count, size, Integer.valueOf(size)));
            } else if (getViewMode() == 1) {
                // Mode 1 hides the count first and shows it again only when more than three books
                // exist. It also clears the empty layout left by an earlier empty bind.
                viewHolder.countText.setVisibility(View.GONE);
                viewHolder.emptyLayout.setVisibility(View.GONE);
                viewHolder.coverImage.setVisibility(View.VISIBLE);
                viewHolder.coverImage.hideDrawable();
                if (this.useCache) {
                    ThumbnailRequest.Builder builder4 = new ThumbnailRequest.Builder(this.imageCache);
                    builder4.source = comicBooks.get(0);
                    builder4.mode = 1;
                    builder4.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
                    viewHolder.coverRequest = new ThumbnailRequest(builder4);
                    viewHolder.coverRequest.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> request2 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, comicBooks.get(0), comicBooks.get(0).coverPage, new File(comicBooks.get(0).filepath))).asBitmap();
                    ErrorCodeLookup.refreshAppState(request2);
                    request2.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    request2.dontAnimate();
                    request2.centerCrop();
                    request2.priority(Priority.HIGH);
                    request2.into(new ComicCoverTarget(viewHolder));
                }
                // Slots without a book become INVISIBLE, which keeps their layout space. A
                // recycled holder that showed three covers therefore hides the slots it no longer
                // needs.
                if (size >= 2) {
                    viewHolder.coverImage2.hideDrawable();
                    viewHolder.coverImage2.setVisibility(View.VISIBLE);
                    if (this.useCache) {
                        ThumbnailRequest.Builder builder5 = new ThumbnailRequest.Builder(this.imageCache);
                        builder5.source = comicBooks.get(1);
                        builder5.mode = 1;
                        builder5.callback = new ImageViewThumbnailTarget(viewHolder.coverImage2);
                        viewHolder.cover2Request = new ThumbnailRequest(builder5);
                        viewHolder.cover2Request.enqueue();
                    } else {
                        BitmapRequestBuilder<ImageSource, Bitmap> request3 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, comicBooks.get(1), comicBooks.get(1).coverPage, new File(comicBooks.get(1).filepath))).asBitmap();
                        ErrorCodeLookup.refreshAppState(request3);
                        request3.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                        request3.dontAnimate();
                        request3.centerCrop();
                        request3.priority(Priority.HIGH);
                        request3.into(new ComicSecondCoverTargetB(viewHolder));
                    }
                } else {
                    viewHolder.coverImage2.setVisibility(View.INVISIBLE);
                }
                if (size >= 3) {
                    viewHolder.coverImage3.hideDrawable();
                    viewHolder.coverImage3.setVisibility(View.VISIBLE);
                    if (this.useCache) {
                        ThumbnailRequest.Builder builder6 = new ThumbnailRequest.Builder(this.imageCache);
                        builder6.source = comicBooks.get(2);
                        builder6.mode = 1;
                        builder6.callback = new ImageViewThumbnailTarget(viewHolder.coverImage3);
                        viewHolder.cover3Request = new ThumbnailRequest(builder6);
                        viewHolder.cover3Request.enqueue();
                    } else {
                        BitmapRequestBuilder<ImageSource, Bitmap> request4 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, comicBooks.get(2), comicBooks.get(2).coverPage, new File(comicBooks.get(2).filepath))).asBitmap();
                        ErrorCodeLookup.refreshAppState(request4);
                        request4.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                        request4.dontAnimate();
                        request4.centerCrop();
                        request4.priority(Priority.HIGH);
                        request4.into(new ComicThirdCoverTargetB(viewHolder));
                    }
                } else {
                    viewHolder.coverImage3.setVisibility(View.INVISIBLE);
                }
                // Counts only the books beyond the three covers. With 5 books, remaining is 2, the
                // plural uses quantity 2, and the argument is built from "+" and 2.
                if (size > 3) {
                    viewHolder.countText.setVisibility(View.VISIBLE);
                    TextView textView2 = viewHolder.countText;
                    Resources resources2 = this.activity.getResources();
                    int remaining = size - 3;
                    textView2.setText(resources2.getQuantityString(R.plurals.book_count, remaining, StringUtils.concat("+", remaining)));
                }
            }
        }
        // Setting null on an empty collection removes any click listener left from this holder's
        // previous bind.
        if (size != 0) {
            viewHolder.root.setOnClickListener(new ActionClickListener(this, comicCollection, comicBooks, 0));
        } else {
            viewHolder.root.setOnClickListener(null);
        }
        // The long-press listener is attached for every collection, empty or not.
        viewHolder.root.setOnLongClickListener(new CollectionLongClickListener(this, comicCollection));
    }

    @Override
    public final int getItemCount() {
        // Counts the filtered list, not allCategories.
        return this.categories.size();
    }

    @Override
    public final long getItemId(int i) {
        // Returns the collection's database id rather than the position, so the id stays with the
        // collection when filtering moves it.
        return (long) this.categories.get(i).id;
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override // android.widget.Filter
            public final Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread. It only reads allCategories and builds a
                // result, leaving categories for publishResults to change on the UI thread.
                String constraint = charSequence.toString();
                ArrayList<ComicCollection> list = new ArrayList<>();
                // An empty constraint hands back allCategories itself, not a new list.
                if (constraint.isEmpty()) {
                    list = CollectionAdapter.this.allCategories;
                } else {
                    Iterator<ComicCollection> iterator = CollectionAdapter.this.allCategories.iterator();
                    while (iterator.hasNext()) {
                        ComicCollection collection = iterator.next();
                        // Both sides are lowercased and tested as a substring anywhere in the
                        // name, so "dra" matches "Drama".
                        if (collection.name.toLowerCase().contains(constraint.toLowerCase())) {
                            list.add(collection);
                        }
                    }
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.count = list.size();
                filterResults.values = list;
                return filterResults;
            }

            @Override // android.widget.Filter
            public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Replaces the reference, not the contents, so filtering never alters
                // allCategories.
                CollectionAdapter.this.categories = (ArrayList) filterResults.values;
                CollectionAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
