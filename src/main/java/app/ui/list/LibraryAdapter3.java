/*
 * Adapts the app's comic list to a RecyclerView. The constructor reads a copy of the items and the
 * display prefs once. onCreateViewHolder picks a layout from listMode and displayMode, and
 * onBindViewHolder fills each ComicViewHolder: cover, badges, progress, title and selection
 * checkbox. Covers load through ThumbnailRequest or Glide, depending on ThumbnailConfig when the
 * adapter is built. QuickInfoTouchListener turns a long press into a dimmed overlay window;
 * dragging its info panel onto a button starts selection mode or opens ComicInfoFragment.
 * callbacks must already be a LibraryCallbackForwarder before any bind, attach, touch or
 * refreshCheckboxes, since each of them casts it.
 */
package app.ui.list;

import app.codes.ErrorCodeLookup;
import app.xml.EpubParser;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import app.adapter.ComicViewHolder;
import app.library.ui.ComicInfoFragment;
import app.library.ui.LibraryCallbackForwarder;
import app.model.ComicBook;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonClickListener;
import pagesource.ImageSource;
import tables.ErrorCodeTables;
import app.events.ChangeListener;
import app.util.StringUtils;
import app.status.ReadStatus;
import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;

public final class LibraryAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Fixed at construction. When true only thumbnailOptions is built; otherwise only imageLoader
     * is set, and onBindViewHolder follows the same choice.
     */
    public final boolean useNewThumbnails;
    public Activity activity;
    /**
     * Holds the items behind adapter positions. Filter results and reloadComics replace it, and
     * the constructor reverses it in place when the reverse-sorting pref is on.
     */
    public ArrayList<ComicBook> comics;
    /**
     * Checked state is decided with contains, so ComicBook equality decides whether a bound item
     * shows as checked.
     */
    public ArrayList<ComicBook> selectedComics = new ArrayList<ComicBook>();
    public ChangeListener filterSource;
    /**
     * Indexed by displayMode for the grid layouts. It has four entries, so displayMode must be 0
     * to 3 or onCreateViewHolder throws ArrayIndexOutOfBoundsException.
     */
    public int[] layoutIds = {R.layout.comic_item_grid_flex, R.layout.comic_item_grid_flex, R.layout.comic_item_grid, R.layout.comic_item_grid};
    public boolean showStatus;
    public boolean showProgress;
    public boolean useMetadataTitle;
    public boolean adaptiveFilename;
    public int displayMode;
    public LibraryCallbacks callbacks;
    /**
     * Set only while attached; refreshCheckboxes returns early when it is null.
     */
    public RecyclerView recyclerView;
    public RequestManager imageLoader;
    public ThumbnailConfig thumbnailOptions;
    /**
     * 200 dp in pixels. Covers are requested at this width and 1.5 times it in height; for
     * example, 400 px wide gives 600 px high.
     */
    public final int thumbnailSize;
    public int listMode;
    /**
     * Uses the looper of the thread that builds the adapter. The touch listeners post their
     * delayed press and popup tasks here, and cancel them here.
     */
    public final Handler handler = new Handler();
    /**
     * Prefs are read only here, so a later change to any of them is not seen by this adapter.
     */
    public LibraryAdapter3(Activity activity) {
        super();
        this.activity = activity;
        this.useNewThumbnails = ThumbnailConfig.isEnabled();
        comics = KuroReaderApp.getInstance().getItemsCopy();
        displayMode = KuroReaderApp.getInstance().prefs.prefs.getInt("library_display_mode", 0);
        showStatus = KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_status", true);
        showProgress = KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_progress", true);
        useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false);
        adaptiveFilename = KuroReaderApp.getInstance().prefs.getBooleanPref("adaptive_library_filename", true);
        if (KuroReaderApp.getInstance().prefs.getBooleanPref("lib_reverse_sorting", false)) {
            Collections.reverse(comics);
        }
        listMode = ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1));
        thumbnailSize = Utils.dpToPixels(activity, 200);
        if (useNewThumbnails) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = thumbnailSize;
            // The int cast truncates here, while the Glide path in onBindViewHolder uses
            // Math.round. For 301 px this gives 451, against 452 from the Glide path.
            builder.height = (int) (thumbnailSize*1.5);
            // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
            builder.config = Bitmap.Config.RGB_565;
            thumbnailOptions = builder.build();
        }
        else
            imageLoader = KuroReaderApp.getInstance().fileManager;
        
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Releases the thumbnail options when they were built. It also clears the recycled pool so no
     * holder made for this adapter is reused after detach.
     */
    @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (thumbnailOptions != null)
            thumbnailOptions.release();
        recyclerView.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    /**
     * Stops whichever cover load the holder started: its ThumbnailRequest if one is set, otherwise
     * the Glide request on coverImage. The bitmap is then cleared so a reused holder shows no old
     * cover.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ComicViewHolder comicHolder = (ComicViewHolder) holder;
        if (comicHolder.thumbnailRequest != null)
            comicHolder.thumbnailRequest.recycle();
        else
            Glide.clear(comicHolder.coverImage);
        comicHolder.coverImage.setImageBitmap(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Case 1 and the default share the grid layout taken from layoutIds. Cases 0 and 2 use
        // fixed list layouts.
        switch (ErrorCodeTables.ordinal(listMode)) {
            case 0:
                view = StringUtils.inflate(viewGroup, R.layout.comic_item_list_full, viewGroup, false);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutIds[displayMode], viewGroup, false);
                break;
            case 2:
                view = StringUtils.inflate(viewGroup, R.layout.comic_item_list_simple, viewGroup, false);
                break;
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutIds[displayMode], viewGroup, false);
                break;
        }
        return new ComicViewHolder(view);
    }

    /**
     * Selection mode can change while a holder is off screen, so checkbox visibility is synced
     * again on attach. callbacks must already be a LibraryCallbackForwarder by then.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        final ComicViewHolder h = (ComicViewHolder) holder;
        h.checkableRoot.setVisibility(((LibraryCallbackForwarder) callbacks).fragment.actionModeActive ? View.VISIBLE : View.GONE);
    }

    /**
     * Holders are reused, so each bind sets every view it touches from the comic at position i.
     * The order starts with clearing the cover, so a reused holder shows nothing until the new
     * load answers.
     */
    @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        final ComicViewHolder holder = (ComicViewHolder) viewHolder;
        holder.coverImage.setImageBitmap(null);
        holder.root.setClipToOutline(true);
        holder.root.setFocusable(true);
        final ComicBook comic = comics.get(i);

        // Applies only when listMode is 2. displayMode 1 hides the title and 3 removes the row
        // background; other display modes keep the views as inflated.
        if (this.listMode == 2 && displayMode != 0) {
            switch (displayMode) {
                case 1:
                    holder.titleText.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.root.setBackground(null);
                    break;
            }
        }

        holder.bindAuthor(comic);
        holder.bindExtension(comic.type);
        holder.bindProgress(comic);
        holder.bindSeries(comic);
        if (holder.hdBadge != null) {
            holder.hdBadge.setVisibility(comic.hd ? View.VISIBLE : View.GONE);
        }

        // The request is kept on the holder so onViewRecycled can recycle it when the row leaves
        // the screen.
        if (useNewThumbnails) {
            ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailOptions);
            builder.source = comic;
            builder.mode = 1;
            builder.callback = new ImageViewThumbnailTarget(holder.coverImage);
            holder.thumbnailRequest = new ThumbnailRequest(builder);
            holder.thumbnailRequest.enqueue();
        }
        else {
            // Loads the comic's cover page from its cover file. The request skips the memory cache
            // and runs at high priority, and CoverImageTarget3 receives the bitmap for this
            // holder.
            BitmapRequestBuilder<ImageSource, Bitmap> request = imageLoader.load(new ImageSource(activity, comic, comic.coverPage, new File(comic.cover))).asBitmap();
            ErrorCodeLookup.refreshAppState(request);
            request.override(thumbnailSize, (int) Math.round(thumbnailSize*1.5));
            request.skipMemoryCache(true);
            request.priority(Priority.HIGH);
            request.into(new CoverImageTarget3(holder));
        }

        if (showStatus) {
            holder.statusBadge.setVisibility(View.VISIBLE);
            holder.statusBadge.setStatus(comic);
        }
        else {
            holder.statusBadge.setVisibility(View.GONE);
        }

        if (showProgress) {
            holder.progressBar.setVisibility(View.VISIBLE);
            (new GridProgressThread(holder, comic)).start();
        }
        else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // The suffix is the formatted volume, then a space and the formatted chapter. For example,
        // with only a chapter the text is compiledName, the format's space, then the chapter with
        // its own leading space. With neither, compiledName is followed by one trailing space.
        if (adaptiveFilename) {
            boolean chapter = comic.chapter != null,
                    volume = comic.volume != null;
            String title = "";
            title += volume ? Utils.formatVolumeName(comic.volume) : "";
            title += chapter ? " " + Utils.formatChapterName(comic.chapter) : "";
            // The metadata title is used only when useMetadataTitle is on and readState has a
            // non-null title.
            if (comic.readState == null || comic.readState.getTitle() == null || !useMetadataTitle)
                holder.titleText.setText(String.format("%s %s", comic.compiledName, title));
            else
                holder.titleText.setText(comic.readState.getTitle());
        }
        else {
            // Without adaptive names, the raw filename is shown with its extension removed.
            holder.titleText.setText(EpubParser.removeExtension(comic.filename));
        }

        // The checkbox is shown only in action mode, and its image reflects whether selectedComics
        // holds this comic.
        holder.checkableRoot.setVisibility(((LibraryCallbackForwarder) callbacks).fragment.actionModeActive ? View.VISIBLE : View.GONE);
        if (((LibraryCallbackForwarder) callbacks).fragment.actionModeActive) {
            holder.checkableImage.setImageResource(!selectedComics.contains(comic)? R.drawable.ic_checkbox_circle: R.drawable.ic_checkbox_circle_checked);
        }
        holder.root.setOnClickListener(new ClickHandler(this, comic, holder, 0));
        View root = holder.root;
        // showPopupTask casts this listener to ComicItemHolder, so the touch handling must be
        // attached through ComicItemHolder.
        root.setOnTouchListener(new ComicItemHolder(this, root, comic));
    }

    /**
     * Handles touches on one item. ACTION_DOWN posts hotspotTask after tapTimeout and
     * showPopupTask after longPressTimeout; UP and CANCEL remove both. UP calls performClick only
     * if showPopupTask has not run, so a long press never clicks. In action mode DOWN posts
     * nothing, so a tap still clicks on UP.
     */
    public class QuickInfoTouchListener implements View.OnTouchListener {
        public final LibraryAdapter3 adapter = LibraryAdapter3.this;

        /**
         * Becomes true only when hotspotTask has run; UP and CANCEL then clear the pressed state.
         */
        public boolean hotspotPressed = false;
        /**
         * lastY gives the per-move delta for the panel drag. downX and downY set the ripple
         * hotspot, and downY also sets the total drag offset.
         */
        public float lastY, downY, downX;

        /**
         * The item's bounds in parent coordinates, taken at ACTION_DOWN.
         */
        public Rect touchBounds;
        /**
         * popupTriggered lets each gesture fire at most one button action. popupHidden makes
         * hidePopup act once per popup, and infoOpened makes openInfoFragment act once per popup.
         */
        public boolean popupTriggered = false,
                popupHidden,
                infoOpened;
        public ViewGroup popupView;
        public final View anchorView;
        public final int longPressTimeout, tapTimeout;
        /**
         * Set by showPopupTask and reset on ACTION_DOWN; it suppresses the click on ACTION_UP.
         */
        public boolean longPressed = false;
        public final ComicBook comic;

        public QuickInfoTouchListener(View view, ComicBook comic) {
            anchorView = view;
            this.comic = comic;
            this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
            this.tapTimeout = ViewConfiguration.getTapTimeout();

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Reset at the start of each gesture. popupHidden and infoOpened are reset
                    // only when a new popup is shown.
                    hotspotPressed = longPressed = popupTriggered = false;
                    if (((LibraryCallbackForwarder) callbacks).fragment.actionModeActive)
                        return true;
                    handler.postDelayed(hotspotTask, tapTimeout);
                    handler.postDelayed(showPopupTask, longPressTimeout);
                    downY = lastY = motionEvent.getY();
                    downX = motionEvent.getX();
                    // The rect is in parent coordinates, so ACTION_MOVE adds the view's left and
                    // top to the event's local coordinates before calling contains.
                    touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (((LibraryCallbackForwarder) callbacks).fragment.actionModeActive)
                        return true;
                    float diffY = motionEvent.getY() - lastY,
                            diffX = motionEvent.getX();
                    lastY = motionEvent.getY();
                    // Dragging works only while a popup exists. The panel moves by the per-event
                    // delta. The rect tested against the buttons is the panel's layout rect
                    // shifted by the total drag since DOWN; for example, DOWN at y=100 and now
                    // y=160 shifts it down by 60.
                    if (popupView != null && infoPanel != null) {
                        infoPanel.animate().translationYBy(diffY).setDuration(0).start();
                        int diff = (int) (lastY - downY);
                        Rect infoPanelRect = new Rect(infoPanel.getLeft(), infoPanel.getTop() + diff, infoPanel.getRight(), infoPanel.getBottom() + diff);
                        Rect multiSelectionRect = new Rect(multiSelectionButton.getLeft(), multiSelectionButton.getTop(), multiSelectionButton.getRight(), multiSelectionButton.getBottom());
                        Rect bookInfoRect = new Rect(bookInfoButton.getLeft(), bookInfoButton.getTop(), bookInfoButton.getRight(), bookInfoButton.getBottom());
                        // Rect.intersect shrinks infoPanelRect in place when it hits.
                        // popupTriggered then stops the book-info test from running on the shrunk
                        // rect.
                        if (infoPanelRect.intersect(multiSelectionRect) && !popupTriggered) {
                            popupTriggered = true;
                            // The popup is hidden before action mode is switched on.
                            // refreshCheckboxes then clears the selection and shows empty
                            // checkboxes on the visible rows.
                            hidePopup();
                            ((LibraryCallbackForwarder) callbacks).fragment.setActionMode(true);
                            refreshCheckboxes();
                        }
                        if (infoPanelRect.intersect(bookInfoRect) && !popupTriggered) {
                            popupTriggered = true;
                            hidePopup();
                            openInfoFragment();
                        }
                    }
                    // Leaving the item before the long-press delay cancels the popup; the pending
                    // hotspot task stays scheduled.
                    if (touchBounds != null && !touchBounds.contains((int) (motionEvent.getX() + view.getLeft()), (int) (motionEvent.getY() + view.getTop()))) {
                        handler.removeCallbacks(showPopupTask);
                    }
                    // Returning false for moves lets the view's own onTouchEvent handle them.
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    if (hotspotPressed) {
                        view.setPressed(false);
                    }
                    handler.removeCallbacks(hotspotTask);
                    handler.removeCallbacks(showPopupTask);
                    if (((LibraryCallbackForwarder) callbacks).fragment.actionModeActive)
                        return true;
                    hidePopup();
                    break;
                case MotionEvent.ACTION_UP:
                    if (hotspotPressed) {
                        view.setPressed(false);
                    }
                    handler.removeCallbacks(hotspotTask);
                    // longPressed stays false in action mode, so a tap there still reaches the
                    // click handler.
                    if (!longPressed) {
                        view.performClick();
                    }
                    handler.removeCallbacks(showPopupTask);
                    if (((LibraryCallbackForwarder) callbacks).fragment.actionModeActive) {
                        return true;
                    }
                    hidePopup();
                    break;
            }
            return true;
        }

        /**
         * Runs on the handler once longPressTimeout has passed. It marks the long press, and stops
         * the parent from intercepting so later moves keep reaching this listener. It then
         * inflates the popup into a BackAwareFrameLayout, adds it as a full-screen window and
         * fills it from comic.
         */
        public Runnable showPopupTask = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
                if (anchorView != null && anchorView.getParent() != null) {
                    anchorView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A popup still attached from an earlier press goes through hidePopup before
                // popupHidden is reset for the new one.
                if (popupView != null && popupView.getParent() != null) {
                    hidePopup();
                }
                popupHidden = infoOpened = false;
                ViewGroup wrapper = new BackAwareFrameLayout(QuickInfoTouchListener.this, activity);
                // Inflating with a non-null root attaches the layout to wrapper and returns
                // wrapper. popupView is therefore the same view added to the WindowManager, which
                // is what hidePopup removes.
                popupView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.comic_fast_info_popup, wrapper);
                multiSelectionButton = popupView.findViewById(R.id.multi_selection_button);
                bookInfoButton = popupView.findViewById(R.id.book_info_button);
                infoPanel = popupView.findViewById(R.id.pupupWindowInfo);
                final Spinner statusSpinner = popupView.findViewById(R.id.set_status_spinner);
                final ProgressBar pb = popupView.findViewById(R.id.comic_progress);
                // The spinner is disabled, so it only displays the status chosen below.
                statusSpinner.setEnabled(false);
                popupView.findViewById(R.id.book_info_button).setOnClickListener(new ActionClickListener2(QuickInfoTouchListener.this, 5));
                popupView.findViewById(R.id.multi_selection_button).setOnClickListener(new ButtonClickListener(QuickInfoTouchListener.this, 4));
                final WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                p.setTitle(QuickInfoTouchListener.this.getClass().getSimpleName());
                p.packageName = activity.getPackageName();
                p.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.MATCH_PARENT;
                p.format = PixelFormat.TRANSLUCENT;
                p.windowAnimations = R.style.InfoPopup_Animation;
                // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to windows behind it.
                // FLAG_WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE, and
                // FLAG_DIM_BEHIND with dimAmount 0.7 darkens the activity underneath.
                p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.dimAmount = 0.7f;
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(wrapper, p);
                // Throws if adapter is null, and the cast throws if this listener is not a
                // ComicItemHolder.
                Objects.requireNonNull(((ComicItemHolder) QuickInfoTouchListener.this).outer);
                if (comic != null) {
                    // ThumbnailConfig is checked again here rather than through useNewThumbnails.
                    // The thumbnail path requests 150 by 225 dp. The Glide path runs only when the
                    // cover file exists, and center-crops the result.
                    if (ThumbnailConfig.isEnabled()) {
                        ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder();
                        builder.source = comic;
                        builder.mode = 1;
                        int width = Utils.dpToPixels(150);
                        int height = Utils.dpToPixels(225);
                        builder.width = width;
                        builder.height = height;
                        builder.callback = new ImageViewThumbnailTarget((ImageView)popupView.findViewById(R.id.comic_cover));
                        new ThumbnailRequest(builder).executeAsync();
                    } else if (comic.cover != null && new File(comic.cover).exists()) {
                        BitmapRequestBuilder<ImageSource, Bitmap> request = Glide.with(activity)
                                .load(new ImageSource(activity, comic, 0, new File(comic.cover))).asBitmap();
                        Objects.requireNonNull(KuroReaderApp.getInstance());
                        request.centerCrop();
                        BitmapRequestBuilder<ImageSource, Bitmap> options = request.dontAnimate();
                        options.priority(Priority.HIGH);
                        options.skipMemoryCache(true);
                        options.into(new ComicCoverBitmapTarget(QuickInfoTouchListener.this));
                    }
                    setPopupText(R.id.comic_title, comic.readState != null && comic.readState.getTitle() != null && useMetadataTitle ? comic.readState.getTitle() : Utils.formatVolumeTitle(comic));
                    // Uses comic.year if it is non-zero, else the readState year if that is
                    // non-zero, else null. setPopupText ignores null, so the view stays as
                    // inflated.
                    setPopupText(R.id.comic_year, comic.year != 0 ? String.valueOf(comic.year) : comic.readState != null && comic.readState.getYear() != 0 ? String.valueOf(comic.readState.getYear()) : null);
                    popupView.findViewById(R.id.icon_manga).setVisibility(comic.readState != null && comic.readState.manga ? View.VISIBLE : View.INVISIBLE);
                    popupView.findViewById(R.id.icon_hd).setVisibility(comic.hd ? View.VISIBLE : View.GONE);
                    setPopupText(R.id.comic_size, Utils.formatFileSize(comic.fileSize));
                    setPopupText(R.id.comic_type, comic.type.toUpperCase());
                    setPopupText(R.id.comic_total_pages, "/" + comic.numPages);
                    setPopupText(R.id.comic_current_page, String.valueOf(comic.savedPage));
                    pb.setMax(comic.numPages);
                    pb.setProgress(comic.savedPage);
                    // lastRead is in seconds and is multiplied by 1000 for Date; for example, 60
                    // becomes 60000 ms. A value of zero shows the "never" string instead.
                    setPopupText(R.id.comic_last_read, comic.lastRead == 0 ? activity.getResources().getString(R.string.comic_info_last_read_never) : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(Long.parseLong(String.valueOf(comic.lastRead * 1000L)))));

                    StatusSpinnerAdapter2 spinnerAdapter = new StatusSpinnerAdapter2(activity, ReadStatus.values());
                    statusSpinner.setAdapter(spinnerAdapter);
                    int selection;

                    // Traced cases: numPages 20, savedPage 20 and maxPage 10 give index 3.
                    // savedPage 0 and maxPage 5 give 1, and savedPage 7 with maxPage 7 gives 2.
                    // The index points into ReadStatus.values() order.
                    if (comic.numPages == Math.max(comic.savedPage, comic.maxPage)) {
                        selection = 3;
                    } else if (comic.savedPage == comic.numPages || comic.savedPage == 0) {
                        selection = 1;
                    } else {
                        selection = 2;
                    }
                    statusSpinner.setSelection(selection);
                }
            }
        };

        /**
         * Wrapper for shorter access
         */
        public void setPopupText(int viewId, String text) {
            // Null text or a missing view leaves the view untouched, including its visibility.
            if (text != null && popupView.findViewById(viewId) != null) {
                popupView.findViewById(viewId).setVisibility(View.VISIBLE);
                ((TextView)popupView.findViewById(viewId)).setText(text);
            }
        }
        public View infoPanel;
        public MaterialButton multiSelectionButton,
                bookInfoButton;

        /**
         * Removes the window at most once per popup. popupView is set to null afterwards, which
         * stops the drag handling in ACTION_MOVE.
         */
        public void hidePopup() {
            if (!popupHidden) {
                popupHidden = true;
                if (popupView != null && popupView.getParent() != null) {
                    ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(popupView);
                    popupView = null;
                }
            }
        }

        /**
         * Runs after tapTimeout. It shows the pressed state with the ripple starting at the DOWN
         * point.
         */
        public Runnable hotspotTask = new Runnable() {
            @Override
            public void run() {
                hotspotPressed = true;
                anchorView.drawableHotspotChanged(downX, downY);
                anchorView.setPressed(true);
            }
        };

        /**
         * Adds ComicInfoFragment over R.id.root_view and puts it on the back stack. It requires
         * the activity to be a FragmentActivity, and infoOpened blocks a second add for the same
         * popup.
         */
        public void openInfoFragment() {
            if (!infoOpened) {
                infoOpened = true;
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
                t.setCustomAnimations(R.anim.info_popup_animation, R.anim.info_popup_animation);
                t.setReorderingAllowed(true);
                t.add(R.id.root_view, ComicInfoFragment.newInstance(comic), null);
                t.addToBackStack(null);
                t.commit();
            }
        }

    }

    /**
     * Favorites mode empties the current list in place and refills it, while the other mode
     * replaces it with a fresh copy. Neither applies the reading filter or reverse sorting, and
     * neither notifies the adapter, so callers must do that.
     */
    public void reloadComics(boolean onlyFavorites) {
        if (onlyFavorites) {
            comics.clear();
            for (ComicBook comic: KuroReaderApp.getInstance().getItemsCopy()) {
                if (comic.favorite) {
                    comics.add(comic);
                }
            }
        }
        else {
            comics = KuroReaderApp.getInstance().getItemsCopy();
        }
    }

    @Override public int getItemCount() {
        return comics.size();
    }

    @Override public long getItemId(int i) {
        return comics.get(i).id;
    }

    @Override public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Builds a list from a fresh copy of the items, following the reading-filter pref. Filter 5
     * keeps items whose furthest page equals numPages, and 4 keeps items whose savedPage is 0.
     * Filter 3 keeps items where savedPage is neither 0 nor numPages and maxPage is not numPages.
     * Filter 2 keeps unread items added recently, and any other value keeps all items. Reverse
     * sorting is applied last.
     */
    public static ArrayList<ComicBook> loadFilteredComics() {
        ArrayList<ComicBook> list = new ArrayList<>();
        switch (KuroReaderApp.getInstance().prefs.getLibReadingFilter()) {
            case 5:
                for (ComicBook comic: KuroReaderApp.getInstance().getItemsCopy()) {
                    if (comic.numPages == Math.max(comic.savedPage, comic.maxPage)) {
                        list.add(comic);
                    }
                }
                break;
            case 4:
                for (ComicBook comic: KuroReaderApp.getInstance().getItemsCopy()) {
                    if (comic.savedPage == 0) {
                        list.add(comic);
                    }
                }
                break;
            case 3:
                for (ComicBook comic: KuroReaderApp.getInstance().getItemsCopy()) {
                    if (comic.savedPage != comic.numPages && comic.savedPage != 0  && comic.maxPage != comic.numPages) {
                        list.add(comic);
                    }
                }
                break;
            case 2:
                for (ComicBook comic: KuroReaderApp.getInstance().getItemsCopy()) {
                    // addDate and the current time are compared in seconds. The limit 7 * 24 *
                    // 3600 is 604800; an item added 3 days ago (259200 s) passes.
                    if (comic.addDate != 0 && System.currentTimeMillis() / 1000 - comic.addDate < 7 * 24 * 3600 && comic.savedPage == 0) {
                        list.add(comic);
                    }
                }
                break;
            default:
                list = KuroReaderApp.getInstance().getItemsCopy();
                break;
        }
        if (KuroReaderApp.getInstance().prefs.getBooleanPref("lib_reverse_sorting", false)) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread. An
     * empty query keeps the whole filtered list; otherwise compiledName must contain the query,
     * ignoring case.
     */
    @Override public Filter getFilter() {
        return new Filter() {
            @Override public FilterResults performFiltering(CharSequence chars) {
                String query = chars.toString();

                ArrayList<ComicBook> comicList = new ArrayList<ComicBook>();
                if (query.isEmpty()) {
                    comicList = loadFilteredComics();
                }
                else {
                    for (ComicBook comic : loadFilteredComics()) {
                        if (comic.compiledName.toLowerCase().contains(query.toLowerCase())) {
                            comicList.add(comic);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.count = comicList.size();
                results.values = comicList;
                return results;
            }

            @Override public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the new list and redraws every row; selectedComics is left as it is.
                comics = (ArrayList<ComicBook>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Clears the selection first, then updates each child the RecyclerView currently holds.
     * getChildAt takes child indexes, not adapter positions, and indexes past the last child
     * return null and are skipped. Rows off screen get their checkbox state from
     * onViewAttachedToWindow and onBindViewHolder.
     */
    public void refreshCheckboxes() {
        clearSelection();
        if (recyclerView == null) return;
        for (int i=0; i<getItemCount(); i++) {
            if (recyclerView.getChildAt(i) == null) continue;
            ComicViewHolder h;
            if ((h = (ComicViewHolder)recyclerView.getChildViewHolder(recyclerView.getChildAt(i))) == null) continue;

            h.checkableRoot.setVisibility(((LibraryCallbackForwarder) callbacks).fragment.actionModeActive ? View.VISIBLE: View.GONE);
            if (((LibraryCallbackForwarder) callbacks).fragment.actionModeActive) {
                h.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
            } else {
                h.checkableImage.setImageDrawable(null);
            }
        }
    }

    public void clearSelection() {
        selectedComics.clear();
    }

    /**
     * The adapter casts callbacks to LibraryCallbackForwarder wherever it uses it.
     */
    public interface LibraryCallbacks {}
}
