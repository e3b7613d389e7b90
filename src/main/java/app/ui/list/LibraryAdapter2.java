/*
 * RecyclerView adapter for library comics that reads display preferences once in its constructor
 * and picks one of two cover pipelines: ThumbnailConfig/ThumbnailRequest when
 * ThumbnailConfig.isEnabled() is true, otherwise Glide. Binding fills title, number, badges,
 * progress and cover, then wires click, long-click and context-click listeners. Selection lives in
 * selectedComics, while action-mode state is read from host cast to CategoryHost, so host must be
 * such an object before items bind or attach. Detaching from the RecyclerView releases the loader
 * and clears the view pool; recycling cancels a holder's cover load.
 */
package app.ui.list;

import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicViewHolder;
import app.codes.ErrorCodeLookup;
import tables.ErrorCodeTables;
import app.events.ChangeListener;
import app.library.ui.CategoryHost;
import app.model.ComicBook;
import pagesource.ImageSource;
import thumbnails.ThumbnailConfig;
import app.util.StringUtils;
import app.xml.EpubParser;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public final class LibraryAdapter2 extends RecyclerView.Adapter {
    /**
     * Cover width in pixels for 200dp; heights use 1.5 times it, so a value of 400 gives 400 by
     * 600 covers.
     */
    public final int thumbnailSize;
    public ArrayList<ComicBook> comics;
    /**
     * Comics chosen in action mode, matched through contains and remove, so lookups are linear and
     * depend on ComicBook equality.
     */
    public ArrayList<ComicBook> selectedComics = new ArrayList();
    public LibraryHost host;
    public ChangeListener changeListener;
    public boolean showBookStatus;
    public boolean showBookProgress;
    public boolean useMetadataTitle;
    /**
     * Only true when useMetadataTitle is also on; it hides numberText when a metadata title is
     * shown.
     */
    public boolean hideVolChName;
    public boolean adaptiveFilename;
    public final boolean thumbnailsEnabled;
    public RequestManager imageLoader;
    /**
     * Set on attach and nulled on detach; refreshCheckboxes does nothing while it is null.
     */
    public RecyclerView recyclerView;
    public ThumbnailConfig thumbnailLoader;
    public Activity activity;

    public LibraryAdapter2(ArrayList<ComicBook> comicItems, Activity ctx) {
        // Read once: it decides for the adapter's lifetime which of thumbnailLoader and
        // imageLoader is created, and the other stays null.
        this.thumbnailsEnabled = ThumbnailConfig.isEnabled();
        this.comics = comicItems;
        this.activity = ctx;
        this.showBookStatus = KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_status", true);
        this.showBookProgress = KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_progress", true);
        this.useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", true);
        this.hideVolChName = this.useMetadataTitle && KuroReaderApp.getInstance().prefs.getBooleanPref("hide_vol_ch_name", false);
        this.adaptiveFilename = KuroReaderApp.getInstance().prefs.getBooleanPref("adaptive_library_filename", true);
        this.thumbnailSize = Utils.dpToPixels(ctx, 200);

        if (this.thumbnailsEnabled) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            // Loader for library covers with four threads, thumbnailSize by 1.5 times it, and
            // RGB_565 bitmaps at two bytes per pixel.
            builder.flags = 4;
            builder.threads = 4;
            builder.width = this.thumbnailSize;
            builder.height = (int)(this.thumbnailSize * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnailLoader = builder.build();
        } else {
            this.imageLoader = Glide.with(ctx);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ComicBook comicItem;
        final ComicViewHolder holder = (ComicViewHolder)viewHolder;
        comicItem = this.comics.get(position);
        // dark is true when the library_list_mode preference (default 1) maps through
        // ErrorCodeTables.fromPref to 2; it is reread on every bind.
        boolean dark = ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1)) == 2;
        holder.root.setClipToOutline(true);
        // Clearing first keeps a reused holder from showing the previous comic's cover while the
        // new one loads.
        holder.coverImage.setImageBitmap(null);
        // A null entry leaves the holder as it was apart from the cleared cover.
        if (comicItem != null) {
            holder.bindAuthor(comicItem);
            holder.bindExtension(comicItem.type);
            holder.bindProgress(comicItem);
            holder.bindSeries(comicItem);
            final boolean hasPdf = comicItem.hd;
            // hdBadge may be null, so it is only touched when present.
            if (holder.hdBadge != null) {
                holder.hdBadge.setVisibility(hasPdf ? View.VISIBLE : View.GONE);
            }

            // Comics without a cover path get the launcher icon instead of a load.
            if (comicItem.cover != null) {
                if (this.thumbnailsEnabled) {
                    // The request uses mode 1 with the comic as source and is kept on the holder
                    // so onViewRecycled can recycle it.
                    CoverViewTarget target = new CoverViewTarget(this, holder.coverImage, holder);
                    ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(this.thumbnailLoader);
                    builder.source = comicItem;
                    builder.mode = 1;
                    builder.callback = target;
                    (holder.thumbnailRequest = new ThumbnailRequest(builder)).enqueue();
                } else {
                    // Glide path: the cover is decoded as a bitmap sized thumbnailSize by 1.5
                    // times it, center-cropped, with no animation and high priority.
                    BitmapRequestBuilder<ImageSource, Bitmap> request = this.imageLoader.load(new ImageSource(this.activity, comicItem, comicItem.coverPage, new File(comicItem.cover)))
                            .asBitmap();
                    ErrorCodeLookup.refreshAppState(request);
                    request.override(this.thumbnailSize, (int)(this.thumbnailSize * 1.5));
                    request.dontAnimate();
                    request.centerCrop();
                    request.priority(Priority.HIGH);
                    request.into(new CoverImageTarget(holder));
                }
            } else {
                holder.coverImage.setImageResource(R.drawable.ic_launcher_inside);
            }

            if (this.showBookStatus) {
                holder.statusBadge.setVisibility(View.VISIBLE);
                holder.statusBadge.setStatus(comicItem);
            } else {
                holder.statusBadge.setVisibility(View.GONE);
            }

            if (this.showBookProgress) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // A new ProgressUpdater thread per bind posts the percentage back to the progress
                // bar.
                new ProgressUpdater(holder, comicItem).start();
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            if (this.adaptiveFilename) {
                // namePart joins the formatted volume and, after a space, the formatted chapter;
                // with only a chapter it starts with that space, and with neither it is empty.
                boolean hasChapter = comicItem.chapter != null;
                boolean hasVolume = comicItem.volume != null;
                String namePart = new StringBuilder()
                        .append(hasVolume ? Utils.formatVolumeName(comicItem.volume) : "")
                        .append(hasChapter ? new StringBuilder(" ").append(Utils.formatChapterName(comicItem.chapter)).toString() : "")
                        .toString();

                // In the dark style the number goes to its own numberText and the title shows the
                // metadata title or compiledName; in the other style both are joined into
                // titleText with a space.
                if (dark) {
                    holder.titleText.setSelected(true);
                    // numberText is only shown when there is something to show.
                    if (!namePart.equals("")) {
                        holder.numberText.setVisibility(View.VISIBLE);
                        holder.numberText.setText(namePart);
                    } else {
                        holder.numberText.setText("");
                        holder.numberText.setVisibility(View.GONE);
                    }

                    if (comicItem.readState != null && comicItem.readState.getTitle() != null && this.useMetadataTitle) {
                        holder.titleText.setText(comicItem.readState.getTitle());
                        // The number is hidden only when the metadata title replaced the name.
                        if (this.hideVolChName) {
                            holder.numberText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleText.setText(comicItem.compiledName);
                    }
                } else if (comicItem.readState != null && comicItem.readState.getTitle() != null && this.useMetadataTitle) {
                    holder.titleText.setText(comicItem.readState.getTitle());
                    if (this.hideVolChName) {
                        holder.numberText.setVisibility(View.GONE);
                    }
                } else {
                    holder.titleText.setText(String.format("%s %s", comicItem.compiledName, namePart));
                }

                // Checkboxes show only in action mode, and the icon reflects whether the comic is
                // in selectedComics.
                holder.checkableRoot.setVisibility(((CategoryHost) this.host).fragment.actionMode ? View.VISIBLE : View.GONE);
                if (((CategoryHost) this.host).fragment.actionMode) {
                    if (!this.selectedComics.contains(comicItem)) {
                        holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                    } else {
                        holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                    }
                }
            } else {
                // Without adaptive naming the title is just the file name minus its extension.
                holder.titleText.setText(EpubParser.removeExtension(comicItem.filename));
                if (dark) {
                    holder.titleText.setSelected(true);
                }
            }

            // Fresh listeners per bind carry this adapter, the comic and the holder with kind 0;
            // setOnContextClickListener exists only from API 23.
            holder.root.setOnClickListener(new ItemClickListener(this, comicItem, holder, 0));
            holder.root.setOnLongClickListener(new ItemLongClickListener(this, comicItem, holder, 0));
            if (Build.VERSION.SDK_INT >= 23) {
                holder.root.setOnContextClickListener(new ItemContextClickListener(this, comicItem, holder, 0));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is overwritten: the layout comes from library_list_mode, ordinal 0
        // giving the full list, 2 the simple list and anything else the category-expand layout.
        viewType = ErrorCodeTables.ordinal(ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1)));
        return viewType != 0 ?
                (viewType != 2 ? new ComicViewHolder(
                        StringUtils.inflate(parent, R.layout.comic_item_category_expand, parent, false)) :
                        new ComicViewHolder(StringUtils.inflate(parent, R.layout.comic_item_list_simple, parent, false)))
                : new ComicViewHolder(StringUtils.inflate(parent, R.layout.comic_item_list_full, parent, false));
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        ComicViewHolder holder = (ComicViewHolder)viewHolder;
        // Checkbox visibility and icon are synced again whenever a holder reattaches, since action
        // mode may have changed while it was off screen.
        holder.checkableRoot.setVisibility(((CategoryHost) this.host).fragment.actionMode ? View.VISIBLE : View.GONE);

        // getAdapterPosition can be -1 for a holder not yet laid out, which makes get throw; that
        // and any other exception are swallowed and the icon left as is.
        try {
            if (((CategoryHost) this.host).fragment.actionMode) {
                ComicBook comic = this.comics.get(holder.getAdapterPosition());
                if (comic != null && !this.selectedComics.contains(comic)) {
                    holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                } else {
                    holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                }
            }
        } catch (Exception ignored) {
        }

    }

    public final void refreshCheckboxes() {
        // The selection is emptied first, so every visible checkbox resets to unchecked in action
        // mode or is cleared outside it.
        this.clearSelection();
        if (this.recyclerView != null) {
            // The loop runs up to getItemCount, but getChildAt returns null past the attached
            // children, so only on-screen rows change; the rest pick up state on bind or attach.
            for (int i = 0; i < this.getItemCount(); ++i) {
                if (this.recyclerView.getChildAt(i) != null) {
                    ComicViewHolder childHolder = (ComicViewHolder) recyclerView.getChildViewHolder(this.recyclerView.getChildAt(i));
                    if (childHolder != null) {
                        childHolder.checkableRoot.setVisibility(((CategoryHost) this.host).fragment.actionMode ? View.VISIBLE : View.GONE);
                        if (((CategoryHost) this.host).fragment.actionMode) {
                            childHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                        } else {
                            childHolder.checkableImage.setImageDrawable(null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.comics.size();
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are the comics' own id values.
        return this.comics.get(position).id;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
        // Only the loader created by the constructor exists, so this branch mirrors that choice.
        if (this.thumbnailsEnabled) {
            if (this.thumbnailLoader != null) {
                this.thumbnailLoader.release();
            }
        } else {
            this.imageLoader.onDestroy();
        }

        // Cached holders are discarded, and nulling recyclerView turns refreshCheckboxes into a
        // no-op.
        view.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ComicViewHolder holder = (ComicViewHolder)viewHolder;
        // The thumbnail request is recycled, or Glide.clear cancels the Glide load on the
        // ImageView, before the bitmap is dropped.
        if (this.thumbnailsEnabled) {
            if (holder.thumbnailRequest != null) {
                holder.thumbnailRequest.recycle();
            }
        } else {
            Glide.clear(holder.coverImage);
        }

        holder.coverImage.setImageBitmap(null);
    }

    /**
     * Only empties the list; views follow through refreshCheckboxes or the next bind.
     */
    public final void clearSelection() {
        this.selectedComics.clear();
    }

    /**
     * Has no methods; the adapter casts host to CategoryHost to read fragment.actionMode.
     */
    public interface LibraryHost {}
}
