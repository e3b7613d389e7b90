/*
 * Feeds a RecyclerView with library entries, each a FolderNode that is either a FolderCover
 * wrapping a ComicBook or, otherwise, treated as a ComicItem folder. The constructor reads display
 * preferences once and picks one cover loader for the adapter's lifetime: a ThumbnailConfig when
 * ThumbnailConfig.isEnabled() is true, otherwise a Glide RequestManager. Binding, recycling and
 * detaching all branch on the same useThumbnailRequest flag, so each uses the loader that was
 * built. onCreateViewHolder picks a layout from the view type and the stored list-mode preference,
 * and bindItem fills it, starting cover loads and background threads per row. Selection lives in
 * selectedItems and is shown through checkbox views while the host fragment's action mode is
 * active, refreshed on bind, on attach to window and by resetSelection.
 */
package app.ui.list;

import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;
import app.adapter.ComicOrCategoryViewHolder;
import app.codes.ErrorCodeLookup;
import app.library.ui.LibraryFragment2;
import app.model.ComicBook;
import app.xml.EpubParser;
import thumbnails.ThumbnailConfig;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;
import pagesource.ImageSource;
import tables.ErrorCodeTables;
import app.events.ChangeListener;
import app.folders.ComicItem;
import app.folders.FolderCover;
import app.folders.FolderNode;
import app.metadata.ComicMetadata;

import java.io.File;
import java.util.ArrayList;

public final class LibraryAdapter extends RecyclerView.Adapter {
    /**
     * Fixed at construction and decides which loader is built; afterwards only the matching one of
     * thumbnailConfig and requestManager is non-null.
     */
    public final boolean useThumbnailRequest;
    public ThumbnailConfig thumbnailConfig;
    public RequestManager requestManager;
    /**
     * Pixel width for 200 dp; covers are requested at this width and 1.5 times it as height, so a
     * width of 400 px gives a height of 600 px.
     */
    public final int coverWidth;
    public boolean adaptiveFilename;
    public boolean hideVolChName;
    public ChangeListener listener;
    public Activity mContext;
    public ArrayList<FolderNode> mDataSet;
    /**
     * Declared as Host, but bindItem, resetSelection and onViewAttachedToWindow cast it to
     * LibraryFragment2.FragmentHost to read the fragment's actionModeActive flag.
     */
    public Host mEventListener;
    /**
     * Set on attach and cleared on detach; resetSelection does nothing while it is null.
     */
    public RecyclerView mRecyclerView;
    public ArrayList<ComicBook> newItems;
    /**
     * Books ticked in action mode; membership is tested with contains, so it relies on ComicBook
     * equality.
     */
    public ArrayList<ComicBook> selectedItems;
    public boolean showBookProgress;
    public boolean showBookStatus;
    public boolean useMetadataTitle;

    /**
     * Preferences are read only here, so later changes to them reach the adapter only through a
     * new instance or by writing the public fields.
     */
    public LibraryAdapter(Activity activity) {
        ArrayList<FolderNode> arrayList = new ArrayList<>();
        this.mDataSet = arrayList;
        this.newItems = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        boolean enabled = ThumbnailConfig.isEnabled();
        this.useThumbnailRequest = enabled;
        this.mContext = activity;
        this.showBookStatus = KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_status", true);
        this.showBookProgress = KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_progress", true);
        boolean metadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", true);
        this.useMetadataTitle = metadataTitle;
        // hideVolChName can only be true when metadata titles are enabled; with use_metadata_title
        // off it stays false whatever hide_vol_ch_name holds.
        this.hideVolChName = metadataTitle && KuroReaderApp.getInstance().prefs.getBooleanPref("hide_vol_ch_name", false);
        this.adaptiveFilename = KuroReaderApp.getInstance().prefs.getBooleanPref("adaptive_library_filename", true);
        int dpToPixels = Utils.dpToPixels(this.mContext, 200);
        this.coverWidth = dpToPixels;
        // Exactly one loader is built: the early return skips Glide when thumbnails are enabled,
        // leaving requestManager null, and otherwise thumbnailConfig stays null.
        if (enabled) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.width = dpToPixels;
            // The thumbnail target keeps a 2:3 shape, the same size the Glide path requests
            // through override.
            builder.height = (int) (dpToPixels * 1.5d);
            builder.flags = 4;
            builder.threads = 4;
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnailConfig = builder.build();
            return;
        }
        this.requestManager = Glide.with(this.mContext);
    }

    public final void clearSelection() {
        this.selectedItems.clear();
    }

    /**
     * Converts the stored int (default 1) through ErrorCodeTables.fromPref; bindItem treats a
     * result of 2 as list mode, while onCreateViewHolder switches on ErrorCodeTables.ordinal of
     * the same value.
     */
    public final int getListMode() {
        return ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1));
    }

    /**
     * Fills one holder for either a book cover or a folder, then rebinds click, long-click and
     * context-click listeners so they capture this node rather than the one the recycled holder
     * showed before.
     */
    private void bindItem(final FolderNode folderNode, final ComicOrCategoryViewHolder comicOrCategoryViewHolder) {
        String volumeText;
        String chapterText;
        if (folderNode instanceof FolderCover) {
            final ComicBook comicBook = ((FolderCover) folderNode).comic;
            comicOrCategoryViewHolder.root.setClipToOutline(true);
            boolean isListMode = getListMode() == 2;
            ImageView imageView = comicOrCategoryViewHolder.coverImage;
            // A holder without a cover view returns here, before any of the listeners at the end
            // of the method are set.
            if (imageView == null) {
                return;
            }
            // Clearing first stops a recycled holder from showing the previous book's cover until
            // the new load finishes.
            imageView.setImageBitmap(null);
            if (comicBook != null) {
                String authors = comicBook.author;
                ComicMetadata comicMetadata = comicBook.readState;
                // Metadata authors replace comicBook.author only when the array is non-empty;
                // authors A and B become "A, B".
                if (comicMetadata != null && comicMetadata.getAuthors() != null && comicBook.readState.getAuthors().length != 0) {
                    authors = TextUtils.join(", ", comicBook.readState.getAuthors());
                }
                // Each optional text view follows the same rule: hidden when the value is null or
                // empty, and left alone when the layout for this mode lacks the view.
                if (authors == null || authors.length() == 0 || comicOrCategoryViewHolder.authorText == null) {
                    View view = comicOrCategoryViewHolder.authorText;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    comicOrCategoryViewHolder.authorText.setVisibility(View.VISIBLE);
                    comicOrCategoryViewHolder.authorText.setText(authors);
                }
                String type = comicBook.type;
                if (type == null || type.length() == 0 || comicOrCategoryViewHolder.extensionText == null) {
                    View view2 = comicOrCategoryViewHolder.extensionText;
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                } else {
                    comicOrCategoryViewHolder.extensionText.setVisibility(View.VISIBLE);
                    comicOrCategoryViewHolder.extensionText.setText(type);
                }
                comicOrCategoryViewHolder.bindProgress(comicBook);
                String series = comicBook.compiledName;
                ComicMetadata comicMetadata2 = comicBook.readState;
                // The metadata series wins only when it is non-blank after trimming; a series of
                // only spaces falls back to compiledName.
                if (comicMetadata2 != null && comicMetadata2.getSeries() != null && comicBook.readState.getSeries().trim().length() != 0) {
                    series = comicBook.readState.getSeries().trim();
                }
                if (series == null || series.length() == 0 || comicOrCategoryViewHolder.seriesText == null) {
                    View view3 = comicOrCategoryViewHolder.seriesText;
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                } else {
                    comicOrCategoryViewHolder.seriesText.setVisibility(View.VISIBLE);
                    comicOrCategoryViewHolder.seriesText.setText(series);
                }
                boolean isHd = comicBook.hd;
                View view4 = comicOrCategoryViewHolder.hdBadge;
                if (view4 != null) {
                    // 0 and 8 are View.VISIBLE and View.GONE.
                    view4.setVisibility(isHd ? 0 : 8);
                }
                // Without a cover path the launcher drawable is shown and no load starts.
                if (comicBook.cover != null) {
                    if (this.useThumbnailRequest) {
                        ThumbnailViewTarget thumbnailViewTarget = new ThumbnailViewTarget(this, comicOrCategoryViewHolder.coverImage, comicOrCategoryViewHolder);
                        ThumbnailConfig thumbnailConfig = this.thumbnailConfig;
                        ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                        builder.source = comicBook;
                        builder.mode = 1;
                        builder.callback = thumbnailViewTarget;
                        // Stored on the holder so onViewRecycled can recycle the pending request
                        // when the row is reused.
                        comicOrCategoryViewHolder.thumbnailRequest = new ThumbnailRequest(builder);
                        comicOrCategoryViewHolder.thumbnailRequest.enqueue();
                    } else {
                        // The source combines the book, its coverPage and the cover file; the
                        // override below fixes the decoded size at coverWidth by 1.5 times
                        // coverWidth.
                        BitmapRequestBuilder<ImageSource, Bitmap> request = this.requestManager.load(new ImageSource(this.mContext, comicBook, comicBook.coverPage, new File(comicBook.cover))).asBitmap();
                        BitmapRequestBuilder<ImageSource, Bitmap> load = request.centerCrop();
                        ErrorCodeLookup.refreshAppState(load);
                        load.override(this.coverWidth, (int) (this.coverWidth * 1.5d));
                        load.dontAnimate();
                        load.centerCrop();
                        load.priority(Priority.HIGH);
                        load.into(new RollCoverTarget(comicOrCategoryViewHolder));
                    }
                } else {
                    comicOrCategoryViewHolder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
                }
                // statusBadge and progressBar are used without null checks, so every layout bound
                // with a FolderCover must contain them.
                if (this.showBookStatus) {
                    comicOrCategoryViewHolder.statusBadge.setVisibility(View.VISIBLE);
                    comicOrCategoryViewHolder.statusBadge.setStatus(comicBook);
                } else {
                    comicOrCategoryViewHolder.statusBadge.setVisibility(View.GONE);
                }
                if (this.showBookProgress) {
                    comicOrCategoryViewHolder.progressBar.setVisibility(View.VISIBLE);
                    // Each bind starts a new RollProgressThread for this holder and book.
                    new RollProgressThread(comicOrCategoryViewHolder, comicBook).start();
                } else {
                    comicOrCategoryViewHolder.progressBar.setVisibility(View.GONE);
                }
                if (this.adaptiveFilename) {
                    boolean hasChapter = comicBook.chapter != null;
                    boolean hasVolume = comicBook.volume != null;
                    if (hasVolume) {
                        volumeText = Utils.formatVolumeName(comicBook.volume);
                    } else {
                        volumeText = "";
                    }
                    if (hasChapter) {
                        chapterText = new StringBuilder(" ").append(Utils.formatChapterName(comicBook.chapter)).toString();
                    } else {
                        chapterText = "";
                    }
                    // With volume text V and chapter text C the result is "V C"; volume only gives
                    // "V", chapter only gives " C" with a leading space, and neither gives the
                    // empty string.
                    String volumeChapter = new StringBuilder().append(volumeText).append(chapterText).toString();
                    // In list mode, volume and chapter go into numberText, which is shown only when
                    // non-empty. The title is selected so that a marquee-ellipsized TextView will
                    // scroll.
                    if (isListMode) {
                        comicOrCategoryViewHolder.titleText.setSelected(true);
                        if (!volumeChapter.equals("")) {
                            comicOrCategoryViewHolder.numberText.setVisibility(View.VISIBLE);
                            comicOrCategoryViewHolder.numberText.setText(volumeChapter);
                        } else {
                            comicOrCategoryViewHolder.numberText.setVisibility(View.GONE);
                        }
                        ComicMetadata comicMetadata3 = comicBook.readState;
                        // A metadata title is used only when present and enabled. hideVolChName
                        // then hides numberText.
                        if (comicMetadata3 != null && comicMetadata3.getTitle() != null && this.useMetadataTitle) {
                            comicOrCategoryViewHolder.titleText.setText(comicBook.readState.getTitle());
                            if (this.hideVolChName) {
                                comicOrCategoryViewHolder.numberText.setVisibility(View.GONE);
                            }
                        } else {
                            comicOrCategoryViewHolder.titleText.setText(comicBook.compiledName);
                        }
                    } else {
                        // In the other modes, volume and chapter are appended to the title instead
                        // of using numberText.
                        ComicMetadata comicMetadata4 = comicBook.readState;
                        if (comicMetadata4 != null && comicMetadata4.getTitle() != null && this.useMetadataTitle) {
                            comicOrCategoryViewHolder.titleText.setText(comicBook.readState.getTitle());
                            if (this.hideVolChName) {
                                comicOrCategoryViewHolder.numberText.setVisibility(View.GONE);
                            }
                        } else {
                            // The title joins compiledName and volumeChapter with one space, so
                            // name N with volume text V shows as "N V".
                            comicOrCategoryViewHolder.titleText.setText(String.format("%s %s", comicBook.compiledName, volumeChapter));
                        }
                    }
                } else {
                    // With adaptive filenames off, the title is the file name without its
                    // extension and metadata titles are ignored.
                    comicOrCategoryViewHolder.titleText.setText(EpubParser.removeExtension(comicBook.filename));
                    if (isListMode) {
                        comicOrCategoryViewHolder.titleText.setSelected(true);
                    }
                }
                // mEventListener must be a LibraryFragment2.FragmentHost before the first bind, or this cast throws.
                comicOrCategoryViewHolder.checkableRoot.setVisibility(((LibraryFragment2.FragmentHost) this.mEventListener).fragment.actionModeActive ? 0 : 8);
                // A book in selectedItems shows the checked circle and any other book the empty
                // circle; outside action mode the checkbox views are hidden and their image is
                // left as it was.
                if (((LibraryFragment2.FragmentHost) this.mEventListener).fragment.actionModeActive) {
                    if (!this.selectedItems.contains(comicBook)) {
                        comicOrCategoryViewHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                    } else {
                        comicOrCategoryViewHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                    }
                }
            }
        } else {
            // Nodes that are not FolderCover are cast to ComicItem below, so any other FolderNode
            // subtype would throw there.
            comicOrCategoryViewHolder.iconImage.setImageResource(R.drawable.ic_folder_outline);
            // Folder previews are loaded by a SeriesPreviewThread started on each bind.
            SeriesPreviewThread seriesPreviewThread = new SeriesPreviewThread(this, folderNode, comicOrCategoryViewHolder);
            seriesPreviewThread.start();
            comicOrCategoryViewHolder.titleText.setText(((ComicItem) folderNode).name);
            ((TextView) comicOrCategoryViewHolder.root.findViewById(R.id.comic_title)).setText(((ComicItem) folderNode).name);
        }
        comicOrCategoryViewHolder.root.setOnClickListener(new ItemClickListener(this, folderNode, comicOrCategoryViewHolder, 1));
        comicOrCategoryViewHolder.root.setOnLongClickListener(new ItemLongClickListener(this, folderNode, comicOrCategoryViewHolder, 1));
        // setOnContextClickListener exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= 23) {
            comicOrCategoryViewHolder.root.setOnContextClickListener(new ItemContextClickListener(this, folderNode, comicOrCategoryViewHolder, 1));
        }
    }

    /**
     * Empties selectedItems and repaints only the rows now attached; rows bound later pick up the
     * empty selection through bindItem.
     */
    public final void resetSelection() {
        clearSelection();
        if (this.mRecyclerView == null) {
            return;
        }
        // Refresh the selection indicators of the rows currently on screen
        for (int itemCount = 0; itemCount < this.mRecyclerView.getChildCount(); itemCount++) {
            View childAt = this.mRecyclerView.getChildAt(itemCount);
            if (childAt != null) {
                ComicOrCategoryViewHolder comicOrCategoryViewHolder = (ComicOrCategoryViewHolder) this.mRecyclerView.getChildViewHolder(childAt);
                if (comicOrCategoryViewHolder != null && comicOrCategoryViewHolder.checkableRoot != null) {
                    comicOrCategoryViewHolder.checkableRoot.setVisibility(((LibraryFragment2.FragmentHost) this.mEventListener).fragment.actionModeActive ? 0 : 8);
                    boolean selectionMode = ((LibraryFragment2.FragmentHost) this.mEventListener).fragment.actionModeActive;
                    // With the selection just cleared, action mode shows every visible row
                    // unchecked; otherwise the checkbox image is removed.
                    if (selectionMode) {
                        comicOrCategoryViewHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                    } else {
                        comicOrCategoryViewHolder.checkableImage.setImageDrawable(null);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.mDataSet.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the node's hashCode, so nodes with equal hashes share an id.
        return this.mDataSet.get(i).hashCode();
    }

    @Override
    public int getItemViewType(int i) {
        // The node's view type reaches onCreateViewHolder, where 1 selects the categories layouts
        // and every other value the item layouts.
        return this.mDataSet.get(i).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ComicOrCategoryViewHolder comicOrCategoryViewHolder = (ComicOrCategoryViewHolder) holder;
        bindItem(this.mDataSet.get(i), comicOrCategoryViewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Layout follows the view type and the mode ordinal: 0 picks the expanded or full layout,
        // 2 the list layouts, any other value the grid or category_expand layout. The mode is read
        // at creation, so holders made under an older mode keep their layout when reused.
        if (i == 1) {
            int mode = ErrorCodeTables.ordinal(getListMode());
            if (mode != 0) {
                if (mode != 2) {
                    viewHolder = new ComicOrCategoryViewHolder(6, StringUtils.inflate(viewGroup, R.layout.comic_item_categories_grid, viewGroup, false));
                } else {
                    viewHolder = new ComicOrCategoryViewHolder(6, StringUtils.inflate(viewGroup, R.layout.comic_item_categories_list, viewGroup, false));
                }
            } else {
                viewHolder = new ComicOrCategoryViewHolder(6, StringUtils.inflate(viewGroup, R.layout.comic_item_categories_expanded, viewGroup, false));
            }
        } else {
            int mode = ErrorCodeTables.ordinal(getListMode());
            if (mode != 0) {
                if (mode != 2) {
                    viewHolder = new ComicOrCategoryViewHolder(1, StringUtils.inflate(viewGroup, R.layout.comic_item_category_expand, viewGroup, false));
                } else {
                    viewHolder = new ComicOrCategoryViewHolder(1, StringUtils.inflate(viewGroup, R.layout.comic_item_list_simple, viewGroup, false));
                }
            } else {
                viewHolder = new ComicOrCategoryViewHolder(1, StringUtils.inflate(viewGroup, R.layout.comic_item_list_full, viewGroup, false));
            }
        }
        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases whichever loader the constructor built; requestManager.onDestroy is reached
        // only when Glide was chosen, so it is never null here.
        if (this.useThumbnailRequest) {
            ThumbnailConfig thumbnailConfig = this.thumbnailConfig;
            if (thumbnailConfig != null) {
                thumbnailConfig.release();
            }
        } else {
            this.requestManager.onDestroy();
        }
        // Dropping pooled holders means the next attach inflates new ones with the current
        // list-mode layouts.
        recyclerView.getRecycledViewPool().clear();
        this.mRecyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ComicOrCategoryViewHolder comicOrCategoryViewHolder = (ComicOrCategoryViewHolder) holder;
        try {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) for a holder whose data is
            // gone; the exception get then throws, like a failed cast, is caught and ignored,
            // leaving the checkbox as bound.
            if (((LibraryFragment2.FragmentHost) this.mEventListener).fragment.actionModeActive) {
                FolderNode folderNode = this.mDataSet.get(comicOrCategoryViewHolder.getAdapterPosition());
                if (folderNode instanceof FolderCover) {
                    comicOrCategoryViewHolder.checkableRoot.setVisibility(((LibraryFragment2.FragmentHost) this.mEventListener).fragment.actionModeActive ? 0 : 8);
                    ComicBook comicBook = ((FolderCover) folderNode).comic;
                    if (comicBook != null && !this.selectedItems.contains(comicBook)) {
                        comicOrCategoryViewHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                    } else {
                        comicOrCategoryViewHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ComicOrCategoryViewHolder comicOrCategoryViewHolder = (ComicOrCategoryViewHolder) holder;
        // Each loader path cancels or clears all four cover slots, the main cover and the three
        // category covers; slots a layout lacks are null and skipped.
        if (this.useThumbnailRequest) {
            ThumbnailRequest thumbnailRequest = comicOrCategoryViewHolder.thumbnailRequest;
            if (thumbnailRequest != null) {
                thumbnailRequest.recycle();
            }
            ThumbnailRequest thumbnailRequest2 = comicOrCategoryViewHolder.coverRequest;
            if (thumbnailRequest2 != null) {
                thumbnailRequest2.recycle();
            }
            ThumbnailRequest thumbnailRequest3 = comicOrCategoryViewHolder.cover2Request;
            if (thumbnailRequest3 != null) {
                thumbnailRequest3.recycle();
            }
            ThumbnailRequest thumbnailRequest4 = comicOrCategoryViewHolder.cover3Request;
            if (thumbnailRequest4 != null) {
                thumbnailRequest4.recycle();
            }
        } else {
            ImageView imageView = comicOrCategoryViewHolder.coverImage;
            if (imageView != null) {
                Glide.clear(imageView);
            }
            CoverImageView coverImageView = comicOrCategoryViewHolder.categoryCover;
            if (coverImageView != null) {
                Glide.clear(coverImageView);
            }
            CoverImageView coverImageView2 = comicOrCategoryViewHolder.categoryCover2;
            if (coverImageView2 != null) {
                Glide.clear(coverImageView2);
            }
            CoverImageView coverImageView3 = comicOrCategoryViewHolder.categoryCover3;
            if (coverImageView3 != null) {
                Glide.clear(coverImageView3);
            }
        }
        // Runs for both loader paths so a reused holder starts without a bitmap.
        ImageView imageView2 = comicOrCategoryViewHolder.coverImage;
        if (imageView2 != null) {
            imageView2.setImageBitmap(null);
        }
    }

    /**
     * Empty type; the adapter only uses it through a cast to LibraryFragment2.FragmentHost.
     */
    public interface Host {
    }
}
