/*
 * Lists categories as RecyclerView rows, each with a name, an author icon, a book count and the
 * covers of library books linked to it. Binding finds a category's books by matching
 * categorizedBooks link rows against libraryBooks, or uses uncategorizedBooks for id 0. Covers
 * then load through a shared ThumbnailConfig or a Glide request from the app's fileManager, a
 * choice made once from ThumbnailConfig.isEnabled(). The fold mode preference picks the row layout
 * when holders are created, and decides what binding fills in. getFilter narrows allComics into
 * shownComics by name, and shownComics is what the adapter counts and binds.
 */
package app.ui.list;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import thumbnails.ImageViewThumbnailTarget;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryViewHolder;
import app.codes.ErrorCodeLookup;
import app.model.Chapter;
import app.model.ComicBook;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import pagesource.ImageSource;
import tables.ErrorCodeTables;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CategoryComicAdapter extends RecyclerView.Adapter implements Filterable {
    public CategoryListener listener;
    public Activity activity;
    /**
     * Rows are bound from this list. getFilter replaces it, and on an empty query it becomes the
     * allComics list object itself, not a copy.
     */
    public ArrayList<Chapter> shownComics = new ArrayList<>();
    public ArrayList<Chapter> allComics = new ArrayList<>();
    public ArrayList<ComicBook> uncategorizedBooks = new ArrayList<>();
    /**
     * libraryBooks and categorizedBooks are read once when the adapter is built, so later library
     * or link changes appear only after these fields are replaced.
     */
    public ArrayList<ComicBook> libraryBooks = KuroReaderApp.getInstance().getItemsCopy();
    public final ArrayList<Chapter> categorizedBooks;
    public final boolean useThumbnailLoader;
    public ThumbnailConfig thumbnailOptions;

    public CategoryComicAdapter(Activity activity) {
        this.useThumbnailLoader = ThumbnailConfig.isEnabled();
        this.activity = activity;
        // Each returned Chapter is a link row whose id is the category and whose order is a book
        // id, filtered by the author filter query from preferences.
        this.categorizedBooks = KuroReaderApp.getInstance().database.getAuthorLinks(KuroReaderApp.getInstance().prefs.getAuthorFilterQuery());
        // Thumbnails here are 150dp wide and 1.5 times as tall: at 3 px per dp, that is 450 x 675
        // px.
        int thumbSize = Utils.dpToPixels(activity, 150);
        if (useThumbnailLoader) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = thumbSize;
            builder.height = (int) (thumbSize * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            // When the thumbnail loader is off, thumbnailOptions stays null and covers load
            // through KuroReaderApp's fileManager at bind time.
            thumbnailOptions = builder.build();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The mode is read again for each new holder, so holders created before a mode change keep
        // their old layout until they are recreated.
        int layout = ErrorCodeTables.ordinal(getFoldMode());
        switch (layout) {
            case 0:
                holder = new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_expanded, parent, false));
                break;

            case 2:
                holder = new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_list, parent, false));
                break;

            default:
                holder = new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_grid, parent, false));
                break;
        }
        return holder;
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) h;
        // Clips the row's content to the root's outline, such as rounded corners from its
        // background.
        holder.root.setClipToOutline(true);
        Chapter category = shownComics.get(position);
        String title = getCategoryName(category);
        ArrayList<ComicBook> books = new ArrayList<>();
        ArrayList<Integer> matchedOrders = new ArrayList<>();
        // Id 0 is the unknown category: it takes uncategorizedBooks as its books and the
        // unknown_category string as its name.
        if (category.id == 0) {
            books = this.uncategorizedBooks;
        } else {
            // Collect the book ids linked to this category, then the matching library books
            Iterator it = this.categorizedBooks.iterator();
            while (it.hasNext()) {
                Chapter book = (Chapter) it.next();
                // Repeated links are dropped, so a book linked twice is listed once: links (7,12),
                // (7,30), (9,12), (7,12) give category 7 the ids [12, 30].
                if (category.id == book.id && !matchedOrders.contains(Integer.valueOf(book.order))) {
                    matchedOrders.add(Integer.valueOf(book.order));
                }
            }
            // With libraryBooks as the outer loop, books come out in library order, not link
            // order, and a linked id with no library book is skipped.
            Iterator it2 = this.libraryBooks.iterator();
            while (it2.hasNext()) {
                ComicBook book2 = (ComicBook) it2.next();
                Iterator it3 = matchedOrders.iterator();
                while (it3.hasNext()) {
                    int order = ((Integer) it3.next()).intValue();
                    if (book2.id == order) {
                        books.add(book2);
                    }
                }
            }
        }
        holder.titleText.setText(title);
        int bookCount = books.size();
        holder.iconImage.setImageResource(R.drawable.ic_author);
        // Modes 2 and 3 show one cover and the full count. Mode 1 shows up to three covers and
        // only an overflow count. Any other mode sets just the title, the icon and the click
        // listener.
        if (getFoldMode() == 2 || getFoldMode() == 3) {
            holder.coverImage.hideDrawable();
            if (bookCount == 0) {
                // No linked books, so there is no cover to load.
            } else if (this.useThumbnailLoader) {
                ThumbnailConfig thumbnailConfig = this.thumbnailOptions;
                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                builder.source = books.get(0);
                builder.mode = 1;
                CoverImageView coverImageView = holder.coverImage;
                builder.callback = new ImageViewThumbnailTarget(coverImageView);
                // Each cover slot has its own request field on the holder, which onViewRecycled
                // later recycles.
                holder.coverRequest = new ThumbnailRequest(builder);
                holder.coverRequest.enqueue();
            } else {
                BitmapRequestBuilder<ImageSource, Bitmap> load = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(0), books.get(0).coverPage, new File(books.get(0).cover))).asBitmap();
                ErrorCodeLookup.refreshAppState(load);
                // The Glide path sizes covers to 100dp wide and round(100dp in px x 1.5) tall, so
                // 300 px wide gives 450 px tall, center-cropped with no animation.
                load.override(Utils.dpToPixels(this.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                load.dontAnimate();
                load.centerCrop();
                load.priority(Priority.HIGH);
                // CoverBitmapTarget writes into coverImage. Mode 1 uses ThumbnailTarget,
                // SecondCoverTarget and ThirdCoverTarget for its three slots, and each is given
                // the whole holder.
                load.into(new CoverBitmapTarget(holder));
            }
            // bookCount both picks the plural form and fills in its format argument.
            holder.countText.setText(this.activity.getResources().getQuantityString(R.plurals.book_count, bookCount, new Object[]{Integer.valueOf(bookCount)}));
        } else if (getFoldMode() == 1) {
            // The count stays hidden in this mode unless there are more than three books.
            holder.countText.setVisibility(View.GONE);
            holder.coverImage.hideDrawable();
            if (bookCount == 0) {
                // No linked books, so there is no cover to load.
            } else if (this.useThumbnailLoader) {
                ThumbnailConfig thumbnailConfig2 = this.thumbnailOptions;
                ThumbnailRequest.Builder builder2 = new ThumbnailRequest.Builder(thumbnailConfig2);
                builder2.source = books.get(0);
                builder2.mode = 1;
                CoverImageView coverImageView3 = holder.coverImage;
                builder2.callback = new ImageViewThumbnailTarget(coverImageView3);
                holder.coverRequest = new ThumbnailRequest(builder2);
                holder.coverRequest.enqueue();
            } else {
                BitmapRequestBuilder<ImageSource, Bitmap> load2 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(0), books.get(0).coverPage, new File(books.get(0).cover))).asBitmap();
                ErrorCodeLookup.refreshAppState(load2);
                load2.override(Utils.dpToPixels(this.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                load2.dontAnimate();
                load2.centerCrop();
                load2.priority(Priority.HIGH);
                load2.into(new ThumbnailTarget(holder));
            }
            // An unused second or third slot is made INVISIBLE rather than GONE, so it keeps its
            // space and the row layout does not shift.
            if (bookCount >= 2) {
                holder.coverImage2.hideDrawable();
                holder.coverImage2.setVisibility(View.VISIBLE);
                if (this.useThumbnailLoader) {
                    ThumbnailConfig thumbnailConfig3 = this.thumbnailOptions;
                    ThumbnailRequest.Builder builder3 = new ThumbnailRequest.Builder(thumbnailConfig3);
                    builder3.source = books.get(1);
                    builder3.mode = 1;
                    CoverImageView coverImageView5 = holder.coverImage2;
                    builder3.callback = new ImageViewThumbnailTarget(coverImageView5);
                    holder.cover2Request = new ThumbnailRequest(builder3);
                    holder.cover2Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> load3 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(1), books.get(1).coverPage, new File(books.get(1).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(load3);
                    load3.override(Utils.dpToPixels(this.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    load3.dontAnimate();
                    load3.centerCrop();
                    load3.priority(Priority.HIGH);
                    load3.into(new SecondCoverTarget(holder));
                }
            } else {
                holder.coverImage2.setVisibility(View.INVISIBLE);
            }
            if (bookCount >= 3) {
                holder.coverImage3.hideDrawable();
                holder.coverImage3.setVisibility(View.VISIBLE);
                if (this.useThumbnailLoader) {
                    ThumbnailConfig thumbnailConfig4 = this.thumbnailOptions;
                    ThumbnailRequest.Builder builder4 = new ThumbnailRequest.Builder(thumbnailConfig4);
                    builder4.source = books.get(2);
                    builder4.mode = 1;
                    CoverImageView coverImageView7 = holder.coverImage3;
                    builder4.callback = new ImageViewThumbnailTarget(coverImageView7);
                    holder.cover3Request = new ThumbnailRequest(builder4);
                    holder.cover3Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> load4 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.activity, books.get(2), books.get(2).coverPage, new File(books.get(2).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(load4);
                    load4.override(Utils.dpToPixels(this.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    load4.dontAnimate();
                    load4.centerCrop();
                    load4.priority(Priority.HIGH);
                    load4.into(new ThirdCoverTarget(holder));
                }
            } else {
                holder.coverImage3.setVisibility(View.INVISIBLE);
            }
            if (bookCount > 3) {
                holder.countText.setVisibility(View.VISIBLE);
                // Only the books beyond the three shown are counted: with 5 books, the plural
                // quantity is 2 and the argument is the string "+2".
                holder.countText.setText(this.activity.getResources().getQuantityString(R.plurals.book_count, bookCount - 3, new Object[]{StringUtils.concat("+", bookCount - 3)}));
            }
        }
        // The listener receives the books list computed above, so a click acts on the same set
        // this bind displayed.
        holder.root.setOnClickListener(new TagFilterClickListener(this, position, title, books, category));
    }

    @Override
    public final int getItemCount() {
        return shownComics.size();
    }

    @Override
    public final long getItemId(int position) {
        return shownComics.get(position).id;
    }

    @Override
    public final Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so only publishResults touches shownComics and notifies the list.
        return new Filter() {

            @Override
            public final FilterResults performFiltering(CharSequence search) {
                String query = search.toString();
                ArrayList<Chapter> shownComicsFiltered = new ArrayList<>();
                // An empty query restores the whole list. Otherwise a name matches by
                // case-insensitive substring, with both sides lowercased in the default locale, so
                // "ab" matches "Tabby".
                if (query.isEmpty()) {
                    shownComicsFiltered = allComics;
                } else {
                    for (Chapter chapter : allComics) {
                        if (chapter.name.toLowerCase().contains(query.toLowerCase())) {
                            shownComicsFiltered.add(chapter);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.count = shownComicsFiltered.size();
                filterResults.values = shownComicsFiltered;
                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence search, final FilterResults results) {
                // notifyDataSetChanged rebinds every row, since the filtered list can differ at
                // any position.
                shownComics = (ArrayList<Chapter>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases the shared thumbnail config and empties the recycled pool when the adapter
        // leaves its RecyclerView.
        if (this.thumbnailOptions != null) {
            this.thumbnailOptions.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder h) {
        CategoryViewHolder holder = (CategoryViewHolder) h;
        // In thumbnail mode, each cover slot's request is recycled. The Glide path instead clears
        // each cover view, which cancels any pending load into it.
        if (this.useThumbnailLoader) {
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

    public final String getCategoryName(Chapter category) {
        if (category.id == 0) {
            return this.activity.getResources().getString(R.string.unknown_category);
        }
        return category.name;
    }

    public int getFoldMode() {
        // Reads fold_list_mode from preferences on every call, defaulting to 0, and maps it
        // through ErrorCodeTables.fromPref; binding one row calls it up to three times.
        return ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("fold_list_mode", 0));
    }

    public interface CategoryListener {
    }

}
