/*
 * Fills the cover images and book count of one folder row in a LibraryAdapter list; it is a
 * Runnable, so the caller decides when it runs. run() reads the adapter's list mode,
 * useThumbnailRequest flag, thumbnailConfig and mContext, then loads up to three covers from
 * items, casting each to ComicBook. Covers become ThumbnailRequests stored on the holder, or Glide
 * requests with anonymous ViewTargets. items decides which covers load and when an overflow count
 * appears, while folderItem.count supplies the number shown. Modes other than 1, 2 and 3 return
 * without touching the row.
 */
package app.ui.list;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import thumbnails.ImageViewThumbnailTarget;
import android.graphics.Bitmap;
import android.view.View;

import app.adapter.ComicOrCategoryViewHolder;
import app.codes.ErrorCodeLookup;
import com.bumptech.glide.request.animation.GlideAnimation;
import app.model.ComicBook;
import app.util.StringUtils;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import pagesource.ImageSource;
import app.folders.ComicItem;

import java.io.File;
import java.util.ArrayList;

public final class FolderCoverUpdater implements Runnable {
    public final ComicItem folderItem;
    public final ComicOrCategoryViewHolder holder;
    public final LibraryAdapter folderAdapter;
    /**
     * Raw list; each element that is used gets cast to ComicBook when its cover loads.
     */
    public final ArrayList items;

    public FolderCoverUpdater(LibraryAdapter folderAdapter, ComicItem folderItem, ComicOrCategoryViewHolder holder, ArrayList items) {
        super();
        this.folderAdapter = folderAdapter;
        this.folderItem = folderItem;
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void run() {
        String countText;

        // count comes from the folder item and can differ from items.size(): the text uses count,
        // while cover loading and the overflow test use the list size.
        final int count = folderItem.count;
        // Modes 2 and 3 show only the first cover; mode 1 shows up to three
        if (this.folderAdapter.getListMode() == 2 || this.folderAdapter.getListMode() == 3) {
            holder.categoryCover.hideDrawable();
            // An empty folder shows the outline folder icon and hides the count text, though that
            // text is still set at the end of this branch.
            if (this.items.size() == 0) {
                holder.countText.setVisibility(View.GONE);
                holder.categoryCover.setImageResource(R.drawable.ic_folder_outline_scaled);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                // Which loader is used follows the adapter's useThumbnailRequest flag and its
                // shared thumbnailConfig, both read on each run.
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig = this.folderAdapter.thumbnailConfig;
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                    builder.source = (ComicBook) items.get(0);
                    builder.mode = 1;
                    CoverImageView coverImageView = holder.categoryCover;
                    builder.callback = new ImageViewThumbnailTarget(coverImageView);
                    // Assigning coverRequest replaces any request the holder held before.
                    holder.coverRequest = new ThumbnailRequest(builder);
                    holder.coverRequest.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> imageRequest = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.mContext, (ComicBook) items.get(0), ((ComicBook) items.get(0)).coverPage, new File(((ComicBook) items.get(0)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(imageRequest);
                    // Covers load 100dp wide and round(100dp in px x 1.5) tall: if 100dp is 300
                    // px, that is 300 x 450 px, center-cropped with no animation.
                    imageRequest.override(Utils.dpToPixels(this.folderAdapter.mContext, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.mContext, 100)) * 1.5d));
                    imageRequest.dontAnimate();
                    imageRequest.centerCrop();
                    imageRequest.priority(Priority.HIGH);
                    // The target is tied to the cover view, so a newer load on the same view
                    // replaces and clears this one.
                    imageRequest.into(new ViewTarget<CoverImageView, Bitmap>(holder.categoryCover) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            holder.categoryCover.setImageBitmap(resource);
                        }
                    });
                }
            }
            // count both picks the plural form and is its format argument.
            countText = this.folderAdapter.mContext.getResources().getQuantityString(R.plurals.book_count, count, new Object[]{count});
        } else if (this.folderAdapter.getListMode() == 1) {
            // Mode 1 starts with the count hidden and shows it again only when there are more than
            // three items.
            holder.countText.setVisibility(View.GONE);
            holder.categoryCover.hideDrawable();
            // With no items, only the folder icon is set; the second and third slots are made
            // INVISIBLE by the branches below.
            if (this.items.size() == 0) {
                holder.categoryCover.setImageResource(R.drawable.ic_folder_outline_scaled);
            }
            // The first cover loads as in the single-cover modes; the second and third slots
            // follow with items 1 and 2.
            if (this.items.size() >= 1) {
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig = this.folderAdapter.thumbnailConfig;
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                    builder.source = (ComicBook) items.get(0);
                    builder.mode = 1;
                    CoverImageView coverImageView2 = holder.categoryCover;
                    builder.callback = new ImageViewThumbnailTarget(coverImageView2);
                    holder.coverRequest = new ThumbnailRequest(builder);
                    holder.coverRequest.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> imageRequest2 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.mContext, (ComicBook) items.get(0), ((ComicBook) items.get(0)).coverPage, new File(((ComicBook) items.get(0)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(imageRequest2);
                    imageRequest2.override(Utils.dpToPixels(this.folderAdapter.mContext, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.mContext, 100)) * 1.5d));
                    imageRequest2.dontAnimate();
                    imageRequest2.centerCrop();
                    imageRequest2.priority(Priority.HIGH);
                    imageRequest2.into(new ViewTarget<CoverImageView, Bitmap>(holder.categoryCover) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            holder.categoryCover.setImageBitmap(resource);
                        }
                    });
                }
            }
            // An unused second or third slot is INVISIBLE, not GONE, so it keeps its place and the
            // first cover does not move.
            if (this.items.size() >= 2) {
                holder.categoryCover2.hideDrawable();
                holder.categoryCover2.setVisibility(View.VISIBLE);
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig2 = this.folderAdapter.thumbnailConfig;
                    ThumbnailRequest.Builder builder2 = new ThumbnailRequest.Builder(thumbnailConfig2);
                    builder2.source = (ComicBook) items.get(1);
                    builder2.mode = 1;
                    CoverImageView coverImageView4 = holder.categoryCover2;
                    builder2.callback = new ImageViewThumbnailTarget(coverImageView4);
                    holder.cover2Request = new ThumbnailRequest(builder2);
                    holder.cover2Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> imageRequest3 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.mContext, (ComicBook) items.get(1), ((ComicBook) items.get(1)).coverPage, new File(((ComicBook) items.get(1)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(imageRequest3);
                    imageRequest3.override(Utils.dpToPixels(this.folderAdapter.mContext, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.mContext, 100)) * 1.5d));
                    imageRequest3.dontAnimate();
                    imageRequest3.centerCrop();
                    imageRequest3.priority(Priority.HIGH);
                    imageRequest3.into(new ViewTarget<CoverImageView, Bitmap>(holder.categoryCover2) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            holder.categoryCover2.setImageBitmap(resource);
                        }
                    });
                }
            } else {
                holder.categoryCover2.setVisibility(View.INVISIBLE);
            }
            if (this.items.size() >= 3) {
                holder.categoryCover3.hideDrawable();
                holder.categoryCover3.setVisibility(View.VISIBLE);
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig3 = this.folderAdapter.thumbnailConfig;
                    ThumbnailRequest.Builder builder3 = new ThumbnailRequest.Builder(thumbnailConfig3);
                    builder3.source = (ComicBook) items.get(2);
                    builder3.mode = 1;
                    CoverImageView coverImageView6 = holder.categoryCover3;
                    builder3.callback = new ImageViewThumbnailTarget(coverImageView6);
                    holder.cover3Request = new ThumbnailRequest(builder3);
                    holder.cover3Request.enqueue();
                } else {
                    BitmapRequestBuilder<ImageSource, Bitmap> imageRequest4 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.mContext, (ComicBook) items.get(2), ((ComicBook) items.get(2)).coverPage, new File(((ComicBook) items.get(2)).cover))).asBitmap();
                    ErrorCodeLookup.refreshAppState(imageRequest4);
                    imageRequest4.override(Utils.dpToPixels(this.folderAdapter.mContext, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.mContext, 100)) * 1.5d));
                    imageRequest4.dontAnimate();
                    imageRequest4.centerCrop();
                    imageRequest4.priority(Priority.HIGH);
                    imageRequest4.into(new ViewTarget<CoverImageView, Bitmap>(holder.categoryCover3) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            holder.categoryCover3.setImageBitmap(resource);
                        }
                    });
                }
            } else {
                holder.categoryCover3.setVisibility(View.INVISIBLE);
            }
            // The test uses items.size(), but the number uses count - 3: with 4 items and a count
            // of 10, the text gets "+7" with plural quantity 7.
            if (this.items.size() > 3) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(this.folderAdapter.mContext.getResources().getQuantityString(R.plurals.book_count, count - 3, new Object[]{StringUtils.concat("+", count - 3)}));
                // Mode 1 returns here, so the setText at the end of run() is reached only by modes
                // 2 and 3.
                return;
            }
            return;
        } else {
            // Any other list mode leaves the row unchanged.
            return;
        }
        holder.countText.setText(countText);
    }
}
