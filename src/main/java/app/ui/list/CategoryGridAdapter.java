/*
 * Shows library series as rows or tiles, each with the comics that belong to it, and narrows the
 * rows with a text filter. Binding collects a series' comics from a comic list taken at
 * construction, then loads one to three covers. Covers come through ThumbnailRequest when
 * thumbnails are enabled, otherwise through a Glide bitmap request. The filter reads allCategories
 * and publishes into categories, which every bind and count reads. The list mode is read from
 * preferences on each call, so the layout chosen in onCreateViewHolder and the branch taken in
 * onBindViewHolder follow the current setting.
 */
package app.ui.list;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import thumbnails.ImageViewThumbnailTarget;
import android.view.View;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryViewHolder;
import app.codes.ErrorCodeLookup;
import app.model.ComicBook;
import app.model.Series;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import pagesource.ImageSource;
import app.util.StringUtils;
import tables.ErrorCodeTables;
import thumbnails.ThumbnailConfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CategoryGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Unfiltered series list that the filter searches; it must be set before getFilter is used.
     */
    public ArrayList<Series> allCategories;
    public Activity activity;
    /**
     * Fetched once when the adapter is built; each bind scans this list rather than asking the app
     * again.
     */
    public ArrayList<ComicBook> allComics = KuroReaderApp.getInstance().getItemsCopy();
    /**
     * Series ids whose comics are left out of the catch-all series with id 0.
     */
    public ArrayList<Integer> hiddenCategoryIds;
    public CategoryCallbacks listener;
    /**
     * Fixed at construction; it decides whether covers, and their release in onViewRecycled, go
     * through ThumbnailRequest or Glide.
     */
    public final boolean thumbnailsEnabled;
    /**
     * Rows actually shown; getItemCount, getItemId and binding all index into it, and
     * publishResults replaces it.
     */
    public ArrayList<Series> categories;
    /**
     * Only built when thumbnails are enabled, so it stays null otherwise.
     */
    public ThumbnailConfig thumbnailConfig;

    /**
     * Scans every comic in allComics to find those of the bound series, then fills title, icon,
     * covers and count according to the list mode. The matched list is also handed to the row's
     * click listener.
     */
    @Override
    @SuppressLint({"DefaultLocale"})
    public final void onBindViewHolder(RecyclerView.ViewHolder r, int i) {
        TextView countView;
        String prefixedNumber;
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) r;
        categoryViewHolder.root.setClipToOutline(true);
        String name = this.categories.get(i).name;
        Series series = this.categories.get(i);
        ArrayList arrayList2 = new ArrayList<>();
        Iterator<ComicBook> it = this.allComics.iterator();
        while (it.hasNext()) {
            ComicBook next = it.next();
            if (next.serieId == series.id) {
                arrayList2.add(next);
            }
            // The series with id 0 also collects every comic whose serieId is not listed in
            // hiddenCategoryIds.
            if (series.id == 0 && !this.hiddenCategoryIds.contains(Integer.valueOf(next.serieId))) {
                arrayList2.add(next);
            }
        }
        categoryViewHolder.titleText.setText(name);
        int size = arrayList2.size();
        categoryViewHolder.iconImage.setImageResource(R.drawable.ic_series);
        // Modes 2 and 3 share a single cover with a full count, mode 1 shows up to three covers
        // with a "+n" overflow, and any other mode binds only the title and icon.
        if (getListMode() != 2 && getListMode() != 3) {
            if (getListMode() == 1) {
                // The count starts hidden and is shown again only when more than three comics
                // exist.
                categoryViewHolder.countText.setVisibility(View.GONE);
                categoryViewHolder.coverImage.hideDrawable();
                if (this.thumbnailsEnabled) {
                    ThumbnailConfig thumbnailConfig3 = this.thumbnailConfig;
                    ThumbnailRequest.Builder builder2 = new ThumbnailRequest.Builder(thumbnailConfig3);
                    builder2.source = (ComicBook) arrayList2.get(0);
                    builder2.mode = 1;
                    CoverImageView coverImageView2 = categoryViewHolder.coverImage;
                    builder2.callback = new ImageViewThumbnailTarget(coverImageView2);
                    ThumbnailRequest thumbnailRequest2 = new ThumbnailRequest(builder2);
                    categoryViewHolder.coverRequest = thumbnailRequest2;
                    thumbnailRequest2.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> prepare2 = KuroReaderApp.getInstance().fileManager
                            .load(new ImageSource(this.activity, (ComicBook) arrayList2.get(0), ((ComicBook) arrayList2.get(0)).coverPage,
                            new File(((ComicBook) arrayList2.get(0)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(prepare2);
                    // Width is 100dp in pixels and height is 1.5 times that, rounded; at 300 px
                    // wide the request is 300 by 450.
                    prepare2.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                    prepare2.dontAnimate();
                    prepare2.centerCrop();
                    prepare2.priority(Priority.HIGH);
                    prepare2.into(new ComicCoverTarget(categoryViewHolder));
                }
                // The second and third covers are filled only when the series has that many
                // comics; with two comics the third view becomes invisible.
                if (size >= 2) {
                    categoryViewHolder.coverImage2.hideDrawable();
                    categoryViewHolder.coverImage2.setVisibility(View.VISIBLE);
                    if (this.thumbnailsEnabled) {
                        ThumbnailConfig thumbnailConfig4 = this.thumbnailConfig;
                        ThumbnailRequest.Builder builder3 = new ThumbnailRequest.Builder(thumbnailConfig4);
                        builder3.source = (ComicBook) arrayList2.get(1);
                        builder3.mode = 1;
                        CoverImageView coverImageView3 = categoryViewHolder.coverImage2;
                        builder3.callback = new ImageViewThumbnailTarget(coverImageView3);
                        ThumbnailRequest thumbnailRequest3 = new ThumbnailRequest(builder3);
                        categoryViewHolder.cover2Request = thumbnailRequest3;
                        thumbnailRequest3.enqueue();
                    } else {
                        BitmapRequestBuilder<ImageSource, Bitmap> prepare3 = KuroReaderApp.getInstance().fileManager
                                .load(new ImageSource(this.activity, (ComicBook) arrayList2.get(1), ((ComicBook) arrayList2.get(1)).coverPage,
                                new File(((ComicBook) arrayList2.get(1)).cover))).asBitmap();
                        ErrorCodeLookup.refreshAppState(prepare3);
                        prepare3.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                        prepare3.dontAnimate();
                        prepare3.centerCrop();
                        prepare3.priority(Priority.HIGH);
                        prepare3.into(new ComicSecondCoverTarget(categoryViewHolder));
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the slot's space, so the tile layout does
                    // not shift.
                    categoryViewHolder.coverImage2.setVisibility(View.INVISIBLE);
                }
                if (size >= 3) {
                    categoryViewHolder.coverImage3.hideDrawable();
                    categoryViewHolder.coverImage3.setVisibility(View.VISIBLE);
                    if (this.thumbnailsEnabled) {
                        ThumbnailConfig thumbnailConfig5 = this.thumbnailConfig;
                        ThumbnailRequest.Builder builder4 = new ThumbnailRequest.Builder(thumbnailConfig5);
                        builder4.source = (ComicBook) arrayList2.get(2);
                        builder4.mode = 1;
                        CoverImageView coverImageView4 = categoryViewHolder.coverImage3;
                        builder4.callback = new ImageViewThumbnailTarget(coverImageView4);
                        ThumbnailRequest thumbnailRequest4 = new ThumbnailRequest(builder4);
                        categoryViewHolder.cover3Request = thumbnailRequest4;
                        thumbnailRequest4.enqueue();
                    } else {
                        BitmapRequestBuilder<ImageSource, Bitmap> prepare4 = KuroReaderApp.getInstance().fileManager
                                .load(new ImageSource(this.activity, (ComicBook) arrayList2.get(2), ((ComicBook) arrayList2.get(2)).coverPage,
                                new File(((ComicBook) arrayList2.get(2)).cover))).asBitmap();
                        ErrorCodeLookup.refreshAppState(prepare4);
                        prepare4.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                        prepare4.dontAnimate();
                        prepare4.centerCrop();
                        prepare4.priority(Priority.HIGH);
                        prepare4.into(new ComicThirdCoverTarget(categoryViewHolder));
                    }
                } else {
                    categoryViewHolder.coverImage3.setVisibility(View.INVISIBLE);
                }
                // Only three covers are shown; the rest is counted as "+n"
                if (size > 3) {
                    categoryViewHolder.countText.setVisibility(View.VISIBLE);
                    countView = categoryViewHolder.countText;
                    Resources resources = this.activity.getResources();
                    // With five comics three are drawn and remaining is 2, so the plural string
                    // gets quantity 2 and the text "+2".
                    int remaining = size - 3;
                    prefixedNumber = resources.getQuantityString(R.plurals.book_count, remaining, new Object[]{StringUtils.concat("+", remaining)});
                    countView.setText(prefixedNumber);
                }
            }
        } else {
            categoryViewHolder.coverImage.hideDrawable();
            if (this.thumbnailsEnabled) {
                ThumbnailConfig thumbnailConfig2 = this.thumbnailConfig;
                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig2);
                builder.source = (ComicBook) arrayList2.get(0);
                builder.mode = 1;
                CoverImageView coverImageView = categoryViewHolder.coverImage;
                builder.callback = new ImageViewThumbnailTarget(coverImageView);
                ThumbnailRequest thumbnailRequest = new ThumbnailRequest(builder);
                categoryViewHolder.coverRequest = thumbnailRequest;
                thumbnailRequest.enqueue();
            } else {
                BitmapRequestBuilder<ImageSource, Bitmap> prepare = KuroReaderApp.getInstance().fileManager
                        .load(new ImageSource(this.activity, (ComicBook) arrayList2.get(0), ((ComicBook) arrayList2.get(0)).coverPage,
                        new File(((ComicBook) arrayList2.get(0)).cover))).asBitmap();
                ErrorCodeLookup.refreshAppState(prepare);
                prepare.override(Utils.dpToPixels(this.activity, 100), (int) Math.round(((double) Utils.dpToPixels(this.activity, 100)) * 1.5d));
                prepare.dontAnimate();
                prepare.centerCrop();
                prepare.priority(Priority.HIGH);
                prepare.into(new FirstCoverTarget(categoryViewHolder));
            }
            countView = categoryViewHolder.countText;
            // Here the full number of comics is passed both as the plural quantity and as the
            // format argument.
            prefixedNumber = this.activity.getResources().getQuantityString(R.plurals.book_count, size, new Object[]{Integer.valueOf(size)});
            countView.setText(prefixedNumber);
        }
        int i2 = i;
        // The listener keeps the list built in this bind, so a click opens exactly the comics
        // counted here.
        categoryViewHolder.root.setOnClickListener(new SeriesClickListener(this, i2, name, arrayList2));
    }

    /**
     * The layout follows the ordinal of the current list mode: 0 gives the expanded layout, 2 the
     * list layout, and any other value the grid layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int a2 = ErrorCodeTables.ordinal(getListMode());
        return a2 != 0 ? a2 != 2 ? new CategoryViewHolder(StringUtils.inflate(viewGroup, R.layout.comic_item_categories_grid, viewGroup, false)) : new CategoryViewHolder(StringUtils.inflate(viewGroup, R.layout.comic_item_categories_list, viewGroup, false)) : new CategoryViewHolder(StringUtils.inflate(viewGroup, R.layout.comic_item_categories_expanded, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return this.categories.size();
    }

    /**
     * Row ids are series ids, taken from the filtered list.
     */
    @Override
    public final long getItemId(int i) {
        return (long) this.categories.get(i).id;
    }

    /**
     * Returns a new Filter on each call; matching runs in performFiltering and the result is
     * applied in publishResults.
     */
    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            public final Filter.FilterResults performFiltering(CharSequence charSequence) {
                String charSequence2 = charSequence.toString();
                ArrayList<Series> arrayList = new ArrayList<>();
                // An empty query yields allCategories itself, including the id 0 series, so after
                // publishing, categories and allCategories are the same list object.
                if (charSequence2.isEmpty()) {
                    arrayList = CategoryGridAdapter.this.allCategories;
                } else {
                    Iterator<Series> it = CategoryGridAdapter.this.allCategories.iterator();
                    while (it.hasNext()) {
                        Series next = it.next();
                        // Matching is a case-insensitive substring test, so "one" matches "One
                        // Piece"; the id 0 series is never part of a non-empty result.
                        if (next.name.toLowerCase().contains(charSequence2.toLowerCase()) && next.id != 0) {
                            arrayList.add(next);
                        }
                    }
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Swapping the list and calling notifyDataSetChanged makes every visible row
                // rebind against the new positions.
                CategoryGridAdapter.this.categories = (ArrayList) filterResults.values;
                CategoryGridAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {}

    /**
     * Releases the thumbnail config when it exists and empties the recycled pool, so pooled
     * holders are not reused after the release.
     */
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        ThumbnailConfig thumbnailConfig2 = this.thumbnailConfig;
        if (thumbnailConfig2 != null) {
            thumbnailConfig2.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder r2) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) r2;
        if (this.thumbnailsEnabled) {
            ThumbnailRequest thumbnailRequest = categoryViewHolder.coverRequest;
            if (thumbnailRequest != null) {
                thumbnailRequest.recycle();
            }
            ThumbnailRequest thumbnailRequest2 = categoryViewHolder.cover2Request;
            if (thumbnailRequest2 != null) {
                thumbnailRequest2.recycle();
            }
            ThumbnailRequest thumbnailRequest3 = categoryViewHolder.cover3Request;
            if (thumbnailRequest3 != null) {
                thumbnailRequest3.recycle();
                return;
            }
            return;
        }
        Glide.clear(categoryViewHolder.coverImage);
        CoverImageView coverImageView = categoryViewHolder.coverImage2;
        if (coverImageView != null) {
            Glide.clear(coverImageView);
        }
        CoverImageView coverImageView2 = categoryViewHolder.coverImage3;
        if (coverImageView2 != null) {
            Glide.clear(coverImageView2);
        }
    }

    /**
     * Reads the "fold_list_mode" preference, default 0, and maps it through
     * ErrorCodeTables.fromPref on every call.
     */
    public int getListMode() {
        return ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("fold_list_mode", 0));
    }

    /**
     * Decides thumbnail mode once, then, when it is enabled, builds a four-thread RGB_565
     * thumbnail config sized for 150dp covers.
     */
    public CategoryGridAdapter(Activity activity2) {
        boolean enabled = this.thumbnailsEnabled = ThumbnailConfig.isEnabled();
        this.activity = activity2;
        int coverWidth = Utils.dpToPixels(activity2, 150);
        if (enabled) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = coverWidth;
            // Height is 1.5 times the width, truncated; 150dp at 2x density is 300 px, giving 450.
            builder.height = (int) (coverWidth * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnailConfig = builder.build();
        }
    }

    public interface CategoryCallbacks {}
}
