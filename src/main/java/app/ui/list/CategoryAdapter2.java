/*
 * Binds folder entries to cards in a RecyclerView. Each card shows a folder name, a book count
 * that includes every nested subfolder, and up to three cover thumbnails. onBindViewHolder scans
 * allItems for descendants by path prefix, then picks covers from the covers list: first the
 * folder's own, then those of its descendants. The fold mode read from preferences picks the
 * layout in onCreateViewHolder and which views a bind shows. Covers load through the thumbnail
 * loader when the cache is enabled and through Glide otherwise; onViewRecycled cancels whichever
 * kind was started, and getFilter rebuilds visibleFolders from allFolders.
 */
package app.ui.list;

import app.codes.ErrorCodeLookup;
import thumbnails.ImageViewThumbnailTarget;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryViewHolder;
import tables.ErrorCodeTables;
import app.folders.ComicItem;
import app.folders.FolderCover;
import app.folders.FolderNode;
import app.model.ComicBook;
import pagesource.ImageSource;
import thumbnails.ThumbnailConfig;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("all")
public final class CategoryAdapter2 extends RecyclerView.Adapter implements Filterable {

    /**
     * Every folder entry, scanned on each bind for descendants of the bound folder. The
     * constructor leaves it empty, so binds find no descendants until it is filled.
     */
    public ArrayList<ComicItem> allItems;
    /**
     * Source list for getFilter; an empty query copies all of it into visibleFolders.
     */
    public ArrayList<ComicItem> allFolders;
    /**
     * The entries actually shown. Position i in every adapter callback indexes this list, and
     * getFilter replaces its contents.
     */
    public ArrayList<ComicItem> visibleFolders;

    /**
     * Pairings of a folder id with a book, scanned in list order, so the order of this list
     * decides which three books appear as covers.
     */
    public ArrayList<FolderCover> covers;

    /**
     * Read once in the constructor. It chooses between the thumbnail loader and Glide in both bind
     * and recycle, so the load that was started is the one that gets cancelled.
     */
    public final boolean cacheEnabled;
    public CategoryListener listener;

    public ArrayList<ComicBook> comics;
    public Activity activity;
    /**
     * Null when the cache is disabled, because only the constructor builds it and only in that
     * case.
     */
    public ThumbnailConfig thumbnailLoader;

    public CategoryAdapter2(Activity activity){
        comics = KuroReaderApp.getInstance().getItemsCopy();
        cacheEnabled = ThumbnailConfig.isEnabled();
        visibleFolders = new ArrayList<>();
        allFolders = new ArrayList<>();
        allItems = new ArrayList<>();
        covers = new ArrayList<>();
        this.activity = activity;
        // 150 dp converted to pixels for the thumbnail width, with a height 1.5 times that; at a
        // density of 2 the loader makes 300 by 450 pixel thumbnails.
        int size = Utils.dpToPixels(activity, 150);
        if (cacheEnabled) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = size;
            builder.height = (int) (size * 1.5);
            // RGB_565 stores two bytes per pixel and no alpha, which halves thumbnail memory
            // compared with ARGB_8888.
            builder.config = Bitmap.Config.RGB_565;
            thumbnailLoader = builder.build();
        }
    }

    @Override
    public final int getItemViewType(int i) {
        // Each visible entry must also be a FolderNode, or this cast throws. onCreateViewHolder
        // ignores the returned type and picks the layout from the fold mode alone.
        return ((FolderNode) visibleFolders.get(i)).getViewType();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        ComicItem folder = visibleFolders.get(i);
        // Clips the card's children to its outline so the covers are drawn inside the card's
        // shape.
        holder.root.setClipToOutline(true);
        holder.titleText.setText(folder.name);
        // One-element array used as a mutable running total, starting from the folder's own book
        // count.
        int[] folderCount = new int[]{folder.count};
        // The trailing slash keeps siblings with a shared name prefix out: for "Comics",
        // "Comics/A" and "Comics/A/B" match but "ComicsOld" does not.
        String prefix = folder.path.concat("/");
        // Subfolders of this folder, whose books are added to its count
        ArrayList categoryTree = new ArrayList<>();
        // Matches descendants at any depth, so a folder with 2 books and subfolders holding 3 and
        // 4 gets a total of 9.
        for (ComicItem item : allItems) {
            if (item.path.startsWith(prefix)) {
                categoryTree.add(item);
                folderCount[0] += item.count;
            }
        }
        // Up to three books shown as the folder's covers
        ArrayList coverBooks = new ArrayList<>();
        // Own covers are looked up only when the folder itself has books. The loop checks hasNext
        // before each step and stops once three covers are found.
        if (folder.count != 0) {
            Iterator<FolderCover> iterator = covers.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                FolderCover cover = iterator.next();
                if (cover.folderId == folder.id) {
                    coverBooks.add(cover.comic);
                }
            } while (coverBooks.size() != 3);
        }
        // Tops up from descendants' covers in list order. With one own cover and five descendant
        // covers, only the first two descendant covers are added.
        if (coverBooks.size() != 3) {
            ArrayList leaves = new ArrayList<>();
            for (FolderNode node : (ArrayList<FolderNode>) categoryTree) {
                // The ids are boxed here, so the contains check below compares Integer values and
                // not references.
                leaves.add(Integer.valueOf(node.folderId()));
            }
            Iterator<FolderCover> iterator = covers.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                FolderCover cover = iterator.next();
                if (leaves.contains(cover.folderId)) {
                    coverBooks.add(cover.comic);
                }
            } while (coverBooks.size() != 3);
        }
        int coverCount = coverBooks.size();
        // Each bind resets the icon and count visibility because a recycled holder keeps whatever
        // the previous folder set.
        holder.iconImage.setImageResource(R.drawable.ic_folder_outline);
        holder.countText.setVisibility(View.VISIBLE);
        // No covers: fold modes 1 and 2 hide the cover and count and show the empty layout. Mode 3
        // shows the launcher image with a no-books message. Other modes change neither.
        if (coverCount == 0) {
            if (getFoldMode() != 2 && getFoldMode() != 1) {
                if (getFoldMode() == 3) {
                    holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
                    holder.countText.setText(R.string.folder_no_books);
                }
            } else {
                holder.coverImage.setVisibility(View.INVISIBLE);
                holder.countText.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
            }
            // The null checks show that the second and third cover views can be absent from a
            // layout. Any that exist are hidden, so covers from an earlier bind do not show.
            View view = holder.coverImage2;
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            View view2 = holder.coverImage3;
            if (view2 != null) {
                view2.setVisibility(View.INVISIBLE);
            }
        } else {
            // Mode 1 shows up to three covers plus an overflow count. Modes 2 and 3 take the else
            // branch, with one cover and the full count. Any other mode binds no cover.
            if (getFoldMode() != 2 && getFoldMode() != 3) {
                if (getFoldMode() == 1) {
                    holder.emptyLayout.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.GONE);
                    holder.coverImage.hideDrawable();
                    holder.coverImage.setVisibility(View.VISIBLE);
                    if (cacheEnabled) {
                        // The request is stored on the holder so onViewRecycled can recycle it
                        // when the card is reused.
                        ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailLoader);
                        builder.source = (ComicBook) coverBooks.get(0);
                        builder.mode = 1;
                        CoverImageView coverView = holder.coverImage;
                        builder.callback = new ImageViewThumbnailTarget(coverView);
                        (holder.coverRequest = new ThumbnailRequest(builder)).enqueue();
                    } else {
                        // The Glide fallback decodes the book's cover page into a centre-cropped
                        // bitmap with no fade, at high priority.
                        BitmapRequestBuilder<ImageSource, Bitmap> firstCover = KuroReaderApp.getInstance().fileManager
                                .load(new ImageSource(activity, (ComicBook) coverBooks.get(0), ((ComicBook) coverBooks.get(0)).coverPage,
                                new File(((ComicBook) coverBooks.get(0)).cover))).asBitmap();
                        ErrorCodeLookup.refreshAppState(firstCover);
                        // Width is 100 dp in pixels and height is 1.5 times that, rounded; at a
                        // density of 3 this gives 300 by 450 pixels.
                        firstCover.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                        firstCover.dontAnimate();
                        firstCover.centerCrop();
                        firstCover.priority(Priority.HIGH);
                        firstCover.into(new FolderFirstCoverAltTarget(holder));
                    }
                    CoverImageView secondCoverView = holder.coverImage2;
                    // With fewer than two covers the second view is made INVISIBLE, not GONE, so
                    // the card keeps its layout space.
                    if (coverCount >= 2) {
                        secondCoverView.hideDrawable();
                        holder.coverImage2.setVisibility(View.VISIBLE);
                        if (cacheEnabled) {
                            ThumbnailRequest.Builder builder2 = new ThumbnailRequest.Builder(thumbnailLoader);
                            builder2.source = (ComicBook) coverBooks.get(1);
                            builder2.mode = 1;
                            CoverImageView coverView2 = holder.coverImage2;
                            builder2.callback = new ImageViewThumbnailTarget(coverView2);
                            (holder.cover2Request = new ThumbnailRequest(builder2)).enqueue();
                        } else {
                            BitmapRequestBuilder<ImageSource, Bitmap> secondCover = KuroReaderApp.getInstance().fileManager
                                    .load(new ImageSource(activity, (ComicBook) coverBooks.get(1), ((ComicBook) coverBooks.get(1)).coverPage,
                                    new File(((ComicBook) coverBooks.get(1)).cover))).asBitmap();
                            ErrorCodeLookup.refreshAppState(secondCover);
                            secondCover.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                            secondCover.dontAnimate();
                            secondCover.centerCrop();
                            secondCover.priority(Priority.HIGH);
                            secondCover.into(new FolderSecondCoverAltTarget(holder));
                        }
                    } else {
                        secondCoverView.setVisibility(View.INVISIBLE);
                    }
                    if (coverCount >= 3) {
                        holder.coverImage3.hideDrawable();
                        holder.coverImage3.setVisibility(View.VISIBLE);
                        if (cacheEnabled) {
                            ThumbnailRequest.Builder builder3 = new ThumbnailRequest.Builder(thumbnailLoader);
                            builder3.source = (ComicBook) coverBooks.get(2);
                            builder3.mode = 1;
                            CoverImageView coverView3 = holder.coverImage3;
                            builder3.callback = new ImageViewThumbnailTarget(coverView3);
                            (holder.cover3Request = new ThumbnailRequest(builder3)).enqueue();
                        } else {
                            BitmapRequestBuilder<ImageSource, Bitmap> thirdCover = KuroReaderApp.getInstance().fileManager
                                    .load(new ImageSource(activity, (ComicBook) coverBooks.get(2), ((ComicBook) coverBooks.get(2)).coverPage,
                                    new File(((ComicBook) coverBooks.get(2)).cover))).asBitmap();
                            ErrorCodeLookup.refreshAppState(thirdCover);
                            thirdCover.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                            thirdCover.dontAnimate();
                            thirdCover.centerCrop();
                            thirdCover.priority(Priority.HIGH);
                            thirdCover.into(new CoverImageTarget2(holder));
                        }
                    } else {
                        holder.coverImage3.setVisibility(View.INVISIBLE);
                    }
                    // Counts only the books beyond the three covers: a total of 7 gives "+4",
                    // using the plural form for 4. At 3 or fewer the count stays hidden by the
                    // step above.
                    if (folderCount[0] > 3) {
                        holder.countText.setVisibility(View.VISIBLE);
                        String xtraBooks = activity.getResources()
                                .getQuantityString(R.plurals.book_count, folderCount[0] - 3,
                                new StringBuilder("+").append(folderCount[0] - 3).toString());
                        holder.countText.setText(xtraBooks);
                    }
                }
            } else {
                // Only mode 2 hides the empty layout here; in mode 3 it is left as the last bind
                // set it.
                if (getFoldMode() == 2) {
                    holder.emptyLayout.setVisibility(View.GONE);
                }
                holder.coverImage.hideDrawable();
                holder.coverImage.setVisibility(View.VISIBLE);
                if (cacheEnabled) {
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailLoader);
                    builder.source = (ComicBook) coverBooks.get(0);
                    builder.mode = 1;
                    CoverImageView coverView = holder.coverImage;
                    builder.callback = new ImageViewThumbnailTarget(coverView);
                    (holder.coverRequest = new ThumbnailRequest(builder)).enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> firstCover = KuroReaderApp.getInstance().fileManager
                            .load(new ImageSource(activity, (ComicBook) coverBooks.get(0), ((ComicBook) coverBooks.get(0)).coverPage,
                            new File(((ComicBook) coverBooks.get(0)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(firstCover);
                    firstCover.override(Utils.dpToPixels(activity, 100), (int) Math.round(Utils.dpToPixels(activity, 100) * 1.5));
                    firstCover.dontAnimate();
                    firstCover.centerCrop();
                    firstCover.priority(Priority.HIGH);
                    firstCover.into(new FolderFirstCoverTarget(holder));
                }
                // Unlike mode 1, the full total is shown, so 9 books with one cover gives the
                // plural text for 9.
                String string = activity.getResources()
                        .getQuantityString(R.plurals.book_count, folderCount[0], Integer.valueOf(folderCount[0]));
                holder.countText.setText(string);
            }
        }
        int total = folderCount[0];
        // Folders with no books anywhere in their tree get a null listener, which also clears one
        // left by an earlier bind. The listener receives the folder and its descendant list.
        holder.root.setOnClickListener(total != 0 ? new FolderTreeClickListener(this, folder, categoryTree, 0) : null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // 0 picks the expanded card, 2 picks the list row, and any other value picks the grid
        // card.
        int layoutMode = ErrorCodeTables.ordinal(getFoldMode());
        if (layoutMode == 0) {
            return new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_expanded, parent, false));
        } else if (layoutMode == 2) {
            return new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_list, parent, false));
        }
        return new CategoryViewHolder(StringUtils.inflate(parent, R.layout.comic_item_categories_grid, parent, false));
    }


    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases the thumbnail loader and empties the pool of holders kept for reuse.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final int getItemCount() {
        return visibleFolders.size();
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so they shift whenever filtering changes visibleFolders.
        return (long) i;
    }

    @Override
    public final Filter getFilter() {
        // Filtering builds a new list, and publishResults copies it into visibleFolders on the UI
        // thread and redraws. The query must not be null.
        return new Filter() {
            @Override
            public final FilterResults performFiltering(CharSequence charSequence) {
                // toString() throws on a null query.
                String charString = charSequence.toString();
                ArrayList filteredNames = new ArrayList();
                ArrayList<ComicItem> filtered = new ArrayList<>();
                // An empty query keeps every folder. Otherwise matching uses String.contains,
                // which is case-sensitive, so "Bat" matches "Batman" but not "batman".
                if (charString.isEmpty()) {
                    Iterator i = allFolders.iterator();
                    while (i.hasNext()) {
                        ComicItem comic = (ComicItem) i.next();
                        filtered.add(comic);
                        filteredNames.add(comic.name);
                    }
                } else {
                    Iterator i = allFolders.iterator();
                    while (i.hasNext()) {
                        ComicItem comic = (ComicItem) i.next();
                        if (comic.name.contains(charString)) {
                            filtered.add(comic);
                            filteredNames.add(comic.name);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                // Both lists grow together, so this count equals the size of the filtered list.
                filterResults.count = filteredNames.size();
                filterResults.values = filtered;
                return filterResults;
            }
            @Override
            public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Clearing and refilling keeps the same list object that the other methods read.
                visibleFolders.clear();
                visibleFolders.addAll((ArrayList<ComicItem>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        if (cacheEnabled) {
            if (holder.coverRequest != null) {
                holder.coverRequest.recycle();
            }
            if (holder.cover2Request != null) {
                holder.cover2Request.recycle();
            }
            if (holder.cover3Request != null) {
                holder.cover3Request.recycle();
            }
        } else {
            // Glide.clear can find a request through a view when its target is a Glide ViewTarget
            // bound to that view, as the first and second cover targets are.
            Glide.clear(holder.coverImage);
            if (holder.coverImage2 != null) {
                Glide.clear(holder.coverImage2);
            }
            if (holder.coverImage3 != null) {
                Glide.clear(holder.coverImage3);
            }
        }
    }

    public final int getFoldMode() {
        // The stored int preference, default 0, is mapped by ErrorCodeTables.fromPref to the mode
        // compared against 1, 2 and 3 above.
        return ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("fold_list_mode", 0));
    }

    public interface CategoryListener {
    }
}
