package app.ui.list;

import android.graphics.Bitmap;
import android.view.View;

import app.adapter.ComicOrCategoryViewHolder;
import app.codes.ErrorCodeLookup;
import app.image.NoTransition;
import app.image.TransitionTarget;
import app.model.ComicBook;
import helpers.StringUtils;
import thumbnails.CoverImageTarget;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import sources.ImageSource;
import targets.ImageTarget;
import imageloading.ImageRequest;
import items.ComicItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills one folder row's covers and count label from items. It touches views, so it has to be run
 * on the main thread.
 */
public final class FolderCoverUpdater implements Runnable {
    public final ComicItem folderItem;
    public final ComicOrCategoryViewHolder holder;
    public final LibraryAdapter folderAdapter;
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

        // The labels use folderItem.count, while the number of covers loaded depends on
        // items.size(). These can differ: count 10 with 3 items shows "+7".
        final int count = folderItem.count;
        // Modes 2 and 3 show only the first cover; mode 1 shows up to three
        if (this.folderAdapter.getListMode() == 2 || this.folderAdapter.getListMode() == 3) {
            holder.categoryCover.hideDrawable();
            // An empty folder gets the outline icon and no count. countText is still set after
            // this branch.
            if (this.items.size() == 0) {
                holder.countText.setVisibility(View.GONE);
                holder.categoryCover.setImageResource(R.drawable.ic_folder_outline_scaled);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                // The adapter's flag chooses between the thumbnail pool and the image loader path.
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig = this.folderAdapter.thumbnailPool;
                    ThumbnailRequest.ThumbnailRequestBuilder builder = new ThumbnailRequest.ThumbnailRequestBuilder(thumbnailConfig);
                    // items is a raw list. Each element read here is cast to ComicBook.
                    builder.source = (ComicBook) items.get(0);
                    builder.mode = 1;
                    CoverImageView coverImageView = holder.categoryCover;
                    builder.callback = new CoverImageTarget(coverImageView, coverImageView);
                    holder.coverRequest = new ThumbnailRequest(builder);
                    holder.coverRequest.enqueue();
                } else {
                    ImageRequest imageRequest = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.activity, (ComicBook) items.get(0), ((ComicBook) items.get(0)).coverPage, new File(((ComicBook) items.get(0)).cover))).prepare();
                    ErrorCodeLookup.refreshAppState(imageRequest);
                    // 100 dp wide and 1.5 times that tall. For example, 200 px gives 300 px.
                    imageRequest.resize(Utils.dpToPixels(this.folderAdapter.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.activity, 100)) * 1.5d));
                    imageRequest.transition = NoTransition.NO_TRANSITION_FACTORY;
                    imageRequest.prepare();
                    imageRequest.priority = 2;
                    // The target writes into the holder captured when this runnable was built.
                    imageRequest.into(new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Object resource, TransitionTarget transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            holder.categoryCover.setImageBitmap(bitmap);
                        }
                    });
                }
            }
            // Only modes 2 and 3 reach the setText at the end with this label.
            countText = this.folderAdapter.activity.getResources().getQuantityString(R.plurals.book_count, count, new Object[]{count});
        } else if (this.folderAdapter.getListMode() == 1) {
            // In this mode the count stays hidden unless there are more than three items.
            holder.countText.setVisibility(View.GONE);
            holder.categoryCover.hideDrawable();
            // With no items only the placeholder shows. The two lower branches then hide slots 2
            // and 3.
            if (this.items.size() == 0) {
                holder.categoryCover.setImageResource(R.drawable.ic_folder_outline_scaled);
            }
            if (this.items.size() >= 1) {
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig = this.folderAdapter.thumbnailPool;
                    ThumbnailRequest.ThumbnailRequestBuilder builder = new ThumbnailRequest.ThumbnailRequestBuilder(thumbnailConfig);
                    builder.source = (ComicBook) items.get(0);
                    builder.mode = 1;
                    CoverImageView coverImageView2 = holder.categoryCover;
                    builder.callback = new CoverImageTarget(coverImageView2, coverImageView2);
                    holder.coverRequest = new ThumbnailRequest(builder);
                    holder.coverRequest.enqueue();
                } else {
                    ImageRequest imageRequest2 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.activity, (ComicBook) items.get(0), ((ComicBook) items.get(0)).coverPage, new File(((ComicBook) items.get(0)).cover))).prepare();
                    ErrorCodeLookup.refreshAppState(imageRequest2);
                    imageRequest2.resize(Utils.dpToPixels(this.folderAdapter.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.activity, 100)) * 1.5d));
                    imageRequest2.transition = NoTransition.NO_TRANSITION_FACTORY;
                    imageRequest2.prepare();
                    imageRequest2.priority = 2;
                    imageRequest2.into(new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Object resource, TransitionTarget transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            holder.categoryCover.setImageBitmap(bitmap);
                        }
                    });
                }
            }
            if (this.items.size() >= 2) {
                holder.categoryCover2.hideDrawable();
                holder.categoryCover2.setVisibility(View.VISIBLE);
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig2 = this.folderAdapter.thumbnailPool;
                    ThumbnailRequest.ThumbnailRequestBuilder builder2 = new ThumbnailRequest.ThumbnailRequestBuilder(thumbnailConfig2);
                    builder2.source = (ComicBook) items.get(1);
                    builder2.mode = 1;
                    CoverImageView coverImageView4 = holder.categoryCover2;
                    builder2.callback = new CoverImageTarget(coverImageView4, coverImageView4);
                    holder.cover2Request = new ThumbnailRequest(builder2);
                    holder.cover2Request.enqueue();
                } else {
                    ImageRequest imageRequest3 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.activity, (ComicBook) items.get(1), ((ComicBook) items.get(1)).coverPage, new File(((ComicBook) items.get(1)).cover))).prepare();
                    ErrorCodeLookup.refreshAppState(imageRequest3);
                    imageRequest3.resize(Utils.dpToPixels(this.folderAdapter.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.activity, 100)) * 1.5d));
                    imageRequest3.transition = NoTransition.NO_TRANSITION_FACTORY;
                    imageRequest3.prepare();
                    imageRequest3.priority = 2;
                    imageRequest3.into(new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Object resource, TransitionTarget transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            holder.categoryCover2.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                // INVISIBLE keeps the slot's space in the row.
                holder.categoryCover2.setVisibility(View.INVISIBLE);
            }
            if (this.items.size() >= 3) {
                holder.categoryCover3.hideDrawable();
                holder.categoryCover3.setVisibility(View.VISIBLE);
                if (this.folderAdapter.useThumbnailRequest) {
                    ThumbnailConfig thumbnailConfig3 = this.folderAdapter.thumbnailPool;
                    ThumbnailRequest.ThumbnailRequestBuilder builder3 = new ThumbnailRequest.ThumbnailRequestBuilder(thumbnailConfig3);
                    builder3.source = (ComicBook) items.get(2);
                    builder3.mode = 1;
                    CoverImageView coverImageView6 = holder.categoryCover3;
                    builder3.callback = new CoverImageTarget(coverImageView6, coverImageView6);
                    holder.cover3Request = new ThumbnailRequest(builder3);
                    holder.cover3Request.enqueue();
                } else {
                    ImageRequest imageRequest4 = KuroReaderApp.getInstance().fileManager.load(new ImageSource(this.folderAdapter.activity, (ComicBook) items.get(2), ((ComicBook) items.get(2)).coverPage, new File(((ComicBook) items.get(2)).cover))).prepare();
                    ErrorCodeLookup.refreshAppState(imageRequest4);
                    imageRequest4.resize(Utils.dpToPixels(this.folderAdapter.activity, 100), (int) Math.round((double) ((float) Utils.dpToPixels(this.folderAdapter.activity, 100)) * 1.5d));
                    imageRequest4.transition = NoTransition.NO_TRANSITION_FACTORY;
                    imageRequest4.prepare();
                    imageRequest4.priority = 2;
                    imageRequest4.into(new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Object resource, TransitionTarget transition) {
                            Bitmap bitmap = (Bitmap) resource;
                            holder.categoryCover3.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                holder.categoryCover3.setVisibility(View.INVISIBLE);
            }
            // The check uses items.size(), but the number shown is count - 3.
            if (this.items.size() > 3) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(this.folderAdapter.activity.getResources().getQuantityString(R.plurals.book_count, count - 3, new Object[]{StringUtils.prefixWithCount("+", count - 3)}));
                // Mode 1 returns here, so it never reaches the setText for countText at the end.
                return;
            }
            return;
        } else {
            // Any other mode leaves the row untouched.
            return;
        }
        holder.countText.setText(countText);
    }
}
