/*
 * Drives the library page: it turns the app's shared book list into one of six views (all books,
 * authors, years, series, folders, collections), each with its own filter bar, adapter and grid
 * layout. setupFilter is the hub; it runs from onActivityCreated, onResume and library broadcasts,
 * rebuilds the filter bar for libraryMode, builds the list and refreshes the resume button. Folder
 * views build their data on a worker thread and push view changes through posts to the main-thread
 * handler. LibraryReceiver keeps the page in step with library broadcasts, and the transition
 * methods scroll to a book and register shared-element callbacks for its cover. Order matters:
 * onCreate reads the mode and registers the receiver, and onCreateView creates rootView and
 * comicList before any view method can run.
 */
package app.library.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.ExtendedViewPager;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.chip.Chip;

import app.adapter.ComicViewHolder;
import app.codes.ErrorCodeLookup;
import app.dialogs.ReloadLibraryRunnable;
import tables.ErrorCodeTables;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.SyncSetupDialog;
import app.folders.ComicItem;
import app.folders.FolderCover;
import app.folders.FolderGroup;
import pagesource.ImageSource;
import app.types.AuthorRole;
import app.service.LibraryAction;
import status.ReadStatus;
import app.model.Chapter;
import app.model.Series;
import app.model.ComicBook;
import app.ui.list.NameComparator;
import app.ui.list.CategoryAdapter;
import app.ui.list.CategoryAdapter2;
import app.ui.list.CategoryComicAdapter;
import app.ui.list.CategoryGridAdapter;
import app.ui.list.ClickHandler;
import app.ui.list.CollectionAdapter;
import app.ui.list.ComicRowUpdateThread;
import app.ui.list.ComicStatusUpdater;
import app.ui.list.FilterPanelToggleListener;
import app.ui.list.FolderAdapter;
import app.ui.list.FolderTitleComparator;
import app.ui.list.ItemOrderComparator;
import app.ui.list.ItemOrderComparatorCopy;
import app.ui.list.LibraryAdapter2;
import app.ui.list.LibraryAdapter3;
import app.ui.list.StatusSpinnerAdapter;
import app.ui.listeners2.DispatchingClickListener;
import app.util.AppPreferences;
import app.util.NaturalOrderComparator;
import app.util.TextViewStyler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * Extends BaseMenuFragment, whose getSecondMenu, getHostActivity and updateSlideView supply the
 * side drawer and host activity used below; getSecondMenu may return null, and setupDrawer,
 * setupFilter and setMenuCount each check for that before touching the drawer.
 */
public class LibraryFragment extends BaseMenuFragment {

	/**
	 * setupFilter compares this against 1 to 6. Switches and the two menu id arrays instead use
	 * ErrorCodeTables.ordinal(libraryMode) as an index into six entries.
	 */
	public int libraryMode = 1;
	/**
	 * App singleton cached in onCreate; its prefs and getItemsCopy feed every view, so no method
	 * here works before onCreate has run.
	 */
	public KuroReaderApp app;
    /**
     * Read once in onCreate from the use_metadata_title preference; this class only sets it, so a
     * preference change takes effect when the fragment is created again.
     */
    public boolean useMetadataTitle = false;
    /**
     * One listener instance shared by all six drawer mode entries wired in setupDrawer.
     */
    public SelectionMenuClickListener menuClickListener = new SelectionMenuClickListener(this, 0);
    /**
     * True while multi-select is open. While it is true, showUpdateDialog skips its dialog and
     * pull-to-refresh stays disabled.
     */
    public boolean actionModeActive = false;
    /**
     * Inflated in onCreateView and null before it; updateResumeButton and initCloudService check
     * for null, while setupFilter and the load methods expect it to be set.
     */
    public View rootView;
    /**
     * Replaced by setupFilter or a load method on each rebuild. The receiver and refreshBook cast
     * it to LibraryAdapter3 only after checking libraryMode == 1.
     */
    public RecyclerView.Adapter adapter;
    public RecyclerView comicList;
    public LinearLayout noComicsLayout;
    // Registered in onCreate and unregistered in onDestroy, so a destroyed page hears no library broadcast.
    public LibraryReceiver libraryReceiver;
    /**
     * Each mode branch of setupFilter rebinds it to the search field of the filter bar it just
     * inflated and attaches that mode's text watcher.
     */
    public TextView filterTextView;
    /**
     * Compared against 1 for the favorites-only view: lists then hold only books with favorite
     * set, the favorite button shows a filled heart and empty-state layouts differ. setupFilter
     * resets it to 0 for the collections view.
     */
    public int selectionMode = 0;
    /**
     * Set once in onCreate from requireActivity and reused by every method, including the ones
     * running on the folder worker thread.
     */
    public FragmentActivity activity;
    /**
     * Main-looper handler; setVisibilityDeferred, setLayoutManagerDeferred, setTitle and
     * setMenuCount post to it, so they may be called from the folder worker thread and their work
     * runs on the UI thread in posting order.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Layout of the all-books view, refreshed from the library_list_mode preference in
	 * setupFilter; its ErrorCodeTables ordinal picks a getColumnCount grid (0), a relative grid
	 * (1) or a single-column list (2).
	 */
	public int listMode = 2;
	/**
	 * Same role for the category views, read from fold_list_mode in setupFilter. getColumnCount
	 * and updateColumnCount also compare its raw value against 1 and 2 to choose a base tile
	 * width.
	 */
	public int foldListMode = 1;
	/**
	 * Built only when both scrollbar drawables resolve in onCreateView; otherwise it stays null.
	 */
	public me.zhanghai.android.fastscroll.FastScrollerBuilder fastScroller;
	public static final int DEFAULT_POSITION = 0;
    /**
     * Last book handed to updateResumeButton, possibly null; updateResumeButtonPadding reads it to
     * decide whether the resume button shows.
     */
    public ComicBook lastReadBook = null;
    /**
     * Pull-to-refresh container; onCreateView enables it from library_pullrefresh and
     * setActionMode switches it off during multi-select.
     */
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Reacts to library broadcasts registered in onCreate. Every branch returns quietly when its work
     * fails.
     */
    public final class LibraryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The action arrives as a serializable extra; an intent without it is ignored, and the
            // cases below tell events apart by the enum's ordinal.
            LibraryAction action = (LibraryAction) intent.getSerializableExtra("LibraryManagerService");
            if (action == null) {
                return;
            }
            // events are told apart by their position in the action enum
            switch (action.ordinal()) {
                // Ordinal 6 releases the sync service and hides its indicator.
                case 6:
                    LibraryFragment.this.stopSyncStatus();
                    return;
                // Ordinal 5 tries to start sync; initCloudService does nothing while a service
                // already exists.
                case 5:
                    LibraryFragment.this.initCloudService();
                    return;
                // Ordinal 3 rebuilds the current view from scratch.
                case 3:
                    LibraryFragment.this.setupFilter();
                    return;
                case 0:
                    try {
                        // Ordinal 0 prepares the cover exit transition for the app-wide
                        // pendingPosition; -1 means no position is pending, and any failure is
                        // swallowed.
                        int i = KuroReaderApp.getInstance().pendingPosition;
                        if (i != -1) {
                            LibraryFragment.this.prepareExitTransition(i);
                            return;
                        }
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                case 1:
                    try {
                        ComicViewHolder holder;
                        int[] intArrayExtra = intent.getIntArrayExtra("item");
                        // The row index is the first element of the item extra, or pendingPosition
                        // when the extra is missing or empty; e.g. item = [4, 9] refreshes row 4
                        // only. The same index picks the book from pendingItems for the resume
                        // button.
                        int n = (intArrayExtra == null || intArrayExtra.length == 0) ? KuroReaderApp.getInstance().pendingPosition : intArrayExtra[0];
                        LibraryFragment.this.updateResumeButton(KuroReaderApp.getInstance().pendingItems.get(n));
                        if (LibraryFragment.this.libraryMode == 1) {
                            LibraryAdapter3 adapter = (LibraryAdapter3) LibraryFragment.this.adapter;
                            // Rows only need refreshing when they display status or progress. A
                            // laid-out row with progress shown is handed to ComicRowUpdateThread;
                            // a row without a holder is marked changed so it rebinds when it comes
                            // into view.
                            if (adapter.showStatus || adapter.showProgress) {
                                try {
                                    holder = (ComicViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(n);
                                    if (holder != null) {
                                        ComicBook book = adapter.comics.get(n);
                                        if (adapter.showProgress) {
                                            new ComicRowUpdateThread(adapter, holder, book).start();
                                        }
                                    } else {
                                        adapter.notifyItemChanged(n);
                                    }
                                } catch (Exception unused) {
                                    // Any failure here, such as a holder of another type, falls
                                    // back to a plain rebind of the row.
                                    adapter.notifyItemChanged(n);
                                }
                            }
                        } else {
                            // Outside the all-books view the book sits in an opened category page:
                            // each ComicCategoryFragment refreshes its row and its resume button,
                            // and each LibraryFragment2 gets openItem with the same index. Any
                            // exception ends the loop silently.
                            for (Fragment fragment : LibraryFragment.this.getHostActivity().getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof ComicCategoryFragment) {
                                    LibraryAdapter2 adapter2 = ((ComicCategoryFragment) fragment).adapter;
                                    if (adapter2.showBookStatus || adapter2.showBookProgress) {
                                        try {
                                            holder = (ComicViewHolder) adapter2.recyclerView.findViewHolderForAdapterPosition(n);
                                            if (holder != null) {
                                                // Unlike the all-books branch, the book is looked up
                                                // by the holder's own adapter position rather than
                                                // by n.
                                                ComicBook book2 = adapter2.comics.get(holder.getAdapterPosition());
                                                new ComicStatusUpdater(adapter2, holder, book2).start();
                                            } else {
                                                adapter2.notifyItemChanged(n);
                                            }
                                        } catch (Exception unused2) {
                                            adapter2.notifyItemChanged(n);
                                        }
                                    }
                                    ((ComicCategoryFragment) fragment).updateResumeButton(KuroReaderApp.getInstance().pendingItems.get(n));
                                } else if (fragment instanceof LibraryFragment2) {
                                    ((LibraryFragment2) fragment).openItem(n);
                                }
                            }
                        }
                    } catch (Exception unused3) {
                    }
                    return;
                case 4:
                    // The History page reloads the recents, which a removed comic has left.
                    for (Fragment fragment : LibraryFragment.this.getHostActivity().getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof HistoryFragment) new ReloadLibraryRunnable(fragment).run();
                    }
                    // Only the unfiltered all-books list is resynced; the favorites view and the
                    // category views are left as they are.
                    if (LibraryFragment.this.libraryMode == 1 && LibraryFragment.this.selectionMode != 1) {
                        LibraryAdapter3 adapter3 = (LibraryAdapter3) LibraryFragment.this.adapter;

                        ArrayList<ComicBook> loadedItems = LibraryAdapter3.loadFilteredComics();
                        if (adapter3.comics.size() != loadedItems.size()) {
                            // When the fresh filtered list is shorter, books missing from it are
                            // removed one at a time with notifyItemRemoved. The index advances
                            // only when a book is kept, because a removal shifts the rest down:
                            // [A, B, C] against [A, C] keeps A, removes B at index 1, then finds C
                            // at index 1.
                            if (adapter3.comics.size() > loadedItems.size()) {
                                int i2 = 0;
                                while (i2 < adapter3.comics.size()) {
                                    ComicBook book3 = adapter3.comics.get(i2);
                                    if (!loadedItems.contains(book3)) {
                                        adapter3.comics.remove(book3);
                                        adapter3.notifyItemRemoved(i2);
                                        continue;
                                    }
                                    i2++;
                                }
                            }
                        }
                        // Every remaining row is marked changed and the backing list is then
                        // replaced by the fresh one, which also brings in added or reordered
                        // books; the rebind happens on the next layout pass, after the
                        // replacement.
                        final int size = adapter3.getItemCount();
                        adapter3.notifyItemRangeChanged(0, size);
                        adapter3.comics.clear();
                        adapter3.comics.addAll(loadedItems);
                        loadedItems.clear();
                    }
                    // The resume button then shows the book carried in the book extra, so this
                    // action needs an extras bundle.
                    LibraryFragment.this.updateResumeButton(((ComicBook) intent.getExtras().getParcelable("book")));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
	public final void onResume() {
		// The items are reloaded and the page rebuilt only when the app's recorded sources differ
		// from FolderManager's current entries.
		if (!app.mangaSources.equals(FolderManager.getEntries())) {
            app.reloadItems();
            setupFilter();
		}
		super.onResume();
	}

	/**
	 * Column count for a grid mode given as a raw value: 3 always gives one column. With relative
	 * sizing each mode has a base tile width in dp (290 for 1, 150 for 2) scaled by the stored
	 * display-size percent, and the usable width in dp is divided by it. Phone example: 1080 px at
	 * density 3 is 360 dp; mode 2 at 100% gives 150 dp tiles, 360 / 150 = 2.4, so 2 columns.
	 * Without relative sizing the stored landscape or portrait count is used, never below 1.
	 */
	public final int getColumnCount(int i)
    {
        if (i == 3)
        {
            return 1;
        }
        int value = 0;
        // The all-books view reads its own relative-sizing switch; all category views share the
        // lib_cat_ one.
        boolean useRelativeSize = app.prefs.getBooleanPref("lib_cat_use_relative_column_size", true);
        if (this.libraryMode == 1) {
            useRelativeSize = app.prefs.getBooleanPref("use_relative_column_size", true);
        }
        if (useRelativeSize) {
            if (i == 1) {
                value = 290;
            } else if (i == 2) {
                value = 150;
            }
            // Integer percent scaling, e.g. 290 × 80 / 100 = 232 dp per tile.
            int displaysize = value * (this.libraryMode == 1 ? KuroReaderApp.getInstance().prefs.getLibraryDefGridDisplaySize() : KuroReaderApp.getInstance().prefs.getLibraryCatGridDisplaySize()) / 100;
            // Starts in pixels and each branch below converts it to dp: mid-size screens and
            // portrait tablets subtract 60 dp, landscape tablets 300 dp, and phones keep the full
            // width.
            float screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels;
            if (Utils.isMidSizeScreen(this.activity)) {
                screenWidth = (Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density) - 60;
            } else {
                if (Utils.isTablet(this.activity)) {
                    if (Utils.isLandscape(this.activity)) {
                        float screenWidth2 = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density;
                        screenWidth = screenWidth2 - 300;
                    }
                    else {
                        screenWidth = (Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density) - 60;
                    }
                } else {
                    screenWidth /= Utils.getDisplayMetricsSafe(this.activity).density;
                }
            }
            // Truncates and clamps, so a tile wider than the screen still yields one column.
            return Math.max(1, (int)(screenWidth / displaysize));
        } else if (Utils.isLandscape(this.activity)) {
            return Math.max(1, app.prefs.getIntPref("lib_cat_landscape_column_size", 6));
        } else {
            return Math.max(1, app.prefs.getIntPref("lib_cat_portrait_column_size", 3));
        }
    }

    /**
     * Picks the book with the largest lastRead from the app's items. Because of <=, a tie goes to
     * the later book in the list; values 0, 500, 500 pick the third book. A best value of 0 means
     * nothing has been read, and null is returned, which hides the resume button.
     */
    public static ComicBook getLastReadBook()
    {
        KuroReaderApp app = KuroReaderApp.getInstance();
        if (app.getItemsCopy() == null || app.getItemsCopy().size() == 0) {
            return null;
        }

        ComicBook result = null;
        for (ComicBook book : app.getItemsCopy()) {
            if (result == null || result.lastRead <= book.lastRead) {
                result = book;
            }
        }
        if (result != null && result.lastRead == 0) {
            return null;
        }
        return result;
    }

	/**
	 * Column count for the all-books relative grid: the stored display-size percent of a 140 dp
	 * tile. Mid-size screens and portrait tablets lose 60 dp of width and landscape tablets 300
	 * dp; phones keep the full width but shrink the tile by 20 dp. Phone at 360 dp and 100%: tile
	 * 140 − 20 = 120, 360 / 120 = 3 columns. With relative sizing off, the stored landscape or
	 * portrait count is returned as it is.
	 */
	public final int getRelativeColumnCount()
    {
        if (app.prefs.getBooleanPref("use_relative_column_size", true)) {
            int i = app.prefs.getLibraryDefGridDisplaySize();

            i = i * 140 / 100;
            if (Utils.isMidSizeScreen(this.activity)) {
                return Math.max(1, (int)(((float)(Utils.getDisplayMetricsSafe(this.activity).widthPixels) / Utils.getDisplayMetricsSafe(this.activity).density - 60) / i));
            }
            if (Utils.isTablet(this.activity)) {
                if (Utils.isLandscape(this.activity)) {
                    return Math.max(1, (int)(((float)(Utils.getDisplayMetricsSafe(this.activity).widthPixels) / Utils.getDisplayMetricsSafe(this.activity).density - 300) / i));
                }
                else {
                    return Math.max(1, (int)(((float)(Utils.getDisplayMetricsSafe(this.activity).widthPixels) / Utils.getDisplayMetricsSafe(this.activity).density - 60) / i));
                }
            } else {
                float screenWidth = (float)(Utils.getDisplayMetricsSafe(this.activity).widthPixels) / Utils.getDisplayMetricsSafe(this.activity).density;
                i -= 20;
                return Math.max(1, (int)(screenWidth / i));
            }
        }

        if (Utils.isLandscape(this.activity)) {
            return (app.prefs.getIntPref("landscape_column_size", 6));
        }
        else {
            return (app.prefs.getIntPref("portrait_column_size", 3));
        }
    }

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    this.activity = requireActivity();
        this.app = KuroReaderApp.getInstance();
        if (getArguments() != null) {
            // param_mode holds the ordinal written by onSaveInstanceState, so it is mapped back before use.
            libraryMode = ErrorCodeLookup.findMatchingCode(getArguments().getInt("param_mode"));
        }
        // Saved state is applied after the arguments, so a recreated page comes back in the mode
        // it had when saved rather than the one it was created with.
        if (savedInstanceState != null) {
            libraryMode = ErrorCodeLookup.findMatchingCode(savedInstanceState.getInt("param_mode"));
        }
		this.useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false);
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside the app
        // reach the receiver; onDestroy unregisters this same instance through libraryReceiver.
        LibraryReceiver libraryReceiver = new LibraryReceiver();
        IntentFilter intentFilter = new IntentFilter("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.activity).registerReceiver(libraryReceiver, intentFilter);
        this.libraryReceiver = libraryReceiver;
    }

    /**
     * Writes the ordinal, which onCreate maps back with ErrorCodeLookup.findMatchingCode.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("param_mode", ErrorCodeTables.ordinal(this.libraryMode));
    }

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the span count changes on a configuration change; adapter and data stay. Ordinal 0
        // recomputes through updateColumnCount with the stored display size; the category ordinals
        // reset the span from getColumnCount(foldListMode) when the list has a grid, and nothing
        // happens before the list exists.
        switch (ErrorCodeTables.ordinal(this.libraryMode)) {
            case 0:
                updateColumnCount(app.prefs.getLibraryDefGridDisplaySize());
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (comicList != null) {
                    if (comicList.getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager layoutManager = (GridLayoutManager) comicList.getLayoutManager();
                        layoutManager.setSpanCount(Math.max(1, getColumnCount(foldListMode)));
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the resume button as soon as the view exists, before onActivityCreated runs
        // setupFilter.
        updateResumeButton(getLastReadBook());
    }

    /**
     * Shows or hides the floating resume button for book and does nothing before onCreateView. A
     * null book, or the mode's show_last_read_btn or lib_cat_show_last_read_btn preference being
     * off, hides the button and drops the list's bottom padding to 0 dp; otherwise the padding
     * becomes 92 dp so the last row stays reachable above the button.
     */
    public final void updateResumeButton(final ComicBook book)
    {
        if (rootView == null) {
            return;
        }
        final View resumeButton = rootView.findViewById(R.id.resume_read_button);

        // Recorded even when the button ends up hidden, so updateResumeButtonPadding later reaches
        // the same decision.
        this.lastReadBook = book;
        if (book == null) {
            resumeButton.setVisibility(View.GONE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
            return;
        }

        if (this.libraryMode == 1) {
            if (!app.prefs.getBooleanPref("show_last_read_btn", true)) {
                resumeButton.setVisibility(View.GONE);
                comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
                return;
            }
        } else if (!app.prefs.getBooleanPref("lib_cat_show_last_read_btn", true)) {
            resumeButton.setVisibility(View.GONE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
            return;
        }

        resumeButton.setVisibility(View.VISIBLE);
        comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 92));
        // Progress below is an integer percent: savedPage 30 of numPages 120 gives 25.
        resumeButton.setClipToOutline(true);
        ((TextView)rootView.findViewById(R.id.comic_resume_title)).setText(Utils.formatVolumeTitle(book));
        ((ProgressBar)rootView.findViewById(R.id.resumeProgressBar)).setProgress(book.savedPage * 100 / book.numPages);

        // The cover is decoded at 80 dp wide and 1.5 times as tall (120 dp), at high priority and
        // without Glide's memory cache; a failed load shows the ic_launcher_inside drawable
        // instead.
        int coverSize = Utils.dpToPixels(activity, 80);
	    com.bumptech.glide.BitmapRequestBuilder<ImageSource, Bitmap> builder = KuroReaderApp.getInstance().fileManager.load(new ImageSource(activity, book, book.coverPage, new File(book.cover))).asBitmap();
	    ErrorCodeLookup.refreshAppState(builder);
        builder.override(coverSize, (int)Math.round(coverSize * 1.5));
        builder.skipMemoryCache(true);
        builder.priority(com.bumptech.glide.Priority.HIGH);
        builder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                ((ImageView)rootView.findViewById(R.id.coverImageView)).setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ((ImageView)rootView.findViewById(R.id.coverImageView)).setImageResource(R.drawable.ic_launcher_inside);
            }
        });

        resumeButton.setOnClickListener(new DispatchingClickListener(this, book, 5));
    }

	@Override
	@SuppressLint("PrivateResource")
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.flex_fragment_library, container, false);
        comicList = rootView.findViewById(R.id.comicList);
        // Touches are not split across rows, so two fingers cannot act on two items at once; the
        // extra view cache holds two off-screen rows.
        comicList.setMotionEventSplittingEnabled(false);
        comicList.setItemViewCacheSize(2);

        StateListDrawable vertThumbDrawable = (StateListDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.recycler_thumb_drawable,
                activity.getTheme()
        );
        Drawable vertLineDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.recycler_line_drawable,
                activity.getTheme()
        );

        // Without both drawables no fast scroller is built and fastScroller stays null.
        if (vertThumbDrawable != null && vertLineDrawable != null) {
            this.fastScroller = new me.zhanghai.android.fastscroll.FastScrollerBuilder(this.comicList);
            this.fastScroller.setThumbDrawable(vertThumbDrawable);
            this.fastScroller.setTrackDrawable(vertLineDrawable);
            this.fastScroller.setPadding(0, this.comicList.getPaddingTop(), 0, this.comicList.getPaddingBottom());
            this.fastScroller.setPopupTextProvider(new me.zhanghai.android.fastscroll.PopupTextProvider() {
                @Override
                public String getPopupText(int position) {
                    // The adapter field is read on every call, because setupFilter swaps adapter
                    // types per view. Each known type supplies the label for its row, and a
                    // position past its list, or an adapter of another type such as the tree or
                    // collection adapter, gives an empty string.
                    RecyclerView.Adapter adapter = LibraryFragment.this.adapter;
                    String result = "";

                    if (adapter instanceof LibraryAdapter3) {
                        LibraryAdapter3 libraryAdapter = (LibraryAdapter3)adapter;
                        if (position < libraryAdapter.comics.size()) {
                            result = Utils.formatVolumeTitle(libraryAdapter.comics.get(position));
                        }
                    } else if (adapter instanceof CategoryComicAdapter) {
                        CategoryComicAdapter categoryAdapter = (CategoryComicAdapter)adapter;
                        if (position < categoryAdapter.shownComics.size()) {
                            result = categoryAdapter.getCategoryName(categoryAdapter.shownComics.get(position));
                        }
                    } else if (adapter instanceof CategoryGridAdapter) {
                        CategoryGridAdapter catGridAdapter = (CategoryGridAdapter)adapter;
                        if (position < catGridAdapter.categories.size()) {
                            result = catGridAdapter.categories.get(position).name;
                        }
                    } else if (adapter instanceof CategoryAdapter) {
                        CategoryAdapter categoryAdapter = (CategoryAdapter)adapter;
                        if (position < categoryAdapter.visibleCategoryIds.size()) {
                            result = categoryAdapter.categoryLabel(categoryAdapter.visibleCategoryIds.get(position).intValue());
                        }
                    } else if (adapter instanceof FolderAdapter) {
                        FolderAdapter folderAdapter = (FolderAdapter)adapter;
                        if (position < folderAdapter.folderGroups.size()) {
                            result = folderAdapter.folderGroups.get(position).getTitle();
                        }
                    }

                    return result;
                }
            });
            this.fastScroller.setPopupStyle(TextViewStyler.LIST_STYLE::accept);
            this.fastScroller.build();
        }

        ContentSlideView slideView = requireActivity().findViewById(R.id.slide_view);
        rootView.findViewById(R.id.menu_button).setOnClickListener(
            new ContentSlideCloseListener(slideView, 1)
        );

        setupDrawer();

        // Filled heart while the favorites-only view (selectionMode 1) is active, outline
        // otherwise.
        CircleButton favoriteButton = rootView.findViewById(R.id.menu_favorite);
        favoriteButton.setIcon(selectionMode == 1 ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
        favoriteButton.setOnClickListener(
            new LibraryToggleClickListener(this, favoriteButton, 0)
        );

        this.swipeRefresh = rootView.findViewById(R.id.swipe_refresh_comic);
        this.swipeRefresh.setOnRefreshListener(
            new RefreshListener(this, 0)
        );
        // setActionMode later toggles this only while library_pullrefresh is on, so a refresh
        // turned off in preferences stays off.
        this.swipeRefresh.setEnabled(app.prefs.getBooleanPref("library_pullrefresh", true));

        this.noComicsLayout = rootView.findViewById(R.id.no_comics);
        Button updatebutton = rootView.findViewById(R.id.update_button);
        updatebutton.setOnClickListener(
            new ActionClickListener2(this, 1)
        );

        rootView.findViewById(R.id.add_folders_button).setOnClickListener(
            new LibraryMenuClickListener(this, 0)
        );

        // With change animations off, rows don't cross-fade when the receiver or refreshBook calls
        // notifyItemChanged.
        if (comicList.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator animator = (SimpleItemAnimator) comicList.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        }

        return rootView;
    }

    /**
     * Releases the sync service when this callback runs. initCloudService can create a new one
     * later.
     */
    @Override
	public final void onDestroy() {
		super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(libraryReceiver);
        final SyncService service = SyncService.instance;
        if (service != null) {
            service.destroy(activity);
        }
	}

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView and comicList exist when setupFilter builds the
        // page; the cloud service starts afterwards, when its sync_status view is already in
        // place.
        setupFilter();
        initCloudService();
    }

	/**
	 * Fills the side drawer: clears it, inflates drawer_library, wires the six mode buttons and
	 * three option buttons, checks the entry for the current mode and shows the library's book
	 * count. Clearing first keeps repeated calls from stacking drawer layouts. Without a drawer it
	 * does nothing.
	 */
	public final void setupDrawer() {
		ViewGroup rootView = getSecondMenu();
		if (rootView == null) { return; }
		rootView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.drawer_library, rootView);

		// Order matches ErrorCodeTables.ordinal(libraryMode), which selects the checked entry
		// below; setupFilter repeats the same list at its end.
		int[] ids = new int[] { 
				R.id.menu_all_comics,
				R.id.menu_author,
				R.id.menu_year,
				R.id.menu_series,
				R.id.menu_folder,
				R.id.menu_collection,
		};

		for (int i = 0 ; i < ids.length; i++) {
			rootView.findViewById(ids[i]).setOnClickListener(menuClickListener);
		}
		((IconButton)rootView.findViewById(ids[ErrorCodeTables.ordinal(libraryMode)])).setChecked(true);
        setMenuCount(
            getHostActivity().getResources().getQuantityString(
                R.plurals.book_count,
                app.getItemsCopy().size(),
                (""+app.getItemsCopy().size())
            )
        );

		LibraryMenuClickListener libraryClickListener = new LibraryMenuClickListener(this, 4);
		rootView.findViewById(R.id.library_options).setOnClickListener(libraryClickListener);
		rootView.findViewById(R.id.library_add_folder).setOnClickListener(libraryClickListener);
		rootView.findViewById(R.id.library_theme).setOnClickListener(libraryClickListener);

		// The refresh button belongs to the activity layout, not the drawer, so it is found
		// through requireActivity.
		requireActivity().findViewById(R.id.btn_refresh_library).setOnClickListener(new SelectionMenuClickListener(this, 4));
	}

    /**
     * Left empty; the drawer entries get their own click listeners in setupDrawer.
     */
    @Override
    public final void selectDrawerItem(final int n) {
    }

    /**
     * Rebuilds the page for libraryMode in three stages: replace the filter bar with the mode's
     * layout and listeners, build the list (adapter, layout manager, empty states) by the mode's
     * ordinal, then refresh the resume button and mark the active drawer entry. Since it runs
     * again on resume and on broadcasts, it starts by clearing filter_view and replaces adapter
     * outright.
     */
    public final void setupFilter()
    {
        ((FrameLayout)rootView.findViewById(R.id.filter_view)).removeAllViews();
        rootView.findViewById(R.id.filter_view).setVisibility(View.VISIBLE);

        // Both list modes are reread from preferences on each rebuild, so a change made elsewhere
        // shows the next time this runs.
        this.foldListMode = tables.ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("fold_list_mode", 0));
        this.listMode = tables.ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1));

        // The branches below compare raw mode values 1 to 6; the list build after them switches on
        // ordinals instead.
        if (this.libraryMode == 1) {
            rootView.findViewById(R.id.menu_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
            // Outside the favorites view the favorite button is reset to the outline icon; inside
            // it, whatever icon is already set stays.
            if (selectionMode != 1) {
                ((CircleButton)rootView.findViewById(R.id.menu_favorite)).setIcon(R.drawable.ic_favorite_outline);
            }

            View filterView = LayoutInflater.from(activity).inflate(R.layout.filter_main_library, (ViewGroup)rootView.findViewById(R.id.filter_view), true);
            this.filterTextView = (TextView)rootView.findViewById(R.id.filter_text_view);
            this.filterTextView.addTextChangedListener(new SearchTextWatcher2(this));

            Spinner spinner = (Spinner)filterView.findViewById(R.id.status_spinner);
            CircleButton filterButton = (CircleButton)filterView.findViewById(R.id.filter_button);
            filterButton.setOnClickListener(new ClickHandler(this, filterButton, spinner, 1));

            ((CircleButton)filterView.findViewById(R.id.setup_categories)).setOnClickListener(
                new ActionClickListener2(this, 2)
            );

            // The list-mode button icon follows listMode's ordinal: expanded grid, grid or list;
            // any other ordinal leaves the layout's own icon.
            CircleButton viewButton = (CircleButton)filterView.findViewById(R.id.list_mode);
            if (viewButton != null) {
                switch (ErrorCodeTables.ordinal(this.listMode)) {
                    case 0:
                        viewButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        break;
                    case 1:
                        viewButton.setIcon(R.drawable.ic_view_grid_outline);
                        break;
                    case 2:
                        viewButton.setIcon(R.drawable.ic_view_list_outline);
                        break;
                }
                viewButton.setOnClickListener(new ViewModeToggleListener(this, viewButton, 0));
            }
        } else if (this.libraryMode == 2) {
            rootView.findViewById(R.id.menu_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
            if (selectionMode != 1) {
                ((CircleButton)rootView.findViewById(R.id.menu_favorite)).setIcon(R.drawable.ic_favorite_outline);
            }

            View filterView = LayoutInflater.from(activity).inflate(R.layout.filter_authors, (ViewGroup)rootView.findViewById(R.id.filter_view), true);

            ArrayList<AuthorRole> authorFilters = app.prefs.getAuthorFilters();
            // Chip order matches AuthorRole.fromIndex, so chip i is checked exactly when role i is
            // among the saved author filters.
            int[] chipIds = {
                R.id.filter_writer,
                R.id.filter_penciller,
                R.id.filter_inker,
                R.id.filter_colorist,
                R.id.filter_letterer,
                R.id.filter_cover,
                R.id.filter_editor,
                R.id.filter_all
            };
            // a failing chip ends the setup of the remaining chips
            try {
                // The listener is attached before setChecked, so restoring each saved state also
                // passes through FilterCheckListener.
                for (int i = 0; i < chipIds.length; i++) {
                    ((Chip)filterView.findViewById(chipIds[i])).setOnCheckedChangeListener(new FilterCheckListener(this, chipIds, filterView));
                    ((Chip)filterView.findViewById(chipIds[i])).setChecked(authorFilters.contains(AuthorRole.fromIndex(i)));
                }
            } catch (Exception e) {}

            this.filterTextView = (TextView)rootView.findViewById(R.id.filter_text_view);
            this.filterTextView.addTextChangedListener(new FilterTextWatcher2(this));

            CircleButton filterButton = (CircleButton)filterView.findViewById(R.id.filter_button);
            filterButton.setOnClickListener(new LayoutToggleClickListener(this, filterButton, 1));

            CircleButton viewButton = (CircleButton)filterView.findViewById(R.id.list_mode);

            ((CircleButton)filterView.findViewById(R.id.setup_categories)).setOnClickListener(
                new ActionClickListener2(this, 3)
            );

            if (viewButton != null) {
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                        viewButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        break;
                    case 1:
                        viewButton.setIcon(R.drawable.ic_view_grid_outline);
                        break;
                    case 2:
                        viewButton.setIcon(R.drawable.ic_view_list_outline);
                        break;
                }
                viewButton.setOnClickListener(new ViewModeToggleListener(this, viewButton, 1));
            }
        } else if (this.libraryMode == 6) {
            // The collections view never runs favorites-only: selectionMode is reset and the
            // favorite button hidden while keeping its space in the layout.
            this.selectionMode = 0;
            rootView.findViewById(R.id.no_favorites).setVisibility(View.GONE);
            rootView.findViewById(R.id.menu_favorite).setVisibility(View.INVISIBLE);

            View filterView = LayoutInflater.from(activity).inflate(R.layout.filter_collections, (ViewGroup)rootView.findViewById(R.id.filter_view), true);
            filterView.findViewById(R.id.filter_create_collection).setOnClickListener(new SelectionMenuClickListener(this, 1));

            CircleButton filterButton = (CircleButton)filterView.findViewById(R.id.filter_button);
            // On desktop and TV devices the filter button gets no listener.
            if (!(Utils.isDesktopDevice() || Utils.isTvDevice())) {
                filterButton.setOnClickListener(new FilterPanelToggleListener(filterButton, filterView, 2));
            }

            // Unlike the other modes, the search field is looked up inside the inflated filter
            // view rather than through rootView.
            this.filterTextView = (TextView)filterView.findViewById(R.id.filter_text_view);
            this.filterTextView.addTextChangedListener(new SearchQueryWatcher(this));

            CircleButton viewButton = (CircleButton)filterView.findViewById(R.id.list_mode);
            ((CircleButton)filterView.findViewById(R.id.setup_categories)).setOnClickListener(
                new ActionClickListener2(this, 4)
            );

            if (viewButton != null) {
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                        viewButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        break;
                    case 1:
                        viewButton.setIcon(R.drawable.ic_view_grid_outline);
                        break;
                    case 2:
                        viewButton.setIcon(R.drawable.ic_view_list_outline);
                        break;
                }
                viewButton.setOnClickListener(new FoldModeToggleListener(this, viewButton, 0));
            }
        } else if (this.libraryMode == 4) {
            rootView.findViewById(R.id.menu_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
            if (selectionMode != 1) {
                ((CircleButton)rootView.findViewById(R.id.menu_favorite)).setIcon(R.drawable.ic_favorite_outline);
            }

            View filterView = LayoutInflater.from(activity).inflate(R.layout.filter_series, (ViewGroup)rootView.findViewById(R.id.filter_view), true);
            this.filterTextView = (TextView)rootView.findViewById(R.id.filter_text_view);
            this.filterTextView.addTextChangedListener(new FilterQueryWatcher(this));

            CircleButton viewButton = (CircleButton)filterView.findViewById(R.id.list_mode);

            ((CircleButton)filterView.findViewById(R.id.setup_categories)).setOnClickListener(
                new LibraryMenuClickListener(this, 1)
            );

            if (viewButton != null) {
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                        viewButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        break;
                    case 1:
                        viewButton.setIcon(R.drawable.ic_view_grid_outline);
                        break;
                    case 2:
                        viewButton.setIcon(R.drawable.ic_view_list_outline);
                        break;
                }
                viewButton.setOnClickListener(new LibraryToggleClickListener(this, viewButton, 1));
            }
        } else if (this.libraryMode == 3) {
            rootView.findViewById(R.id.menu_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
            if (selectionMode != 1) {
                ((CircleButton)rootView.findViewById(R.id.menu_favorite)).setIcon(R.drawable.ic_favorite_outline);
            }

            View filterView = LayoutInflater.from(activity).inflate(R.layout.filter_series, (ViewGroup)rootView.findViewById(R.id.filter_view), true);
            this.filterTextView = (TextView)rootView.findViewById(R.id.filter_text_view);
            this.filterTextView.addTextChangedListener(new FilterTextWatcher(this));

            CircleButton viewButton = (CircleButton)filterView.findViewById(R.id.list_mode);

            ((CircleButton)filterView.findViewById(R.id.setup_categories)).setOnClickListener(
                new OptionsClickListener(this, 0)
            );

            if (viewButton != null) {
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                        viewButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        break;
                    case 1:
                        viewButton.setIcon(R.drawable.ic_view_grid_outline);
                        break;
                    case 2:
                        viewButton.setIcon(R.drawable.ic_view_list_outline);
                        break;
                }
                viewButton.setOnClickListener(new FoldModeToggleListener(this, viewButton, 1));
            }
        } else if (this.libraryMode == 5) {
            rootView.findViewById(R.id.menu_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
            if (selectionMode != 1) {
                ((CircleButton)rootView.findViewById(R.id.menu_favorite)).setIcon(R.drawable.ic_favorite_outline);
            }

            View filterView = LayoutInflater.from(activity).inflate(R.layout.filter_folders, (ViewGroup)rootView.findViewById(R.id.filter_view), true);
            this.filterTextView = (TextView)rootView.findViewById(R.id.filter_text_view);
            this.filterTextView.addTextChangedListener(new SearchTextWatcher(this));

            CircleButton viewButton = (CircleButton)filterView.findViewById(R.id.list_mode);
            CircleButton folderNavBtn = (CircleButton)filterView.findViewById(R.id.navigation_mode);

            ((CircleButton)filterView.findViewById(R.id.setup_categories)).setOnClickListener(
                new LibraryMenuClickListener(this, 2)
            );

            // The folder navigation icon reflects tree_navigation, the same preference that later
            // picks loadTreeNavigation or loadFolders.
            if (folderNavBtn != null) {
                folderNavBtn
                .setIcon(KuroReaderApp.getInstance().prefs.getBooleanPref("tree_navigation", true) ? R.drawable.ic_folder_outline : R.drawable.ic_folder_outline_off);
                folderNavBtn.setOnClickListener(new LibraryToggleClickListener(this, folderNavBtn, 2));
            }

            if (viewButton != null) {
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                        viewButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        break;
                    case 1:
                        viewButton.setIcon(R.drawable.ic_view_grid_outline);
                        break;
                    case 2:
                        viewButton.setIcon(R.drawable.ic_view_list_outline);
                        break;
                }
                viewButton.setOnClickListener(new LayoutToggleClickListener(this, viewButton, 0));
            }
        }

        // Posted, so it runs after this method returns; the folder loaders post their own
        // visibility changes after it.
        setVisibilityDeferred(comicList, View.VISIBLE);
        switch (ErrorCodeTables.ordinal(this.libraryMode)) {
            // All-books grid backed by LibraryAdapter3, with the reading-status spinner and the
            // adapter callbacks wired at the end.
            case 0: {
                setTitle(R.string.comic_title_all);
                comicList.setHasFixedSize(true);
                // The list-mode ordinal picks the span: getColumnCount(listMode), the relative
                // count, or a single column for the list layout.
                switch (ErrorCodeTables.ordinal(this.listMode)) {
                    case 0:
                        comicList.setLayoutManager(new GridLayoutManager(this.activity, getColumnCount(listMode)));
                        break;
                    case 1:
                        comicList.setLayoutManager(new GridLayoutManager(this.activity, getRelativeColumnCount()));
                        break;
                    case 2:
                        comicList.setLayoutManager(new GridLayoutManager(this.activity, 1));
                        break;
                }

                adapter = new LibraryAdapter3(activity);
                // Stable ids are requested before the adapter is attached, as RecyclerView refuses
                // that change once the adapter has observers.
                adapter.setHasStableIds(true);

                ((LibraryAdapter3)adapter).reloadComics(this.selectionMode == 1);
                // In favourites mode the adapter loads its own list through reloadComics, so
                // the filtered load is skipped.
                if (selectionMode != 1) {
                    LibraryAdapter3 libraryAdapter = (LibraryAdapter3)adapter;
                    libraryAdapter.comics = LibraryAdapter3.loadFilteredComics();
                    libraryAdapter.comics.size();
                }

                comicList.setAdapter(adapter);

                setMenuCount(
                        getHostActivity().getResources().getQuantityString(
                                R.plurals.book_count,
                                app.getItemsCopy().size(),
                                (""+app.getItemsCopy().size())
                        )
                );

                // Empty states: an empty library shows the no-comics layout. An empty result shows
                // it only outside favorites, unless a reading filter is set; then it is hidden and
                // filter_status_none shows only when selectionMode is 2.
                if (KuroReaderApp.getInstance().getItemsCopy().isEmpty()) {
                    setMenuCount("");
                    noComicsLayout.setVisibility(View.VISIBLE);
                } else {
                    if (((LibraryAdapter3)adapter).comics.isEmpty()) {
                        noComicsLayout.setVisibility(selectionMode == 1 ? View.GONE : View.VISIBLE);
                        if (app.prefs.getLibReadingFilter() != 0) {
                            noComicsLayout.setVisibility(View.GONE);
                            rootView.findViewById(R.id.filter_status_none).setVisibility(selectionMode == 2 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        noComicsLayout.setVisibility(View.GONE);
                    }
                }

                // The spinner lists every ReadStatus and starts at the saved reading filter, used
                // as an index into that array.
                StatusSpinnerAdapter statusAdapter = new StatusSpinnerAdapter(activity, ReadStatus.values());
                Spinner spinner = (Spinner)rootView.findViewById(R.id.status_spinner);
                spinner.setAdapter(statusAdapter);
                spinner.setSelection(app.prefs.getLibReadingFilter());
                spinner.setOnItemSelectedListener(new ReadingFilterSelectedListener(this, spinner));

                ((LibraryAdapter3)adapter).callbacks = new LibraryCallbackForwarder(this);
                updateFavoritesCount();
                break;
            }
            case 1:
                loadAuthors();
                break;
            // Year groups, one per distinct year, taking the readState year when it is nonzero and
            // the book's own year otherwise. In the favorites view the adapter's list is refilled
            // in place with favorites only.
            case 2: {
                setTitle(R.string.comic_title_year);
                rootView.findViewById(R.id.filter_status_none).setVisibility(View.GONE);
                comicList.setHasFixedSize(true);
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                    case 1:
                        comicList.setLayoutManager(new GridLayoutManager(this.activity, getColumnCount(this.foldListMode)));
                        break;
                    case 2:
                        comicList.setLayoutManager(new GridLayoutManager(activity, 1));
                        break;
                }
                adapter = new ActivityFoldModeAdapter(this, activity);
                adapter.setHasStableIds(true);

                CategoryAdapter yearAdapter = (CategoryAdapter)adapter;
                if (selectionMode == 1) {
                    yearAdapter.comics.clear();
                    for (ComicBook book : KuroReaderApp.getInstance().getItemsCopy()) {
                        if (book.favorite) {
                            yearAdapter.comics.add(book);
                        }
                    }
                } else {
                    yearAdapter.comics = KuroReaderApp.getInstance().getItemsCopy();
                }
                ArrayList<Integer> years = new ArrayList<>();
                for (ComicBook book : yearAdapter.comics) {
                    int year;
                    if (book.readState.getYear() != 0) {
                        if (years.contains(book.readState.getYear())) {
                            continue;
                        }
                        year = book.readState.getYear();
                    } else {
                        if (years.contains(book.year)) {
                            continue;
                        }
                        year = book.year;
                    }
                    years.add(Integer.valueOf(year));
                }
                Collections.sort(years);
                // Trace with reversed sorting: [0, 1990, 2005] becomes [1990, 2005, 0] and then
                // [0, 2005, 1990], so year 0 leads in both orders. The size check keeps get(0)
                // away from an empty list.
                if (KuroReaderApp.getInstance().prefs.getBooleanPref("lib_cat_reverse_sorting", false) && years.size() != 0) {
                    // books without a year stay at the end
                    if (years.contains(0)) {
                        years.add(years.get(0));
                        years.remove(0);
                    }
                    Collections.reverse(years);
                }
                // Both fields share one list object, so a change through either shows in the
                // other.
                yearAdapter.allCategoryIds = years;
                yearAdapter.visibleCategoryIds = years;
                comicList.setAdapter(adapter);

                setMenuCount(getHostActivity().getResources().getQuantityString(
                    R.plurals.book_count,
                    app.getItemsCopy().size(),
                    (""+app.getItemsCopy().size())
                ));

                if (app.getItemsCopy().isEmpty()) {
                    setMenuCount("");
                    // An empty library shows the no-comics layout only outside favorites;
                    // updateFavoritesCount handles no_favorites.
                    this.noComicsLayout.setVisibility(selectionMode == 1 ? View.GONE : View.VISIBLE);
                } else {
                    this.noComicsLayout.setVisibility(View.GONE);
                }

                ((CategoryAdapter)adapter).listener = new SelectionCallbackForwarder(this);
                updateFavoritesCount();
                break;
            }
            // Series groups built from each book's serieId and series name, naturally sorted, with
            // an optional group for books without a named series.
            case 3: {
                setTitle(R.string.comic_title_serie);
                rootView.findViewById(R.id.filter_status_none).setVisibility(View.GONE);
                comicList.setHasFixedSize(true);
                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                    case 1:
                        comicList.setLayoutManager(new GridLayoutManager(this.activity, getColumnCount(this.foldListMode)));
                        break;
                    case 2:
                        comicList.setLayoutManager(new GridLayoutManager(activity, 1));
                        break;
                }
                adapter = new ActivityViewModeAdapter(this, activity);
                adapter.setHasStableIds(true);

                CategoryGridAdapter seriesAdapter = (CategoryGridAdapter)adapter;
                if (selectionMode == 1) {
                    seriesAdapter.allComics.clear();
                    for (ComicBook book : KuroReaderApp.getInstance().getItemsCopy()) {
                        if (book.favorite) {
                            seriesAdapter.allComics.add(book);
                        }
                    }
                } else {
                    seriesAdapter.allComics = KuroReaderApp.getInstance().getItemsCopy();
                }
                seriesAdapter.hiddenCategoryIds = new ArrayList<>();
                ArrayList<Integer> seenIds = new ArrayList<>();
                ArrayList<Series> categories = new ArrayList<>();
                // counts the books that belong to a named series
                int size = seriesAdapter.allComics.size();
                // size starts at the book count, drops by one for each first-seen serieId without
                // a series name, and rises by one for each extra group made from a repeated id. A
                // final difference adds an Unknown group with id 0. Example: A (id 5, series X)
                // and B (id 7, no series) give 2 − 1 = 1, so Unknown is added.
                for (ComicBook book : seriesAdapter.allComics) {
                    // A repeated id names its group from readState.series or, failing that,
                    // compiledName; whether it counts as new depends on Series equality.
                    if (seenIds.contains(book.serieId)) {
                        Series category = new Series();
                        String name = book.readState.series;
                        if (name == null) {
                            name = book.compiledName;
                        }
                        category.name = name;
                        category.id = book.serieId;
                        if (!categories.contains(category)) {
                            size++;
                            seriesAdapter.hiddenCategoryIds.add(Integer.valueOf(book.serieId));
                            categories.add(category);
                        }
                    } else {
                        String name = book.readState.series;
                        if (name != null) {
                            Series category = new Series();
                            category.name = name;
                            category.id = book.serieId;
                            if (!categories.contains(category)) {
                                seriesAdapter.hiddenCategoryIds.add(Integer.valueOf(book.serieId));
                                categories.add(category);
                            }
                        } else {
                            size--;
                        }
                    }
                    seenIds.add(Integer.valueOf(book.serieId));
                }
                // Unknown is inserted after sorting and reversing, so it lands at index 0 in
                // either order.
                Collections.sort(categories, new NaturalOrderComparator());
                if (KuroReaderApp.getInstance().prefs.getBooleanPref("lib_cat_reverse_sorting", false)) {
                    Collections.reverse(categories);
                }
                if (size != seriesAdapter.allComics.size()) {
                    Series unknown = new Series();
                    unknown.id = 0;
                    unknown.name = seriesAdapter.activity.getResources().getString(R.string.unknown_category);
                    categories.add(0, unknown);
                }
                seriesAdapter.allCategories = categories;
                seriesAdapter.categories = categories;
                comicList.setAdapter(adapter);

                setMenuCount(getHostActivity().getResources().getQuantityString(
                    R.plurals.book_count,
                    app.getItemsCopy().size(),
                    (""+app.getItemsCopy().size())
                ));

                if (app.getItemsCopy().isEmpty()) {
                    setMenuCount("");
                    this.noComicsLayout.setVisibility(selectionMode == 1 ? View.GONE : View.VISIBLE);
                } else {
                    this.noComicsLayout.setVisibility(View.GONE);
                }

                ((CategoryGridAdapter)adapter).listener = new AdapterCallbackForwarder(this);
                updateFavoritesCount();
                break;
            }
            // Folder data is built on a worker thread; loadFolders and loadTreeNavigation post
            // their view changes to handler.
            case 4: {
                Thread th1 = new Thread() {
                    @Override
                    public void run() {
                        if (KuroReaderApp.getInstance().prefs.getBooleanPref("tree_navigation", true)) {
                            loadTreeNavigation();
                        } else {
                            loadFolders();
                        }
                    }
                };
                // The thread isn't joined, so setupFilter goes on to its shared tail while the
                // folder data is still being built.
                th1.start();
                break;
            }
            // Collections view. The adapter is attached last, but setMenuCount's posted runnable
            // runs after that, so the count sees it. An empty adapter shows no_collections instead
            // of the no-comics layout.
            case 5: {
                setTitle(R.string.library_collection_title);
                rootView.findViewById(R.id.filter_status_none).setVisibility(View.GONE);
                comicList.setHasFixedSize(true);

                adapter = new CollectionPagerAdapter(this, activity);
                adapter.setHasStableIds(true);
                ((CollectionAdapter)adapter).listener = new PagerTabListener(this);

                switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                    case 0:
                    case 1:
                        comicList.setLayoutManager(new GridLayoutManager(this.activity, getColumnCount(this.foldListMode)));
                        break;
                    case 2:
                        comicList.setLayoutManager(new GridLayoutManager(activity, 1));
                        break;
                }

                setMenuCount(getHostActivity().getResources().getQuantityString(
                    R.plurals.book_count,
                    app.getItemsCopy().size(),
                    (""+app.getItemsCopy().size())
                ));

                if (adapter.getItemCount() == 0) {
                    noComicsLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.no_collections).setVisibility(View.VISIBLE);
                } else {
                    this.noComicsLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
                }
                comicList.setAdapter(adapter);

                break;
            }
        }

        // Shared tail for every mode: resume button from the most recently read book, slide view,
        // list padding, then the drawer's checked entry, which returns early when there is no
        // drawer.
        this.updateResumeButton(this.getLastReadBook());
        updateSlideView();
        updateResumeButtonPadding();

        int[] menuIds = new int[] {
            R.id.menu_all_comics,
            R.id.menu_author,
            R.id.menu_year,
            R.id.menu_series,
            R.id.menu_folder,
            R.id.menu_collection
        };
        ViewGroup rootView = getSecondMenu();
        if (rootView == null) {
            return;
        }
        for (int i = 0 ; i < menuIds.length; i++) {
            int id = menuIds[i];
            if (rootView.findViewById(id) != null) {
                ((IconButton)rootView.findViewById(id)).setChecked(false);
            }
        }
        // Lookups are guarded because the drawer may lack a button; only the current mode's entry
        // ends up checked.
        if (rootView.findViewById(menuIds[ErrorCodeTables.ordinal(libraryMode)]) != null) {
            ((IconButton)rootView.findViewById(menuIds[ErrorCodeTables.ordinal(libraryMode)])).setChecked(true);
        }
    }

    /**
     * Opens a ComicCategoryFragment over root_view for one category, passing name, books, size
     * (stored as icon), description and subtitle. A fragment already under the tag makes it
     * return, so a second request doesn't stack another page; synchronized serializes concurrent
     * callers. The transaction goes on the back stack, so Back removes the page.
     */
    public final synchronized void showCategoryExpanded(final String categoryName, final ArrayList<ComicBook> categoryItems, final int size, final String categoryDescription, final String categorySubtitle) {
        if (this.activity.getSupportFragmentManager().findFragmentByTag("ComicCategoryExpandedFragment") != null) {
            return;
        }
        final FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.translate_to_right, R.anim.translate_to_right);
        final ComicCategoryFragment comicCategoryFragment = new ComicCategoryFragment();
        comicCategoryFragment.series = categoryName;
        comicCategoryFragment.comics = categoryItems;
        comicCategoryFragment.icon = size;
        comicCategoryFragment.description = categoryDescription;
        comicCategoryFragment.subtitle = categorySubtitle;
        beginTransaction.add(R.id.root_view, comicCategoryFragment, "ComicCategoryExpandedFragment");
        beginTransaction.addToBackStack("ComicCategoryExpandedFragment");
        beginTransaction.commit();
    }

    /**
     * Flat folder view: one group per distinct book filepath, titled by the text after its last
     * slash (/sdcard/Comics/Batman gives Batman, a path without a slash stays whole), sorted with
     * FolderTitleComparator. Called from setupFilter's worker thread, it routes the layout
     * manager, adapter and visibility changes through posts to handler, which run in the order
     * posted.
     */
    public final void loadFolders() {
        setVisibilityDeferred(rootView.findViewById(R.id.filter_status_none), View.GONE);
        comicList.setHasFixedSize(true);

        adapter = new FolderAdapter(activity);
        adapter.setHasStableIds(true);

        FolderAdapter folderAdapter = (FolderAdapter)adapter;
        folderAdapter.listener = new FolderCategoryCallback(this);
        folderAdapter.folderGroups.clear();
        if (selectionMode == 1) {
            folderAdapter.allBooks.clear();
            for (ComicBook book : KuroReaderApp.getInstance().getItemsCopy()) {
                if (book.favorite) {
                    folderAdapter.allBooks.add(book);
                }
            }
        } else {
            folderAdapter.allBooks = KuroReaderApp.getInstance().getItemsCopy();
        }
        // Building under the adapter's lock makes other code synchronized on it wait until the
        // group list is complete.
        synchronized (folderAdapter) {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<FolderGroup> groups = new ArrayList<>();
            for (ComicBook book : folderAdapter.allBooks) {
                // Only the first book with a given filepath creates a group; later books with the
                // same path add nothing.
                if (!paths.contains(book.filepath)) {
                    String path = book.filepath;
                    groups.add(new FolderGroup(path.substring(path.lastIndexOf("/") + 1), folderAdapter.getBooksInFolder(book.filepath)));
                    paths.add(book.filepath);
                }
            }
            Collections.sort(groups, new FolderTitleComparator());
            folderAdapter.folderGroups.addAll(groups);
        }

        switch (ErrorCodeTables.ordinal(this.foldListMode)) {
            case 0:
            case 1:
                setLayoutManagerDeferred(new GridLayoutManager(activity, getColumnCount(this.foldListMode)));
                break;
            case 2:
                setLayoutManagerDeferred(new GridLayoutManager(activity, 1));
                break;
        }
        adapter.setHasStableIds(true);
        handler.post(new AdapterSetRunnable(this, adapter));

        if (activity != null) {
            setTitle(R.string.comic_title_folder);
            setMenuCount(
                getHostActivity().getResources().getQuantityString(
                    R.plurals.book_count,
                    app.getItemsCopy().size(),
                    (""+app.getItemsCopy().size())
                )
            );
        }

        // The empty state depends on the whole library, not on the favorites subset; it also hides
        // the list and the resume button.
        if (app.getItemsCopy().isEmpty()) {
            setMenuCount("");
            setVisibilityDeferred(noComicsLayout, selectionMode == 1 ? View.GONE : View.VISIBLE);
            setVisibilityDeferred(comicList, View.GONE);
            setVisibilityDeferred(this.rootView.findViewById(R.id.resume_read_button), View.GONE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
        } else {
            setVisibilityDeferred(comicList, View.VISIBLE);
            setVisibilityDeferred(noComicsLayout, View.GONE);
        }

        // Posted to run on the main thread after the earlier posts, including the one that
        // attaches the adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFavoritesCount();
            }
        });
    }

    /**
     * Tree folder view. Each visible source folder becomes a root node; each book's filepath
     * either raises the count of the node with that path or becomes a new node with count 1, and a
     * FolderCover ties the book to its node id. Ids are 1-based in creation order: two visible
     * roots get 1 and 2, and the first new book folder gets 3. Like loadFolders it runs on the
     * setupFilter worker thread and posts its view changes.
     */
    public final void loadTreeNavigation()
    {
        setVisibilityDeferred(rootView.findViewById(R.id.filter_status_none), View.GONE);
        comicList.setHasFixedSize(true);

        adapter = new CategoryAdapter2(activity);
        adapter.setHasStableIds(true);

        CategoryAdapter2 treeAdapter = (CategoryAdapter2)adapter;
        treeAdapter.listener = new CategoryListenerImpl(this);
        treeAdapter.allFolders.clear();
        treeAdapter.allItems.clear();
        if (selectionMode == 1) {
            treeAdapter.comics.clear();
            for (ComicBook book : KuroReaderApp.getInstance().getItemsCopy()) {
                if (book.favorite) {
                    treeAdapter.comics.add(book);
                }
            }
        } else {
            treeAdapter.comics = KuroReaderApp.getInstance().getItemsCopy();
        }
        HashSet<String> paths = new HashSet<>();
        ArrayList<ComicItem> nodes = new ArrayList<>();
        ArrayList<ComicItem> rootNodes = new ArrayList<>();
        ArrayList<FolderCover> items = new ArrayList<>();
        // the enabled source folders are the roots of the tree
        for (FolderEntry entry : FolderManager.getEntries()) {
            if (!entry.visible) {
                continue;
            }
            ComicItem node = new ComicItem();
            // Root counts start at 0 and grow as books in those folders are met below.
            node.id = nodes.size() + 1;
            node.count = 0;
            node.name = Utils.getFolderName(entry.path);
            node.path = entry.path;
            nodes.add(node);
            rootNodes.add(node);
            paths.add(node.path);
        }
        for (ComicBook book : treeAdapter.comics) {
            String path = book.filepath;
            int folderId = -1;
            if (paths.contains(path)) {
                for (ComicItem node : nodes) {
                    if (node.path.equals(path)) {
                        folderId = node.id;
                        node.count++;
                        break;
                    }
                }
            } else {
                paths.add(path);
                ComicItem node = new ComicItem();
                node.id = nodes.size() + 1;
                node.count = 1;
                node.name = Utils.getFolderName(path);
                node.path = path;
                nodes.add(node);
                folderId = node.id;
            }
            if (folderId != -1) {
                FolderCover item = new FolderCover();
                item.folderId = folderId;
                item.comic = book;
                items.add(item);
            }
        }
        // Roots and the full node list are sorted with different comparators, then copied, so
        // allFolders and visibleFolders are separate lists that begin with the same roots.
        Collections.sort(rootNodes, new ItemOrderComparatorCopy());
        Collections.sort(nodes, new ItemOrderComparator());
        treeAdapter.allItems = new ArrayList<>(nodes);
        treeAdapter.allFolders = new ArrayList<>(rootNodes);
        treeAdapter.covers = new ArrayList<>(items);
        treeAdapter.visibleFolders = new ArrayList<>(rootNodes);

        switch (ErrorCodeTables.ordinal(this.foldListMode)) {
            case 0:
            case 1:
                setLayoutManagerDeferred(new GridLayoutManager(activity, getColumnCount(this.foldListMode)));
                break;
            case 2:
                setLayoutManagerDeferred(new GridLayoutManager(activity, 1));
                break;
        }
        adapter.setHasStableIds(true);
        handler.post(new AdapterSetRunnable(this, adapter));

        if (activity != null) {
            setTitle(R.string.comic_title_folder);
            setMenuCount(
                getHostActivity().getResources().getQuantityString(
                    R.plurals.book_count,
                    app.getItemsCopy().size(),
                    (""+app.getItemsCopy().size())
                )
            );
        }

        View resumeButton = rootView.findViewById(R.id.resume_read_button);
        
        if (app.getItemsCopy().isEmpty()) {
            setMenuCount("");
            setVisibilityDeferred(noComicsLayout, selectionMode == 1 ? View.GONE : View.VISIBLE);
            setVisibilityDeferred(comicList, View.GONE);
            setVisibilityDeferred(resumeButton, View.GONE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
        } else {
            setVisibilityDeferred(comicList, View.VISIBLE);
            setVisibilityDeferred(noComicsLayout, View.GONE);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFavoritesCount();
            }
        });
    }

	/**
	 * Author view, built on the calling thread, unlike the folder views. Each book joins every
	 * Chapter in categorizedBooks whose order equals the book's id, with each author listed once
	 * by Chapter id. Books with no match go to uncategorizedBooks, and when showUnknown holds a
	 * placeholder with id 0 is added once.
	 */
	public final void loadAuthors()
    {
        setTitle(R.string.comic_title_author);
        rootView.findViewById(R.id.filter_status_none).setVisibility(View.GONE);
        comicList.setHasFixedSize(true);
        switch (ErrorCodeTables.ordinal(this.foldListMode)) {
            case 0:
            case 1:
                comicList.setLayoutManager(new GridLayoutManager(activity, Math.max(1, getColumnCount(this.foldListMode))));
                break;
            case 2:
                comicList.setLayoutManager(new GridLayoutManager(activity, 1));
                break;
        }
        // The anonymous subclass returns the fragment's current foldListMode on each call, so the
        // adapter follows later mode changes without being rebuilt.
        adapter = new CategoryComicAdapter(activity) {
            @Override
            public final int getFoldMode() {
                return foldListMode;
            }
        };
        adapter.setHasStableIds(true);

        CategoryComicAdapter authorAdapter = (CategoryComicAdapter)adapter;
        if (selectionMode == 1) {
            authorAdapter.libraryBooks.clear();
            for (ComicBook book : KuroReaderApp.getInstance().getItemsCopy()) {
                if (book.favorite) {
                    authorAdapter.libraryBooks.add(book);
                }
            }
        } else {
            authorAdapter.libraryBooks = KuroReaderApp.getInstance().getItemsCopy();
        }
        authorAdapter.allComics.clear();
        authorAdapter.shownComics.clear();
        authorAdapter.uncategorizedBooks.clear();
        ArrayList<Integer> authorIds = new ArrayList<>();
        ArrayList<Chapter> authors = new ArrayList<>();
        // Null means no author filter has been saved, which counts as showing the placeholder
        // group.
        String authorFilter = KuroReaderApp.getInstance().prefs.getStringPref("author_filters", null);
        Integer unknownId = 0;
        // books without authors are grouped only when every role is shown
        boolean showUnknown = authorFilter == null || KuroReaderApp.getInstance().prefs.getStringPref("author_filters", null).contains("7");
        boolean hasUnknown = false;
        for (ComicBook book : authorAdapter.libraryBooks) {
            ArrayList<Chapter> bookAuthors = new ArrayList<>();
            // Chapter links are matched to books by bookId, so a book with several links lands
            // under each of its authors.
            for (Chapter author : authorAdapter.categorizedBooks) {
                if (book.id == author.order) {
                    bookAuthors.add(author);
                }
            }
            if (bookAuthors.size() != 0) {
                // Several books by one author add that author only once, keyed by Chapter id.
                for (Chapter author : bookAuthors) {
                    if (!authorIds.contains(author.id)) {
                        authorIds.add(Integer.valueOf(author.id));
                        authors.add(author);
                    }
                }
                continue;
            }
            if (!authorIds.contains(unknownId) && showUnknown) {
                authorIds.add(unknownId);
                Chapter unknown = new Chapter();
                unknown.id = 0;
                unknown.name = "-1";
                authors.add(unknown);
                hasUnknown = true;
            }
            // Chapter-less books are collected even when the placeholder group is hidden.
            authorAdapter.uncategorizedBooks.add(book);
        }
        // Reversed sorting with a placeholder moves the first sorted entry to the end before
        // reversing, so it comes out first: [P, Ann, Bob] becomes [Ann, Bob, P] and then [P, Bob,
        // Ann].
        Collections.sort(authors, NameComparator.BY_FOLDER_NAME);
        if (KuroReaderApp.getInstance().prefs.getBooleanPref("lib_cat_reverse_sorting", false) && authors.size() != 0) {
            if (hasUnknown) {
                authors.add(authors.get(0));
                authors.remove(0);
            }
            Collections.reverse(authors);
        }
        authorAdapter.allComics.addAll(authors);
        authorAdapter.shownComics.addAll(authors);
        comicList.setAdapter(adapter);

        setMenuCount(
            getHostActivity().getResources().getQuantityString(
                R.plurals.book_count,
                app.getItemsCopy().size(),
                (""+app.getItemsCopy().size())
            )
        );
        // As in the other category views, the empty state checks the whole library, and favorites
        // view never shows the no-comics layout.
        if (app.getItemsCopy().isEmpty()) {
            setMenuCount("");
            noComicsLayout.setVisibility(selectionMode == 1 ? View.GONE : View.VISIBLE);
        } else {
            noComicsLayout.setVisibility(View.GONE);
        }

        ((CategoryComicAdapter)adapter).listener = new LibraryCategoryCallbacks(this);
        updateFavoritesCount();
    }

	/**
	 * Starts Drive sync for the last signed-in Google account. It returns at once with no account,
	 * before the view exists, or while SyncService.instance is set, so a second call with a
	 * service running does nothing. The client asks for the app-data scope and takes its root URL
	 * from the drive_root_url preference, with Drive's default otherwise. Any failure goes to
	 * broadcastLog with the stack trace printed, and sync stays off.
	 */
	public final void initCloudService() {
		try {
			GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(activity);
			if ((account == null) || (rootView == null) ||
				SyncService.instance != null)
			{
				return;
			}

			rootView.findViewById(R.id.sync_status)
			.setVisibility(View.VISIBLE);

			com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(
				activity, Collections.singleton("https://www.googleapis.com/auth/drive.appdata")
			);

			credential.setSelectedAccount(account.getAccount());

			com.google.api.services.drive.Drive.Builder builder = new com.google.api.services.drive.Drive.Builder(
                new com.google.api.client.http.javanet.NetHttpTransport(), com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), credential
            );
			builder.setApplicationName(getString(R.string.app_name));
			// The Drive address: the "drive_root_url" setting replaces it (runs and tests point it at stubs/drive).
			builder.setRootUrl(KuroReaderApp.getInstance().prefs.getStringPref("drive_root_url", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL));
            SyncService.instance(activity, builder.build());
            rootView.findViewById(R.id.sync_status).setOnClickListener(new ActionClickListener2(this, 0));
		} catch (Exception e) {
			KuroReaderApp.getInstance().broadcastLog("LibraryFlexFragment -> initCloudService() : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of initCloudService: releases the static service, then hides sync_status through
	 * an activity lookup that tolerates a missing view.
	 */
	public final void stopSyncStatus() {
        final SyncService service = SyncService.instance;
        if (service != null) {
            service.destroy(activity);
        }

		if (activity.findViewById(R.id.sync_status) != null) {
			activity.findViewById(R.id.sync_status).setVisibility(View.GONE);
		}
	}

	/**
	 * The refresh spinner is stopped in both cases, so a pull during multi-select just ends
	 * without a dialog.
	 */
	public final void showUpdateDialog() {
		if (!actionModeActive) {
			SyncSetupDialog.newInstance(1).show(requireActivity().getSupportFragmentManager(), "lib_update_dialog");
		}
		swipeRefresh.setRefreshing(false);
	}

	/**
	 * Enters or leaves multi-select on the all-books list; adapter is cast to LibraryAdapter3, so
	 * it belongs to that view. It shows or hides the action bar, locks the view pager and slide
	 * view against swipes, rewires the action buttons with most starting disabled, and shows
	 * selected/total such as 3/40. Leaving restores the filter bar, empty state and resume button.
	 */
	public final void setActionMode(boolean active) {
		actionModeActive = active;
		((LibraryAdapter3)adapter).refreshCheckboxes();
        rootView.findViewById(R.id.actionView).setVisibility((active ? View.VISIBLE : View.GONE));
        ((ExtendedViewPager)activity.findViewById(R.id.viewpager)).setLocked(actionModeActive);
        ((ContentSlideView)activity.findViewById(R.id.slide_view)).setLocked(actionModeActive);

        final View view = this.rootView.findViewById(R.id.menu_sel_all_action_mode);
        view.setOnClickListener(new SelectionMenuClickListener(this, 2));

        ((LibraryAdapter3)adapter).filterSource = new RefreshListener(this, 1);

        this.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_delete_action_mode).setOnClickListener(new ActionClickListener2(this, 5));
        this.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_collection_action_mode).setOnClickListener(new LibraryMenuClickListener(this, 3));
        this.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_status_action_mode).setOnClickListener(new SelectionMenuClickListener(this, 3));
        this.rootView.findViewById(R.id.menu_close_action_mode).setOnClickListener(new ActionClickListener2(this, 6));

        CircleButton showButton = this.rootView.findViewById(R.id.menu_favorite_action_mode);
        showButton.setEnabled(false);
        showButton.setOnClickListener(new OptionsClickListener(this, 1));

        // Tooltip and icon follow selectionMode: the remove text with a filled heart in favorites
        // view, the add text with an outline otherwise.
        if (this.selectionMode == 1) {
            showButton.setTooltip(R.string.favorite_selected_remove);
            showButton.setIcon(R.drawable.ic_favorite_fill);
        } else {
            showButton.setTooltip(R.string.favorite_selected_add);
            showButton.setIcon(R.drawable.ic_favorite_outline);
        }

        ((TextView)this.rootView.findViewById(R.id.selectionText)).setText(
            String.format(
                "%d/%d",
                Integer.valueOf(((LibraryAdapter3)adapter).selectedComics.size()),
                Integer.valueOf(((LibraryAdapter3)adapter).comics.size())
            )
        );
        // Touched only while the preference allows pull-to-refresh, so leaving multi-select never
        // enables a refresh that preferences turned off.
        if (app.prefs.getBooleanPref("library_pullrefresh", true)) {
            this.swipeRefresh.setEnabled(!actionModeActive);
        }

        final View resumeReadButton = rootView.findViewById(R.id.resume_read_button);

        // On leaving, the filter bar returns when outside favorites with books listed; an empty
        // list shows the no-comics layout outside favorites and refreshes the favorites count
        // inside. Favorites with books change nothing here.
        if (active) {
            this.rootView.findViewById(R.id.filter_view).setVisibility(View.GONE);
        } else if (this.selectionMode != 1 && adapter.getItemCount() != 0) {
            this.rootView.findViewById(R.id.filter_view).setVisibility(View.VISIBLE);
        } else if (adapter.getItemCount() == 0) {
            this.noComicsLayout.setVisibility((this.selectionMode == 1 ? View.GONE : View.VISIBLE));
            if (this.selectionMode == 1) {
                updateFavoritesCount();
            }
        }

        // During multi-select the resume button is hidden and the bottom padding dropped; leaving
        // recomputes both from getLastReadBook.
        if (active) {
            resumeReadButton.setVisibility(View.GONE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
        }
        else {
            updateResumeButton(getLastReadBook());
        }
        ((LibraryAdapter3)adapter).refreshCheckboxes();
    }

	/**
	 * Gets the cover at position ready as the shared element before another screen opens. The
	 * all-books view scrolls the list there and registers a callback that finds the row's
	 * comic_cover when elements are mapped; otherwise each open ComicCategoryFragment scrolls and
	 * registers its own CoverTransitCallback, and each LibraryFragment2 prepares itself. Failures
	 * are swallowed, leaving the default transition.
	 */
	public final void prepareExitTransition(final int position) {
		if (this.libraryMode == 1) {
			try {
				// The scroll is stopped first so an ongoing fling doesn't carry the list past
				// position.
				this.comicList.stopScroll();
				comicList.getLayoutManager().scrollToPosition(position);
				comicList.scrollToPosition(position);
			}
			catch (Exception ignored) {}

			try {
				androidx.core.app.SharedElementCallback callback = new androidx.core.app.SharedElementCallback() {
					@Override
					public void onMapSharedElements(final java.util.List<String> names, final Map<String, android.view.View> list) {
						// The row is looked up at mapping time, since it may only be laid out
						// after the scroll; if it is missing the map keeps its default.
						try {
							list.put("cover_transit", comicList.getLayoutManager().findViewByPosition(position).findViewById(R.id.comic_cover));
						} catch (Exception e) { }
					}
				};
				getHostActivity().setExitSharedElementCallback(callback);
			}
			catch (Exception ignored) {
			}
		}
		else {
			for (final Fragment fragment : getHostActivity().getSupportFragmentManager().getFragments()) {
				if (fragment instanceof ComicCategoryFragment) {
					try {
						((ComicCategoryFragment)fragment).comicList.scrollToPosition(position);
						ComicCategoryFragment.CoverTransitCallback callback = new ComicCategoryFragment.CoverTransitCallback(fragment, position);

						activity.setExitSharedElementCallback(callback);
					}
					catch (Exception ignored) {
					}
				}
				else if (fragment instanceof LibraryFragment2) {
					((LibraryFragment2)fragment).prepareCoverTransition(position);
				}
			}
		}
	}

	/**
	 * Same preparation for returning to comic: its index comes from indexOf, so it depends on
	 * ComicBook equality and is -1 for a book not listed. Category pages scroll only when the row
	 * has no holder and then use CoverTransitFallbackCallback; LibraryFragment2 pages are prepared
	 * only when they list the book.
	 */
	public final void prepareReenterTransition(final ComicBook comic)
    {
		if (this.libraryMode == 1) {
			try {
				final int indexOf = ((LibraryAdapter3)this.adapter).comics.indexOf(comic);
				try {
					comicList.stopScroll();
					comicList.getLayoutManager().scrollToPosition(indexOf);
					comicList.scrollToPosition(indexOf);
				}
				catch (Exception ignored) {}

                androidx.core.app.SharedElementCallback callback = new androidx.core.app.SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(final java.util.List<String> names, final Map<String, android.view.View> list) {
                        try {
                            list.put("cover_transit", comicList.getLayoutManager().findViewByPosition(indexOf).findViewById(R.id.comic_cover));
                        } catch (Exception e) { }
                    }
                };
				this.activity.setExitSharedElementCallback(callback);
				return;
			}
			catch (Exception ignored) {
                return;
			}
		}
		
		for (final Fragment fragment : this.activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ComicCategoryFragment) {
				try {
					final int indexOf2 = ((ComicCategoryFragment)fragment).comics.indexOf(comic);
					if (((ComicCategoryFragment)fragment).comicList.findViewHolderForAdapterPosition(indexOf2) == null) {
						((ComicCategoryFragment)fragment).comicList.scrollToPosition(indexOf2);
					}
					CoverTransitFallbackCallback callback = new CoverTransitFallbackCallback(fragment, indexOf2);

					this.activity.setExitSharedElementCallback(callback);
				}
				catch (Exception ignored) {}
			}
			else if (fragment instanceof LibraryFragment2) {
				final LibraryFragment2 libraryFragment2 = (LibraryFragment2)fragment;
				final int indexOf3 = libraryFragment2.selectedComics.indexOf(comic);
				if (indexOf3 != -1) {
					libraryFragment2.prepareCoverTransition(indexOf3);
				}
			}
		}
	}

    /**
     * Refreshes what depends on favorites and library size: no_favorites shows only in favorites
     * view with an empty adapter; the filter bar shows only outside favorites with a non-empty
     * library, checked after ensureItemsLoaded; in favorites view the drawer count becomes the
     * plural favorites count, or null for none, which setMenuCount then hides. It returns early
     * without an activity or adapter.
     */
    public final void updateFavoritesCount()
    {
        Activity activity = this.activity;
        if (activity == null || this.adapter == null) {
            return;
        }

        if (activity.findViewById(R.id.no_favorites) != null) {
            this.activity.findViewById(R.id.no_favorites).setVisibility(
                (this.selectionMode == 1 && this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE)
            );
        }
        if (this.activity.findViewById(R.id.filter_view) != null) {
            View filterView = this.activity.findViewById(R.id.filter_view);
            int visibility = View.GONE;
            if (this.selectionMode != 1) {
                KuroReaderApp app = this.app;
                app.ensureItemsLoaded();
                if (app.getItemsCopy().size() != 0) {
                    visibility = View.VISIBLE;
                }
            }
            filterView.setVisibility(visibility);
        }
        if (this.selectionMode == 1) {
            String str = null;
            if (this.adapter.getItemCount() != 0) {
                str = getHostActivity().getResources().getQuantityString(
                    R.plurals.favorites_count,
                    this.adapter.getItemCount(),
                    Integer.valueOf(this.adapter.getItemCount())
                );
            }
            setMenuCount(str);
        }
    }

    /**
     * Posts the change so it happens on the main thread after anything posted earlier, which lets
     * the folder worker thread call it.
     */
    public final void setVisibilityDeferred(final View view, final int n) {
        handler.post(new SetVisibilityRunnable(view, n));
    }

    /**
     * Sets the title on the main thread. It falls back to getView() when rootView is null and does
     * nothing if both are null.
     */
    public final void setTitle(final int n) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                View view;
                if (rootView != null) {
                    view = rootView.findViewById(R.id.item_name);
                } else if (getView() == null) {
                    return;
                } else {
                    view = getView().findViewById(R.id.item_name);
                }
                ((TextView)view).setText(n);
            }
        });
    }

    /**
     * Posts the drawer count text. The text shows only when comicList has an adapter with items at
     * the time the runnable runs, otherwise the count is hidden whatever s is; an adapter attached
     * later in the same main-thread call therefore still counts.
     */
    public final void setMenuCount(final String s) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup secondMenu = getSecondMenu();
                if (secondMenu == null) {
                    return;
                }
                final TextView textView = (TextView)secondMenu.findViewById(R.id.menu_count);
                if (textView != null && comicList != null) {
                    if (comicList.getAdapter() != null && comicList.getAdapter().getItemCount() != 0) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(s);
                    }
                    else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

	/**
	 * Handles only the all-books view. The list's own instance of the book, found through
	 * equality, takes the new data via updateFrom and its row rebinds; a book not in the list is
	 * ignored.
	 */
	public final void refreshBook(final ComicBook comic) {
		if (this.adapter == null) {
			return;
		}
		if (this.libraryMode == 1) {
			final LibraryAdapter3 libraryAdapter3 = (LibraryAdapter3)this.adapter;
			int indexOf = libraryAdapter3.comics.indexOf(comic);
			if (indexOf == -1) {
				return;
			}
			final ComicBook comicBook = libraryAdapter3.comics.get(indexOf);
			if (comicBook != null) {
				comicBook.updateFrom(comic);
                libraryAdapter3.notifyItemChanged(indexOf);
			}
		}
	}

	/**
	 * Recomputes the current grid's span for display size n, where n == 1 means the stored size.
	 * All books with relative sizing use a 140 dp base tile (phones subtract 20 dp): n 100 on a
	 * 360 dp phone gives 120 dp tiles and 3 columns. Category views with relative sizing use 290
	 * or 150 dp per foldListMode. Other paths defer to getColumnCount or getRelativeColumnCount,
	 * and a list-layout ordinal leaves the span unchanged.
	 */
	public final void updateColumnCount(int n) {
        final RecyclerView.LayoutManager layoutManager = this.comicList.getLayoutManager();
        GridLayoutManager gridManager;
        int spanCount;
        // A null layout manager fails this test and falls into the category branches, whose
        // instanceof checks then return without changing anything.
        if (this.libraryMode == 1 && layoutManager != null) {
            if (app.prefs.getBooleanPref("use_relative_column_size", true)) {
                int columnWidth = (n == 1 ? KuroReaderApp.getInstance().prefs.getLibraryDefGridDisplaySize() : n) * 140 / 100;
                float screenWidth;
                if (!Utils.isMidSizeScreen(requireContext())) {
                    if (Utils.isTablet(this.activity) && Utils.isLandscape(this.activity)) {
                        screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 300;
                    }
                    else if (!Utils.isTablet(this.activity)) {
                        screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density;
                        columnWidth -= 20;
                    }
                    else {
                        screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 60;
                    }
                } else {
                    screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 60;
                }
                // Truncated here and clamped to 1 only in the ordinal 1 case below.
                int columns = (int) (screenWidth / columnWidth);
                if (!(layoutManager instanceof GridLayoutManager)) {
                    return;
                }
                switch (ErrorCodeTables.ordinal(this.listMode)) {
                    case 0:
                        gridManager = (GridLayoutManager) layoutManager;
                        spanCount = getColumnCount(this.listMode);
                        break;
                    case 1:
                        gridManager = (GridLayoutManager) layoutManager;
                        spanCount = Math.max(1, columns);
                        break;
                    default:
                        return;
                }
            }
            else {
                switch (ErrorCodeTables.ordinal(this.listMode)) {
                    case 0:
                        gridManager = (GridLayoutManager) layoutManager;
                        spanCount = getColumnCount(this.listMode);
                        break;
                    case 1:
                        if (!(layoutManager instanceof GridLayoutManager)) {
                            return;
                        }
                        gridManager = (GridLayoutManager) layoutManager;
                        spanCount = getRelativeColumnCount();
                        break;
                    default:
                        return;
                }
            }
        }
        else if (!app.prefs.getBooleanPref("lib_cat_use_relative_column_size", true)) {
            if (!(layoutManager instanceof GridLayoutManager)) {
                return;
            }
            switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                case 0:
                    gridManager = (GridLayoutManager) layoutManager;
                    spanCount = getColumnCount(this.foldListMode);
                    break;
                case 1:
                    gridManager = (GridLayoutManager) layoutManager;
                    spanCount = getRelativeColumnCount();
                    break;
                default:
                    return;
            }
        }
        else {
            if (n == 1) {
                n = KuroReaderApp.getInstance().prefs.getLibraryCatGridDisplaySize();
            }
            int baseWidth = 0;
            if (this.foldListMode == 1) {
                baseWidth = 290;
            } else if (this.foldListMode == 2) {
                baseWidth = 150;
            }
            // e.g. foldListMode 2 at 120% gives 150 × 120 / 100 = 180 dp tiles.
            final int columnWidth = baseWidth * n / 100;
            float screenWidth;
            if (!Utils.isMidSizeScreen(requireContext())) {
                if (Utils.isTablet(this.activity) && Utils.isLandscape(this.activity)) {
                    screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 300;
                }
                else if (!Utils.isTablet(this.activity)) {
                    screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density;
                }
                else {
                    screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 60;
                }
            } else {
                screenWidth = Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 60;
            }
            int columns = (int) (screenWidth / columnWidth);
            if (!(layoutManager instanceof GridLayoutManager)) {
                return;
            }
            switch (ErrorCodeTables.ordinal(this.foldListMode)) {
                case 0:
                    gridManager = (GridLayoutManager) layoutManager;
                    // Ordinal 0 drops the relative result and takes getColumnCount instead.
                    columns = getColumnCount(this.foldListMode);
                    break;
                case 1:
                    gridManager = (GridLayoutManager) layoutManager;
                    break;
                default:
                    return;
            }
            spanCount = Math.max(1, columns);
        }
        gridManager.setSpanCount(spanCount);
    }

	/**
	 * Reapplies the resume button's visibility and list padding from lastReadBook and the mode's
	 * preference without reloading the cover; setupFilter calls it right after updateResumeButton,
	 * so both reach the same result.
	 */
	public final void updateResumeButtonPadding() {
        final View resumeButton = rootView.findViewById(R.id.resume_read_button);
        final String str = "show_last_read_btn";
        boolean b = app.prefs.getBooleanPref(((libraryMode == 1) ? str : "lib_cat_show_last_read_btn"), true);
        if (lastReadBook == null) {
            b = false;
        }
        if (!b) {
            resumeButton.setVisibility(View.GONE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 0));
        } else {
            resumeButton.setVisibility(View.VISIBLE);
            comicList.setPadding(Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 10), Utils.dpToPixels(activity, 3), Utils.dpToPixels(activity, 92));
        }
    }

    /**
     * Posted, and skipped if comicList is gone by the time it runs, so the folder worker thread
     * doesn't set the layout manager itself.
     */
    public final void setLayoutManagerDeferred(final RecyclerView.LayoutManager layoutManager) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (comicList != null) {
                    comicList.setLayoutManager(layoutManager);
                }
            }
        });
    }
}
