/*
 * Builds a RecyclerView list of year categories from the app's comics. Each visible category id is
 * bound by scanning every comic for a matching year, and one to three of the matched comics'
 * covers are loaded into the row. Covers come from either a ThumbnailConfig-backed
 * ThumbnailRequest or a Glide request, chosen once at construction by ThumbnailConfig.isEnabled().
 * The layout and the number of covers both follow the fold_list_mode preference, which viewMode()
 * reads fresh on each create and bind. getFilter narrows visibleCategoryIds out of allCategoryIds
 * by text, and each click hands the category's comics to CategoryClickHandler.
 */
package app.ui.list;

import app.codes.ErrorCodeLookup;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import thumbnails.ImageViewThumbnailTarget;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryViewHolder;
import tables.ErrorCodeTables;
import pagesource.ImageSource;
import thumbnails.ThumbnailConfig;
import app.model.ComicBook;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Groups comics into categories keyed by metadata year, or by the comic's own year when the
 * metadata has none. Each category shows one to three covers and can be filtered by the text of
 * its id.
 */
public class CategoryAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Comic list read once when the adapter is constructed. Every bind scans all of it, so binding
     * one row takes time linear in the number of comics.
     */
    public ArrayList<ComicBook> comics = KuroReaderApp.getInstance().getItemsCopy();
    public CategoryActionListener listener;
    /**
     * Full set of category ids, which must be assigned before the filter runs. An empty query
     * makes visibleCategoryIds this very list object, not a copy of it.
     */
    public ArrayList<Integer> allCategoryIds;
    /**
     * Ids currently shown, in display order: RecyclerView position N is visibleCategoryIds.get(N).
     * It must be set before the RecyclerView asks for getItemCount, which dereferences it.
     */
    public ArrayList<Integer> visibleCategoryIds;
    public Activity activity;
    /**
     * The constructor assigns only one of imageLoader and thumbnailLoader, according to
     * useThumbnailLoader, and leaves the other null.
     */
    public RequestManager imageLoader;
    public final boolean useThumbnailLoader;
    public ThumbnailConfig thumbnailLoader;

    public CategoryAdapter(Activity activity) {
        useThumbnailLoader = ThumbnailConfig.isEnabled();
        this.activity = activity;

        // Thumbnail target size is 150dp wide and 1.5 times as tall, truncated to int. If
        // dpToPixels returns 300, the height is 450.
        int thumbnailWidth = Utils.dpToPixels(activity, 150);
        double thumbnailAspectRatio = 1.5;
        int thumbnailHeight = (int) (thumbnailWidth * thumbnailAspectRatio);

        if (useThumbnailLoader) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = thumbnailWidth;
            builder.height = thumbnailHeight;
            // RGB_565 stores 16 bits per pixel with no alpha channel, which is half the memory of
            // ARGB_8888.
            builder.config = Bitmap.Config.RGB_565;
            thumbnailLoader = builder.build();
        } else {
            imageLoader = Glide.with(activity);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                     int viewType) {
        View itemView;
        // The layout is chosen from ErrorCodeTables.ordinal of the current mode: 2 inflates the
        // list layout, 0 the expanded layout, and any other value falls through to the grid
        // layout. All three are wrapped in a CategoryViewHolder.
        switch (ErrorCodeTables.ordinal(this.viewMode())) {
            case 2:
                itemView = StringUtils.inflate(parent, R.layout.comic_item_categories_list, parent, false);
                return new CategoryViewHolder(itemView);
            case 0:
                itemView = StringUtils.inflate(parent, R.layout.comic_item_categories_expanded, parent, false);
                return new CategoryViewHolder(itemView);
        }
        itemView = StringUtils.inflate(parent, R.layout.comic_item_categories_grid, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.root.setClipToOutline(true);

        // The label comes from categoryLabel, so id 0 shows the unknown-category string instead of
        // "0".
        String categoryName = this.categoryLabel(this.visibleCategoryIds.get(position));
        int categoryId = this.visibleCategoryIds.get(position);
        // Comics matching this category, kept in the order of this.comics. The same list is later
        // handed to the click handler.
        ArrayList comicsByCategory = new ArrayList();

        // The metadata year (readState is the comic's ComicInfo metadata) is matched against the
        // categoryId. A comic whose metadata has no year (0) is matched on its own year instead.
        for (ComicBook comic : this.comics) {
            boolean criteria;

            // A comic with metadata year 0 and its own year 2005 lands in category 2005. A comic
            // whose two years are both 0 lands in category 0.
            if (comic.readState.getYear() != 0) {
                criteria = comic.readState.getYear() ==
                        categoryId;
            } else {
                criteria = comic.year == categoryId;
            }

            if (criteria) {
                comicsByCategory.add(comic);
            }
        }

        viewHolder.titleText.setText(categoryName);
        
        int bookCount = comicsByCategory.size();

        viewHolder.iconImage.setImageResource(R.drawable.ic_year);

        // Modes 2 and 3 show a single cover with the full count. Mode 1 shows up to three covers
        // and a +N overflow count. Any other mode binds only the title, icon and click handler.
        if (viewMode() == 2 || viewMode() == 3) {
            viewHolder.coverImage.hideDrawable();

            if (this.useThumbnailLoader) {
                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbnailLoader);
                // Only the first matched comic supplies the cover, and get(0) requires the
                // category to have matched at least one comic.
                builder.source = (ComicBook) comicsByCategory.get(0);
                builder.mode = 1;
                builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
                viewHolder.coverRequest = new ThumbnailRequest(builder);
                viewHolder.coverRequest.enqueue();
            } else {
                // The Glide path loads the first comic's cover page from its cover file as a
                // bitmap. It is decoded at 100dp by 150dp (200 px wide gives round(200 * 1.5) =
                // 300 px tall), center-cropped, not animated and given high priority.
                BitmapRequestBuilder<ImageSource, Bitmap> imageRequest = this.imageLoader.load(new ImageSource(activity, (ComicBook) comicsByCategory.get(0),
                        ((ComicBook) comicsByCategory.get(0)).coverPage, new File(((ComicBook) comicsByCategory.get(0)).cover))).asBitmap();
                ErrorCodeLookup.refreshAppState(imageRequest);
                imageRequest.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                imageRequest.dontAnimate();
                imageRequest.centerCrop();
                imageRequest.priority(Priority.HIGH);
                imageRequest.into(new ComicCoverTarget(viewHolder));
            }

            // The plural form is chosen by bookCount, and bookCount is also the formatted
            // argument, so 1 and 5 each pick their own plural form.
            String text = this.activity.getResources().getQuantityString(R.plurals.book_count, bookCount, bookCount);
            viewHolder.countText.setText(text);
        } else if (viewMode() == 1) {
            // Hidden first so that a holder recycled from a category with more than three comics
            // does not keep its old overflow text. It is shown again further down only when
            // bookCount exceeds 3.
            viewHolder.countText.setVisibility(View.GONE);
            viewHolder.coverImage.hideDrawable();

            if (this.useThumbnailLoader) {
                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbnailLoader);
                builder.source = (ComicBook) comicsByCategory.get(0);
                builder.mode = 1;
                builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage);
                viewHolder.coverRequest = new ThumbnailRequest(builder);
                viewHolder.coverRequest.enqueue();
            } else {
                BitmapRequestBuilder<ImageSource, Bitmap> imageRequest = this.imageLoader.load(new ImageSource(activity, (ComicBook) comicsByCategory.get(0),
                        ((ComicBook) comicsByCategory.get(0)).coverPage, new File(((ComicBook) comicsByCategory.get(0)).cover))).asBitmap();
                ErrorCodeLookup.refreshAppState(imageRequest);
                imageRequest.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                imageRequest.dontAnimate();
                imageRequest.centerCrop();
                imageRequest.priority(Priority.HIGH);
                // In this mode the first cover goes to PreviewBitmapTarget instead of
                // ComicCoverTarget.
                imageRequest.into(new PreviewBitmapTarget(viewHolder));
            }

            // The second and third slots load only when the category has that many comics.
            // Otherwise they are set INVISIBLE, which keeps their space in the layout.
            if (bookCount >= 2) {
                viewHolder.coverImage2.hideDrawable();
                viewHolder.coverImage2.setVisibility(View.VISIBLE);

                if (this.useThumbnailLoader) {
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbnailLoader);
                    builder.source = (ComicBook) comicsByCategory.get(1);
                    builder.mode = 1;
                    builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage2);
                    viewHolder.cover2Request = new ThumbnailRequest(builder);
                    viewHolder.cover2Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> imageRequest = this.imageLoader.load(new ImageSource(activity, (ComicBook) comicsByCategory.get(1),
                            ((ComicBook) comicsByCategory.get(1)).coverPage, new File(((ComicBook) comicsByCategory.get(1)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(imageRequest);
                    imageRequest.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                    imageRequest.dontAnimate();
                    imageRequest.centerCrop();
                    imageRequest.priority(Priority.HIGH);
                    imageRequest.into(new ComicSecondCoverTarget(viewHolder));
                }
            } else {
                viewHolder.coverImage2.setVisibility(View.INVISIBLE);
            }

            if (bookCount >= 3) {
                viewHolder.coverImage3.hideDrawable();
                viewHolder.coverImage3.setVisibility(View.VISIBLE);

                if (this.useThumbnailLoader) {
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbnailLoader);
                    builder.source = (ComicBook) comicsByCategory.get(2);
                    builder.mode = 1;
                    builder.callback = new ImageViewThumbnailTarget(viewHolder.coverImage3);
                    viewHolder.cover3Request = new ThumbnailRequest(builder);
                    viewHolder.cover3Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> imageRequest = this.imageLoader.load(new ImageSource(activity, (ComicBook) comicsByCategory.get(2),
                            ((ComicBook) comicsByCategory.get(2)).coverPage, new File(((ComicBook) comicsByCategory.get(2)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(imageRequest);
                    imageRequest.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                    imageRequest.dontAnimate();
                    imageRequest.centerCrop();
                    imageRequest.priority(Priority.HIGH);
                    imageRequest.into(new ComicThirdCoverTarget(viewHolder));
                }
            } else {
                viewHolder.coverImage3.setVisibility(View.INVISIBLE);
            }

            // With 5 comics, the quantity is bookCount - 3 = 2, and the argument is
            // StringUtils.concat of "+" and that 2.
            if (bookCount > 3) {
                viewHolder.countText.setVisibility(View.VISIBLE);
                viewHolder.countText.setText(this.activity.getResources()
                        .getQuantityString(R.plurals.book_count, bookCount - 3,
                                StringUtils.concat("+", (bookCount - 3))));
            }
        }

        // A new click handler is made on every bind and captures this row's label and matched
        // comics, so a click opens exactly what the row showed.
        viewHolder.root.setOnClickListener(new CategoryClickHandler(this, position, categoryName, comicsByCategory));
    }

    /**
     * Reads the fold_list_mode preference (default 0) on every call and maps it through
     * ErrorCodeTables.fromPref. The result is not cached, so a changed preference takes effect on
     * the next create or bind.
     */
    public int viewMode() {
        return ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("fold_list_mode", 0));
    }

    @Override
    public int getItemCount() {
        return this.visibleCategoryIds.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the category id itself: the 2005 category has id 2005 and the unknown
        // category has id 0.
        return this.visibleCategoryIds.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                ArrayList<Integer> filteredList = new ArrayList<>();
                // An empty query returns allCategoryIds itself, so after publishing, both fields
                // point to one list.
                if (query.isEmpty()) {
                    filteredList = CategoryAdapter.this.allCategoryIds;
                } else {
                    for (Integer categoryId : CategoryAdapter.this.allCategoryIds) {
                        // Matching is a substring test on the decimal id: "19" keeps both 1998 and
                        // 2019. The unknown category matches only queries contained in "0", not
                        // its displayed label.
                        if (String.valueOf(categoryId).contains(query)) {
                            filteredList.add(categoryId);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The result replaces visibleCategoryIds, and the full refresh rebinds every
                // visible row, each of which rescans the comics.
                CategoryAdapter.this.visibleCategoryIds = (ArrayList<Integer>) results.values;
                CategoryAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public final String categoryLabel(int categoryIdentifier) {
        // Id 0 means neither year was set. Any other id prints as its plain number, so 2005
        // becomes "2005".
        return categoryIdentifier == 0 ?
                this.activity.getResources().getString(R.string.unknown_category) :
                String.valueOf(categoryIdentifier);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // thumbnailLoader is non-null only in thumbnail mode, so only then is there a loader to
        // release. Clearing the recycled pool drops held holders so none is reused after
        // detaching.
        if (this.thumbnailLoader != null)
            this.thumbnailLoader.release();
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;

        // In thumbnail mode, up to three requests per holder are recycled; cover2Request and
        // cover3Request are set only when a bind reached the second or third slot. In Glide mode,
        // each cover view is cleared, which cancels any load still aimed at it.
        if (this.useThumbnailLoader) {
            if (viewHolder.coverRequest != null)
                viewHolder.coverRequest.recycle();
            if (viewHolder.cover2Request != null)
                viewHolder.cover2Request.recycle();
            if (viewHolder.cover3Request != null)
                viewHolder.cover3Request.recycle();
        } else {
            Glide.clear(viewHolder.coverImage);
            
            if (viewHolder.coverImage2 != null)
                Glide.clear(viewHolder.coverImage2);
                
            if (viewHolder.coverImage3 != null)
                Glide.clear(viewHolder.coverImage3);
        }
    }

    public interface CategoryActionListener {
    }
}
