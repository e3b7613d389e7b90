/*
 * Fills file-browser rows from items, choosing at construction between the ThumbnailRequest path
 * and the Glide path for covers and keeping that choice for the adapter's life. Each bind of a
 * non-directory, non-image-archive file pushes its holder and file onto pendingQueue, where a
 * lazily started ReadStatusLoader thread pops the newest entry, finds the comic in the app cache
 * or database, and posts the badge update through mainHandler. holder.selected is the shared
 * handshake: bind clears it and recycling sets it, so the loader skips rows that were reused.
 * Detaching from the RecyclerView releases the thumbnail config, empties the queue and interrupts
 * the loader.
 */
package app.ui.list;

import app.codes.ErrorCodeLookup;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileViewHolder;
import app.cover.CoverTarget;
import pagesource.ImageSource;
import tables.ErrorCodeTables;
import app.model.ComicBook;
import app.util.AppPreferences;
import app.status.ReadStatusUtils;
import app.util.StringUtils;
import thumbnails.ThumbnailConfig;
import app.display.FileListMode;
import androidx.core.util.Pair;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Binds FileItem rows for a RecyclerView. Covers come from ThumbnailRequest when
 * ThumbnailConfig.isEnabled() is true, otherwise from the ImageLoader pipeline, never from both.
 * Read-status badges are resolved on a background thread fed through pendingQueue.
 */
public final class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Bound to the main looper so the loader thread can post badge changes to views, which must
     * only be touched on the UI thread.
     */
    public final Handler mainHandler;

    /**
     * Used as a stack: push and pop both work at the head, so the most recently bound row is
     * looked up first. All access synchronizes on the deque itself, which is also the monitor the
     * loader waits on.
     */
    public final ArrayDeque<Pair<FileViewHolder, FileItem>> pendingQueue = new ArrayDeque<>();

    /**
     * Non-null only when useThumbnails is true; released on detach.
     */
    public ThumbnailConfig thumbnailConfig;

    public FragmentActivity context;

    public ArrayList<FileItem> items;

    /**
     * Read on every bind, so a change takes effect once rows are rebound.
     */
    public FileListMode viewMode = FileListMode.MODE_LIST;

    /**
     * Cover width in pixels for 150 dp; heights are 1.5 times this, so 300 px wide gives 450 px
     * tall.
     */
    public final int thumbnailSize;

    public FileActionListener listener;

    /**
     * Read only when a holder is created, so holders that already exist keep their layout until
     * new ones are made.
     */
    public boolean isGridMode;

    /**
     * Non-null only when useThumbnails is false.
     */
    public RequestManager imageLoader;

    /**
     * Fixed at construction from ThumbnailConfig.isEnabled(); every later choice between the two
     * cover pipelines, including on recycling, reads this value instead of checking again.
     */
    public final boolean useThumbnails;

    /**
     * Created lazily by enqueueThumbnailLoad and set back to null on detach, because a finished
     * Thread cannot be started again.
     */
    public ReadStatusLoader loaderThread;

    public AppPreferences preferences;

    public FileListAdapter(@NonNull FragmentActivity context) {
        super();
        useThumbnails = ThumbnailConfig.isEnabled();
        this.context = context;
        preferences = new AppPreferences(context);
        items = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        thumbnailSize = Utils.dpToPixels(this.context, 150);
        if(useThumbnails) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 2;
            builder.threads = 4;
            builder.width = thumbnailSize;
            builder.height = (int) (thumbnailSize * 1.5f);
            // RGB_565 stores 2 bytes per pixel with no alpha, so a 300 by 450 thumbnail takes
            // 270,000 bytes.
            builder.config = Bitmap.Config.RGB_565;
            thumbnailConfig = builder.build();
        }
        else {
            // Glide's request manager is tied to the activity, so its requests follow that
            // activity's lifecycle.
            imageLoader = Glide.with(this.context);
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType from getItemViewType is not consulted; the layout depends only on isGridMode.
        if (isGridMode) {
            return new FileViewHolder(StringUtils.inflate(parent, R.layout.file_list_row_grid, parent, false));
        } else {
            return new FileViewHolder(StringUtils.inflate(parent, R.layout.file_list_row_new, parent, false));
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // The bitmap is cleared first so a recycled holder never shows the previous file's cover
        // while the new one loads.
        holder.coverImage.setImageBitmap(null);

        FileItem file = items.get(position);

        // Set on every bind so a reused holder does not keep the 60% opacity of an earlier hidden
        // file.
        holder.coverImage.setAlpha(file.isHidden ? .60f : 1f);

        // The modes at ordinals 1 and 2 hide the size and date columns
        int ordinal = viewMode.ordinal();
        if (ordinal == 1 || ordinal == 2) {
            holder.sizeText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
        }

        // Marks the holder live for ReadStatusLoader; onViewRecycled sets it back to true so
        // queued lookups for a reused row are dropped.
        holder.selected = false;

        holder.iconImage.setVisibility(View.VISIBLE);
        // The badge starts hidden and only the loader thread's posted runnable shows it, so rows
        // without a known comic stay unbadged.
        if (holder.statusBadge != null)
            holder.statusBadge.setVisibility(View.GONE);

        if(holder.extensionText != null)
            holder.extensionText.setVisibility(View.GONE);

        if (file.isDirectory) {
            holder.coverImage.setCanShowProgress(false);

            // iconRes of -1 means the item carries no icon of its own; then selectable folders get
            // the outline icon and others the lock icon.
            if (file.iconRes != -1) {
                holder.iconImage.setImageResource(file.iconRes);
            } else {
                holder.iconImage.setImageResource(file.isSelectable ? R.drawable.ic_folder_outline : R.drawable.ic_folder_lock_outline);
            }
        } else {
            // Files hide the icon view; the resources set below still follow the file type on that
            // hidden view.
            holder.iconImage.setVisibility(View.GONE);

            // Image archives skip the read-status lookup; every other file queues its holder for
            // the background badge check.
            if(!file.isImageArchive)
                enqueueThumbnailLoad(new Pair<>(holder, file));

            if (file.extension == null) {
                holder.iconImage.setImageResource(R.drawable.ic_file_outline);
            } else {
                // A string switch is case-sensitive, so "CBZ" gets the generic icon here, which
                // the cascade below may then replace because it compares case-insensitively.
                switch (file.extension) {
                    case "cb7":
                    case "cbr":
                    case "cbt":
                    case "cbz":
                        holder.iconImage.setImageResource(R.drawable.ic_book);
                        break;
                    case "pdf":
                        holder.iconImage.setImageResource(R.drawable.ic_file_pdf_outline);
                        break;
                    case "7z":
                    case "rar":
                    case "tar":
                    case "zip":
                        holder.iconImage.setImageResource(R.drawable.ic_arch);
                        break;
                    default:
                        holder.iconImage.setImageResource(R.drawable.ic_file_outline);
                        break;
                }
            }

            // The cascade checks book archives, then PDF, then compressed archives, then images;
            // set stops later groups once one matches, and a book, PDF or archive match still
            // counts when its preference turns thumbnails off.
            boolean set = false;
            if (file.extension == null) {
                // Without an extension the generic file icon is kept
            } else if(useThumbnails) {
                // One callback serves whichever request this bind creates; the request is kept on
                // the holder so onViewRecycled can recycle it.
                BitmapViewTarget callback = new BitmapViewTarget(this, holder, holder.root);
                for(String extension : Utils.archiveExtensions) {
                    if(file.extension.equalsIgnoreCase(extension)) {
                        holder.iconImage.setImageResource(R.drawable.ic_book);
                        // Each preference defaults to true, so thumbnails load until the user
                        // disables that group.
                        if(preferences.getBooleanPref("files_thumb_book", true)) {
                            ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                            builder.comic = file;
                            // Books, PDFs and archives request mode 1; supported image files
                            // further down request mode 2.
                            builder.mode = 1;
                            builder.callback = callback;
                            holder.thumbnailRequest = new ThumbnailRequest(builder);
                            holder.thumbnailRequest.enqueue();
                        }
                        set = true;
                        break;
                    }
                }
                if(!set && file.extension.equalsIgnoreCase("pdf")) {
                    holder.iconImage.setImageResource(R.drawable.ic_file_pdf_outline);
                    if(preferences.getBooleanPref("files_thumb_book", true)) {
                        ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                        builder.comic = file;
                        builder.mode = 1;
                        builder.callback = callback;
                        holder.thumbnailRequest = new ThumbnailRequest(builder);
                        holder.thumbnailRequest.enqueue();
                    }
                    set = true;
                }
                if(!set) {
                    for (String extension : Utils.compressedExtensions) {
                        if (file.extension.equalsIgnoreCase(extension)) {
                            holder.iconImage.setImageResource(R.drawable.ic_arch);
                            if(preferences.getBooleanPref("files_thumb_archive", true)) {
                                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                                builder.comic = file;
                                builder.mode = 1;
                                builder.callback = callback;
                                holder.thumbnailRequest = new ThumbnailRequest(builder);
                                holder.thumbnailRequest.enqueue();
                            }
                            set = true;
                            break;
                        }
                    }
                }
                if(!set) {
                    for (String extension : Utils.getSupportedImageExtensions()) {
                        if (file.extension.equalsIgnoreCase(extension)) {
                            holder.iconImage.setImageResource(R.drawable.ic_image);
                            if(preferences.getBooleanPref("files_thumb_images", true)) {
                                ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailConfig);
                                builder.comic = file;
                                builder.mode = 2;
                                builder.callback = callback;
                                holder.thumbnailRequest = new ThumbnailRequest(builder);
                                holder.thumbnailRequest.enqueue();
                            }
                            set = true;
                        }
                    }
                }
            }
            else {
                // A new CoverTarget is made for each bind and stored on the holder; a non-null
                // fileEntry is what makes onViewRecycled clear the Glide request.
                holder.fileEntry = new CoverTarget(holder.root);
                for (String extension : Utils.archiveExtensions) {
                    if (file.extension.equalsIgnoreCase(extension)) {
                        holder.iconImage.setImageResource(R.drawable.ic_book);
                        if (preferences.getBooleanPref("files_thumb_book", true)) {
                            BitmapRequestBuilder<ImageSource, Bitmap> request = imageLoader.load(new ImageSource(context, file, Utils.getThumbFile(file.serialize()))).asBitmap();
                            ErrorCodeLookup.refreshAppState(request);
                            // Requested size is thumbnailSize by round(thumbnailSize × 1.5), e.g.
                            // 300 by 450, then center-cropped to fill it.
                            request.override(thumbnailSize, (int) Math.round(thumbnailSize * 1.5));
                            BitmapRequestBuilder<ImageSource, Bitmap> load = request.centerCrop();
                            load.priority(Priority.HIGH);
                            // The memory cache is skipped, so each bind decodes the cover again
                            // instead of reusing a cached bitmap; high priority puts it ahead of
                            // lower-priority Glide loads.
                            load.skipMemoryCache(true);
                            load.into(holder.fileEntry);
                        }
                        set = true;
                        break;
                    }
                }
                if (!set && file.extension.equalsIgnoreCase("pdf")) {
                    holder.iconImage.setImageResource(R.drawable.ic_file_pdf_outline);
                    if (preferences.getBooleanPref("files_thumb_book", true)) {
                        BitmapRequestBuilder<ImageSource, Bitmap> request = imageLoader.load(new ImageSource(context, file, Utils.getThumbFile(file.serialize()))).asBitmap();
                        ErrorCodeLookup.refreshAppState(request);
                        request.override(thumbnailSize, (int) Math.round(thumbnailSize * 1.5));
                        BitmapRequestBuilder<ImageSource, Bitmap> load = request.centerCrop();
                        load.priority(Priority.HIGH);
                        load.skipMemoryCache(true);
                        load.into(holder.fileEntry);
                    }
                    set = true;
                }
                if (!set) {
                    for (String extension : Utils.compressedExtensions) {
                        if (file.extension.equalsIgnoreCase(extension)) {
                            holder.iconImage.setImageResource(R.drawable.ic_arch);
                            if (preferences.getBooleanPref("files_thumb_archive", true)) {
                                BitmapRequestBuilder<ImageSource, Bitmap> request = imageLoader.load(new ImageSource(context, file, Utils.getThumbFile(file.serialize()))).asBitmap();
                                ErrorCodeLookup.refreshAppState(request);
                                request.override(thumbnailSize, (int) Math.round(thumbnailSize * 1.5));
                                BitmapRequestBuilder<ImageSource, Bitmap> load = request.centerCrop();
                                load.priority(Priority.HIGH);
                                load.skipMemoryCache(true);
                                load.into(holder.fileEntry);
                            }
                            set = true;
                            break;
                        }
                    }
                }
                if(!set) {
                    for (String extension : Utils.getSupportedImageExtensions()) {
                        if (file.extension.equalsIgnoreCase(extension)) {
                            if (preferences.getBooleanPref("files_thumb_images", true)) {
                                BitmapRequestBuilder<ImageSource, Bitmap> request = imageLoader.load(new ImageSource(context, file, Utils.getThumbFile(file.serialize()))).asBitmap();
                                ErrorCodeLookup.refreshAppState(request);
                                request.override(thumbnailSize, (int) Math.round(thumbnailSize * 1.5));
                                BitmapRequestBuilder<ImageSource, Bitmap> load = request.centerCrop();
                                load.priority(Priority.HIGH);
                                load.skipMemoryCache(true);
                                load.into(holder.fileEntry);
                            }
                            break;
                        }
                    }
                }
            }
            if(!set)
                holder.iconImage.setImageResource(R.drawable.ic_file_outline);
        }

        holder.nameText.setText(file.name);
        // lastModified is formatted with the default locale's short date and short time style.
        holder.dateText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(file.lastModified));
        holder.sizeText.setText(Utils.formatFileSize(file.size));

        holder.root.setOnClickListener(
                new ActionClickListener2(this, file, 0)
        );

        // setOnContextClickListener exists only from API 23, so older devices get no context-click
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.root.setOnContextClickListener(new ItemContextClickListener(this, file, holder, 2));
        }

        holder.root.setFocusable(true);

        // A size of -1 hides size, date and extension whatever the view mode, overriding the
        // visibility set at the start of this bind, so this check must stay after that one.
        if (file.size == -1) {
            if (holder.extensionText != null)
                holder.extensionText.setVisibility(View.GONE);

            holder.sizeText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
        } else {
            if (holder.extensionText != null) {
                holder.extensionText.setVisibility(View.VISIBLE);

                // The label is the localized folder text for directories, the unknown-category
                // text when there is no extension, and otherwise the raw extension.
                if (file.isDirectory) {
                    holder.extensionText.setText(R.string.file_folder);
                } else {
                    if (file.extension == null) {
                        holder.extensionText.setText(context.getText(R.string.unknown_category));
                    } else {
                        holder.extensionText.setText(file.extension);
                    }
                }
            }
        }

        // The touch listener must be a FileItemHolder, because LongPressTouchListener's long-press
        // runnable casts itself to that type.
        holder.root.setOnTouchListener(new FileItemHolder(this, holder.root, holder, file));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isDirectory ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items are inserted, removed or
        // reordered.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) { }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Teardown order: thumbnail resources, then pending lookups, then the loader thread, which
        // is interrupted so a blocked wait() throws and run() exits.
        if(thumbnailConfig != null)
            thumbnailConfig.release();

        pendingQueue.clear();

        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }

        // Installing a new, empty pool drops every holder cached in the old one, so none survive
        // into a later attach.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull FileViewHolder holder) { }

    @Override
    public void onViewRecycled(@NonNull FileViewHolder holder) {
        // true tells ReadStatusLoader to skip any queued entry for this holder.
        holder.selected = true;

        // Cancellation must use the same pipeline that bind used, which holds because
        // useThumbnails is final.
        if(useThumbnails) {
            if (holder.thumbnailRequest != null)
                holder.thumbnailRequest.recycle();
        }
        else {
            if (holder.fileEntry != null) {
                Glide.clear(holder.fileEntry);
                holder.fileEntry = null;
                Glide.clear(holder.coverImage);
            }
        }
        holder.coverImage.setImageBitmap(null);
    }

    public String getItemName(int position) {
        // Positions at or beyond the item count yield an empty name instead of throwing.
        if (position < items.size())
            return items.get(position).name;
        else
            return "";
    }

    public interface FileActionListener {
        void onPressStart();

        void onItemClick(FileItem item);

        void onItemContextClick(View view, FileItem item);

        void onItemLongPress(View view, FileItem item, int x, int y);
    }

    /**
     * Replaces the view's own click detection: the pressed highlight appears after the tap
     * timeout, a long press fires after the long-press timeout unless the finger leaves the row,
     * and a release before that becomes performClick. onPressStart is called on every touch down.
     */
    public class LongPressTouchListener implements View.OnTouchListener {

        public final View view;

        /**
         * The no-argument Handler uses the looper of the thread that builds the listener, so the
         * delayed runnables run on that thread.
         */
        public final Handler handler = new Handler();

        /**
         * Screen coordinates of the latest event, updated on move so the long-press callback gets
         * the finger's position when it fires.
         */
        public float rawX;

        public float rawY;

        public boolean longPressFired = false;

        public boolean pressStarted = false;

        public Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Set before calling the listener so a later ACTION_UP sees it and skips
                // performClick.
                longPressFired = true;
                FileItemHolder touchListener = (FileItemHolder) LongPressTouchListener.this;
                FileActionListener actionListener = touchListener.adapter.listener;
                FileViewHolder holder = touchListener.holder;
                View itemView = holder.root;
                FileItem file = touchListener.file;
                holder.getLayoutPosition();
                actionListener.onItemLongPress(itemView, file, (int) touchListener.rawX, (int) touchListener.rawY);
            }
        };

        public Runnable pressRunnable = new Runnable() {
            @Override
            public void run() {
                pressStarted = true;

                // The hotspot is the touch point in view coordinates, so a ripple starts under the
                // finger.
                view.drawableHotspotChanged(downX, downY);
                view.setPressed(true);
            }
        };

        public final int longPressTimeout;

        public final int tapTimeout;

        /**
         * Row bounds in parent coordinates at touch down; moves are converted to the same space
         * before the contains test.
         */
        public Rect pressBounds;

        public LongPressTouchListener(View view) {
            this.view = view;

            longPressTimeout = ViewConfiguration.getLongPressTimeout();
            tapTimeout = ViewConfiguration.getTapTimeout();
        }

        public float downX, downY;

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            switch (event.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN: {

                    pressStarted = false;
                    longPressFired = false;

                    listener.onPressStart();

                    handler.postDelayed(pressRunnable, tapTimeout);
                    handler.postDelayed(longPressRunnable, longPressTimeout);

                    downX = event.getX();
                    downY = event.getY();

                    rawX = event.getRawX();
                    rawY = event.getRawY();

                    pressBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    return true;
                }

                case android.view.MotionEvent.ACTION_MOVE: {
                    rawX = event.getRawX();
                    rawY = event.getRawY();

                    if (pressBounds != null) {

                        int x = (int) (v.getLeft() + event.getX());
                        int y = (int) (v.getTop() + event.getY());

                        // Leaving the row cancels only the long press; the pressed highlight and
                        // the click on release still happen.
                        if (!pressBounds.contains(x, y)) {
                            handler.removeCallbacks(longPressRunnable);
                        }
                    }
                    // Returning false for moves lets the view's own onTouchEvent handle them as
                    // well.
                    return false;
                }

                case android.view.MotionEvent.ACTION_UP: {

                    if (pressStarted) {
                        v.setPressed(false);
                    }

                    handler.removeCallbacks(pressRunnable);

                    // A release after the long press ran does not click, so one gesture never
                    // gives both a long-press action and a click.
                    if (!longPressFired) {
                        v.performClick();
                    }

                    handler.removeCallbacks(longPressRunnable);
                    return true;
                }

                // A cancelled gesture, such as a parent taking over to scroll, clears the pending
                // callbacks without clicking.
                case android.view.MotionEvent.ACTION_CANCEL: {
                    if (pressStarted) {
                        v.setPressed(false);
                    }

                    handler.removeCallbacks(pressRunnable);
                    handler.removeCallbacks(longPressRunnable);
                    return true;
                }
            }

            return true;
        }
    }

    /**
     * Producer side: push and notify happen under the deque's lock, so a loader blocked in wait()
     * wakes for this entry.
     */
    public void enqueueThumbnailLoad(Pair<FileViewHolder, FileItem> data) {
        synchronized (pendingQueue) {
            pendingQueue.push(data);
            pendingQueue.notify();
        }

        if (loaderThread == null) {
            loaderThread = new ReadStatusLoader();
            loaderThread.setPriority(Thread.MIN_PRIORITY);
        }

        // start() is called only on a NEW thread, since starting a thread twice throws
        // IllegalThreadStateException.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        }
    }

    /**
     * Consumer loop: it pops one entry per pass and blocks on the deque when empty; an interrupt
     * ends it either at the interrupted() checks or through InterruptedException from wait().
     */
    public final class ReadStatusLoader extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    if (Thread.interrupted()) {
                        return;
                    }

                    Pair<FileViewHolder, FileItem> data = null;

                    synchronized (pendingQueue) {
                        if (pendingQueue.size() == 0) {
                            // After waking, data stays null and the loop goes round again to pop
                            // under the lock.
                            pendingQueue.wait();
                        } else {
                            data = pendingQueue.pop();
                        }
                    }

                    // Entries whose holder was recycled (selected true) or has no root are dropped
                    // without any lookup.
                    if (data == null || data.first.selected || data.first.root == null) {
                        continue;
                    }

                    final FileViewHolder holder = data.first;

                    // Show the read status of a known comic as a badge
                    boolean set = false;
                    KuroReaderApp app = KuroReaderApp.getInstance();
                    app.ensureItemsLoaded();
                    // Iterates a shallow clone so the cached list can change elsewhere while this
                    // loop runs.
                    for(ComicBook comic : (ArrayList<ComicBook>) app.cachedItems.clone()) {
                        // Matches either filepath alone or filepath plus "/" plus filename against
                        // the serialized file; e.g. filepath "/comics" with filename "a.cbz"
                        // matches "/comics/a.cbz".
                        if(comic.filepath.equals(data.second.serialize()) || (comic.filepath + "/" + comic.filename).equals(data.second.serialize())) {
                            final int status = ReadStatusUtils.getStatus(comic);

                            // Views are changed inside a posted runnable because this thread must
                            // not touch them.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.statusBadge == null)
                                        return;
                                    holder.statusBadge.setVisibility(View.VISIBLE);

                                    // Mapped value 0 shows new, 1 reading, 3 finished, and any
                                    // other value, including 2, shows unread.
                                    switch(ErrorCodeTables.ordinal(status)) {
                                        case 0:
                                            holder.statusBadge.setText(R.string.library_comic_new);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_new)));
                                            break;

                                        case 1:
                                            holder.statusBadge.setText(R.string.library_comic_reading);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_reading)));
                                            break;

                                        case 3:
                                            holder.statusBadge.setText(R.string.library_comic_finished);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_finished)));
                                            break;

                                        default:
                                            holder.statusBadge.setText(R.string.library_comic_unread);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_unread)));
                                            break;
                                    }
                                }
                            });
                            set = true;
                            break;
                        }
                    }
                    if(!set) {
                        // Fallback when no cached comic matches: the database is queried by the
                        // file's path field rather than its serialized form, and a null result
                        // leaves the badge hidden.
                        final ComicBook comic = KuroReaderApp.getInstance().database.getComicByPath(data.second.path);
                        if (comic != null) {
                            final int status = ReadStatusUtils.getStatus(comic);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.statusBadge == null)
                                        return;
                                    holder.statusBadge.setVisibility(View.VISIBLE);

                                    switch(ErrorCodeTables.ordinal(status)) {
                                        case 0:
                                            holder.statusBadge.setText(R.string.library_comic_new);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_new)));
                                            break;

                                        case 1:
                                            holder.statusBadge.setText(R.string.library_comic_reading);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_reading)));
                                            break;

                                        case 3:
                                            holder.statusBadge.setText(R.string.library_comic_finished);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_finished)));
                                            break;

                                        default:
                                            holder.statusBadge.setText(R.string.library_comic_unread);
                                            holder.statusBadge.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_unread)));
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    // Checked again after each entry so an interrupt during the lookup stops the
                    // thread before the next pop.
                    if (Thread.interrupted()) {
                        return;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
