/*
 * Runs the comic reader screen for a library comic, a recently read book, a file from a folder
 * listing, a folder, or a file handed over by an intent. onCreate resolves the book, its starting
 * page and its neighbours from the arguments, the database and the app object, then starts
 * ReaderLoadTask. onViewCreated finds the bars, and onComicReady wires the ViewPager2 or the
 * vertical webtoon list to the inner PageAdapter, the seek bar and the thumbnail strip. Every page
 * change, whether from swipes, scrolling, the seek bar, history buttons or goToPage, goes through
 * updatePage, which refreshes labels and calls saveReadingProgress to write the comic, serie and
 * recents rows. Page images are decoded on the BitmapThread through BitmapRequest messages, and
 * page mapping for double pages runs on the ComicInfoThread; onDestroy cancels pending work,
 * releases the adapters and quits both threads.
 */
package reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;
import app.toolbar.StateNotifier;
import app.ui.list.ComicRollAdapter;
import app.ui.list.ThumbnailAdapter;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import app.archive.ComicReader;
import app.metadata.ComicMetadata;
import pagesource.ImageSource;
import app.database.LibraryDatabase;
import app.dialogs.PagesPreviewSheet;
import app.service.ServiceAction;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import app.adapter.PageViewHolder;
import app.adapter.ReaderPageViewHolder;
import app.comicinfo.BitmapRequest;
import app.comicinfo.BitmapThread;
import app.comicinfo.ComicInfoTask;
import app.comicinfo.ComicInfoThread;
import app.model.ChapterList;
import app.model.ComicBook;
import app.model.FileNameParser;
import app.model.ReadHistory;
import app.library.ui.BatteryReceiver;
import app.library.ui.ClockThread;
import app.library.ui.ImageLoadCallback;
import app.library.ui.ImportProgressCallback;
import app.library.ui.ReadHistoryListener;
import app.library.ui.ReaderLoadTask;
import app.library.ui.ReaderZoneListener;
import app.library.ui.RegionDecoderCallback;
import app.library.ui.SlideOutAnimationRunnable;
import saf.PermissionRequestFragment;
import saf.SafUriUtils;
import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;
import app.tiles.RegionTileLoader;
import app.tiles.TileDrawable;
import app.tiles.TileLoader;
import app.reader.PageTransformType;
import app.service.LibraryAction;
import app.events.ReaderEvent;
import app.reader.ReaderMode;
import app.model.SourceType;
import app.util.ActivityTracker;
import app.util.AppPreferences;
import app.util.DownloadTask;
import app.ui.listeners.MultiActionListener;
import app.ui.listeners.MultiCallbackDispatcher;
import app.ui.listeners.ReaderOverScrollListener;
import app.ui.listeners.ReaderPagerRunnable;
import app.ui.listeners.UiRefreshRunnable;
import app.ui.listeners.ProgressRunnable;
import tables.ErrorCodeTables;
import app.util.ColorUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;

/**
 * Also serves as the click listener for the bar buttons wired in onViewCreated. Its state lives in
 * public fields that the methods below share without locking; only setDoublePage is synchronized.
 */
public class ReaderFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Record for the open book: a library comic, a recents row or, in folder mode, a blank
     * placeholder. It stays null for a file with no saved data until saveReadingProgress creates a
     * recents row and reloads it from the database.
     */
    public ComicBook currentComic;
    public PageAdapter pageAdapter;
    public ViewPager2 pager;
    public RecyclerView webtoonView;
    /**
     * One-based page, or one-based spread in double-page mode, that is shown. Pager and
     * RecyclerView positions are this value minus one, so page 1 is adapter position 0.
     */
    public int currentPage;
    /**
     * Position of this book in the neighbour list: app folderItems for files, pendingItems for
     * library comics. A value of -1 means the book is not in a list, which also suppresses the
     * transition broadcasts sent from onCreate, openFile and openComic.
     */
    public int currentIndex = -1;
    public ViewerActivity activity;
    public FragmentManager fragmentManager;
    /**
     * Multiplier last applied by applyScrollSensibility. Because it starts at 1, a preference of 1
     * leaves the pager untouched.
     */
    public int scrollSensibility = 1;
    /**
     * Value read from the pager's inner RecyclerView before the first scaling, or -1 until then.
     * Later scalings always multiply this stored original, so repeated changes never compound.
     */
    public int originalFlingDistance = -1;
    /**
     * Page decoding worker. It is started in onCreate, receives BitmapRequest messages from
     * PageAdapter, and is quit and interrupted in onDestroy.
     */
    public BitmapThread pageLoader = new BitmapThread();
    /**
     * Worker that receives ComicInfoTask messages with what 3 from startPageMapping; it has the
     * same lifetime as pageLoader.
     */
    public ComicInfoThread cacheWorker = new ComicInfoThread();
    /**
     * Bundle keys written by onSaveInstanceState and read back near the end of onCreate.
     */
    public String fullscreenStateKey = "fullscreen";
    public String readyStateKey = "ready";
    /**
     * Library neighbours, filled in onCreate from pendingItems. openNextComic and openPrevComic
     * try these before the file neighbours.
     */
    public ComicBook nextComicData = null;
    public ComicBook prevComicData = null;
    /**
     * File neighbours taken from app folderItems, set only when this book was found in that list.
     */
    public FileItem prevFileHeader = null;
    public FileItem nextFileHeader = null;
    public boolean fullscreen = false;
    /**
     * True when currentComic came from the library table. saveReadingProgress then also updates
     * the comic and serie rows and links the recents row by the comic id instead of storing full
     * details.
     */
    public boolean hasSavedProgress = false;
    /**
     * Chooses which neighbour pair updateComicButtons checks: file headers when true, comic data
     * when false.
     */
    public boolean useFileList = false;
    /**
     * Set by onComicReady; onConfigurationChanged does nothing until then.
     */
    public boolean ready = false;
    /**
     * True while the seek bar thumb is held. goToPage and the pager callback skip history visits
     * while it is set.
     */
    public boolean seekDragging = false;
    /**
     * Guard in openFile and openComic, so a second request on this fragment does nothing. The code
     * here only ever sets it to true, and each new fragment starts at false.
     */
    public boolean loading = false;
    /**
     * False only in folder mode. saveReadingProgress then changes currentComic.savedPage in memory
     * and writes nothing.
     */
    public boolean saveProgress = true;
    /**
     * When true, the adapter shows spreads from pageModel, so positions, the seek bar range and
     * the saved page are all spread based.
     */
    public boolean doublePage = false;
    public boolean useMetadataTitle = false;
    public ChapterList chapterList = new ChapterList();
    public String title;
    public String subtitle;
    /**
     * Value passed to ViewPager2.setOrientation. onCreate and refreshPages set it from the ordinal
     * of the reader orientation setting.
     */
    public int orientation = 1;
    /**
     * Reader orientation setting: 4 selects the vertical webtoon RecyclerView, and 1 to 3 select
     * the ViewPager2.
     */
    public int viewMode = 1;
    public ReaderMode readerMode;
    public SourceType sourceType = SourceType.LOCAL;
    public FileItem fileHeader;
    /**
     * Set to 0 when a remote file starts importing and when the top bar finishes hiding.
     */
    public int controlsHideDelay = 2000;
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public ImportProgressCallback loadTask;
    /**
     * Set by startPageMapping. Once it is true, setDoublePage returns without changing the layout.
     */
    public boolean pageMapStarted = false;
    /**
     * Keeps setupMiniStatusBar from starting a second ClockThread; cleared in onDestroy.
     */
    public boolean clockRunning = false;
    /**
     * Last cover request (a file or a comic, with the other one null) and its target view,
     * compared when skipIfSame is true.
     */
    public FileItem coverFileHeader = null;
    public ComicBook coverComic = null;
    public ImageView coverView = null;
    public LibraryDatabase database;
    public ReadHistory readingHistory;
    public RequestManager imageRequests;
    public Thread coverThread;
    public File currentFile;
    /**
     * Cache filled by getFileHash.
     */
    public String fileHash;
    public StateNotifier stateNotifier;
    public SlideOutAnimationRunnable hideControlsTask;
    public BatteryReceiver batteryReceiver;
    public ComicReader pageModel;
    /**
     * Static, so a later fragment finds the overlay window added by an earlier one and can restyle
     * or remove it.
     */
    public static LinearLayout screenFilter;
    public ViewGroup topBar;
    public ViewGroup bottomBar;
    public RecyclerView thumbnailList;
    public ComicRollAdapter thumbnailAdapter;
    public CircleButton redoButton;
    public CircleButton undoButton;
    public CircleButton prevComicButton;
    public CircleButton nextComicButton;
    public SeekBar progressSeekBar;
    public TextView progressText;
    public AppPreferences settings;
    public ViewGroup preloadLayout;

    /**
     * Opens the following item, preferring the library neighbour. The next index is left in the
     * app object (pendingPosition for comics, currentPage for files) so the new fragment's
     * onCreate uses it instead of searching: with currentIndex 3 the new reader starts with index
     * 4. Returns false only when neither neighbour exists, in which case nothing opens.
     */
    public final boolean openNextComic() {
        if (nextComicData != null) {
            KuroReaderApp.getInstance().pendingPosition = currentIndex + 1;
            openComic(nextComicData);
        } else {
            if (nextFileHeader == null) {
                return false;
            }
            KuroReaderApp.getInstance().currentPage = currentIndex + 1;
            openFile(nextFileHeader);
        }
        return true;
    }

    /**
     * Mirror of openNextComic: with currentIndex 3, the previous item opens with index 2 left in
     * the app object.
     */
    public final boolean openPrevComic() {
        if (prevComicData != null) {
            KuroReaderApp.getInstance().pendingPosition = currentIndex - 1;
            openComic(prevComicData);
        } else {
            if (prevFileHeader == null) {
                return false;
            }
            KuroReaderApp.getInstance().currentPage = currentIndex - 1;
            openFile(prevFileHeader);
        }
        return true;
    }

    /**
     * Opens a file in a fresh reader fragment, with a splash showing its cover and title. In file
     * mode with a known index, it first sends a transition carrying that index. Only the first
     * call on a fragment acts, because loading stays true afterwards.
     */
    public final void openFile(FileItem entry) {
        ReaderMode mode = this.readerMode;
        ReaderMode fileMode = ReaderMode.MODE_FILE;
        if (mode == fileMode) {
            int index = this.currentIndex;
            if (index != -1) {
                ServiceAction.sendTransition(activity, index);
            }
        }
        // Entries not on SMB open at once, as long as this reader is not on GDRIVE. Otherwise an
        // ImportProgressCallback is built for the tmp_comic cache directory, the same directory
        // onCreate reads SMB and GDRIVE files from, and it drives the splash progress views.
        if (SourceType.fromId(entry.type) != SourceType.SMB && sourceType != SourceType.GDRIVE) {
            if (!loading) {
                loading = true;
                loadFileCover(entry, (ImageView) activity.findViewById(R.id.splash_cover), false);
                // The toolbar registry is reset before the new fragment is shown; the new
                // fragment's onViewCreated initializes and attaches it again.
                KuroReaderApp.getInstance().typeRegistry.reset();
                ReaderFragment fragment = forFile(entry, fileMode);
                activity.showFragment(fragment);
                ((TextView) activity.findViewById(R.id.splash_title)).setText(Utils.formatBookTitle(FileNameParser.parse(entry.name), entry.getFile()));
                activity.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
            }
        } else {
            android.widget.ProgressBar bar = (android.widget.ProgressBar) activity.findViewById(R.id.splash_task_progress);
            TextView taskText = (TextView) activity.findViewById(R.id.splash_task_text);
            TextView taskSubText = (TextView) activity.findViewById(R.id.splash_task_text_sub);
            if (!loading) {
                loading = true;
                controlsHideDelay = 0;
                loadFileCover(entry, (ImageView) activity.findViewById(R.id.splash_cover), false);
                ((TextView) activity.findViewById(R.id.splash_title)).setText(entry.name);
                activity.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
                taskText.setVisibility(View.VISIBLE);
                // The bar is reset to a determinate 0 of 100 before the import reports progress.
                bar.setProgress(0);
                bar.setMax(100);
                bar.setIndeterminate(false);
                loadTask = new ImportProgressCallback(this, activity, entry, Utils.getCacheDirPath() + "/tmp_comic/", taskSubText, taskText, bar, entry);
            }
        }
    }

    /**
     * Library counterpart of openFile. It sends the library transition when in library mode with
     * an index, then shows the splash and a new fragment built by forComic. A null comic, or a
     * load already started on this fragment, does nothing.
     */
    public final void openComic(ComicBook comic) {
        ReaderMode mode = this.readerMode;
        ReaderMode libraryMode = ReaderMode.MODE_LIBRARY;
        if (mode == libraryMode) {
            int index = this.currentIndex;
            if (index != -1) {
                ServiceAction.sendLibraryTransition(activity, index);
            }
        }
        if (!loading && comic != null) {
            loading = true;
            loadComicCover(comic, (ImageView) activity.findViewById(R.id.splash_cover), false);
            ArrayList<ComicBook> list = KuroReaderApp.getInstance().pendingItems;
            ReaderFragment fragment = forComic(comic, libraryMode);
            ComicMetadata info = comic.readState;
            TextView splashTitle;
            String text;
            // The metadata title is shown only when the preference is on and the comic carries a
            // title; otherwise the formatted volume title is shown.
            if (info != null && info.getTitle() != null && useMetadataTitle) {
                splashTitle = (TextView) activity.findViewById(R.id.splash_title);
                text = comic.readState.getTitle();
            } else {
                splashTitle = (TextView) activity.findViewById(R.id.splash_title);
                text = Utils.formatVolumeTitle(comic);
            }
            splashTitle.setText(text);
            KuroReaderApp.getInstance().typeRegistry.reset();
            activity.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
            activity.showFragment(fragment);
        }
    }

    /**
     * Shows a file's cover in the view. With skipIfSame true, a repeat request for the same view
     * and entry does nothing. Otherwise the tracked cover switches to this entry, and the old
     * bitmap is recycled before the view is cleared, so the view never draws a recycled bitmap.
     */
    public final void loadFileCover(FileItem entry, ImageView view, boolean skipIfSame) {
        if (!(skipIfSame && view == coverView && entry.equals(coverFileHeader))) {
            coverComic = null;
            coverFileHeader = entry;
            coverView = view;
            try {
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
                view.setImageBitmap(null);
            } catch (Exception e) {
                view.setImageBitmap(null);
            }
            // With thumbnails enabled, a ThumbnailRequest of 200 by 300 dp fills the view.
            // Otherwise Glide loads the cached cover file if it exists, or else reads through an
            // ImageSource built from the entry path and that cache file.
            if (ThumbnailConfig.enabled) {
                ThumbnailRequest.Builder options = ThumbnailRequest.newBuilder();
                options.comic = entry;
                options.mode = 1;
                int width = Utils.dpToPixels(200);
                int height = Utils.dpToPixels(300);
                options.width = width;
                options.height = height;
                options.callback = new ImageViewThumbnailTarget(view);
                options.build().execute();
            } else {
                File file = Utils.getCoverCacheFile(entry.serialize());
                DrawableTypeRequest<?> request;
                if (file.exists()) {
                    RequestManager requests = imageRequests;
                    request = requests.load(file);
                } else {
                    request = imageRequests.load(new ImageSource(activity, entry.path, file));
                }
                BitmapTypeRequest<?> target = request.asBitmap();
                target.priority(Priority.HIGH);
                target.into(view);
            }
        }
    }

    /**
     * Comic counterpart of loadFileCover, tracking coverComic instead. An exception while
     * recycling skips the clearing step and is otherwise ignored.
     */
    public final void loadComicCover(ComicBook comic, ImageView view, boolean skipIfSame) {
        if (!(skipIfSame && view == coverView && comic.equals(coverComic))) {
            coverFileHeader = null;
            coverComic = comic;
            coverView = view;
            try {
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
                view.setImageBitmap(null);
            } catch (Exception e) {}
            if (ThumbnailConfig.enabled) {
                ThumbnailRequest.Builder options = ThumbnailRequest.newBuilder();
                options.source = comic;
                options.mode = 1;
                int width = Utils.dpToPixels(200);
                int height = Utils.dpToPixels(300);
                options.width = width;
                options.height = height;
                options.callback = new ImageViewThumbnailTarget(view);
                options.build().execute();
            } else {
                // Without thumbnails, the cover is loaded at high priority from the file path
                // stored in comic.cover.
                RequestManager requests = imageRequests;
                File file = new File(comic.cover);
                DrawableTypeRequest<File> request = requests.load(file);
                BitmapTypeRequest<File> target = request.asBitmap();
                target.priority(Priority.HIGH);
                target.into(view);
            }
        }
    }

    /**
     * Jumps to a page and records it in the reading history. The pager animates only when
     * smooth_page_transition is off and page_sliding_transition is not "0": false with "1" gives
     * an animated move, and true gives an instant one. No visit is recorded while the seek bar is
     * held.
     */
    public final void goToPage(int page) {
        boolean smoothTransition = KuroReaderApp.getInstance().prefs.prefs.getBoolean("smooth_page_transition", false);
        boolean slidingTransition = !settings.getStringPref("page_sliding_transition", "1").equals("0");
        updatePage(page, !smoothTransition && slidingTransition, false);
        ReadHistory.Visit visit = new ReadHistory.Visit(page, System.currentTimeMillis());
        if (!seekDragging) {
            readingHistory.addVisit(visit);
        }
    }

    /**
     * Central page update. It stores the page in currentPage and pageModel, refreshes the chapter
     * labels, saves progress, refreshes toolbar buttons, moves the view and rewrites the progress
     * labels. fromScroll is true when the pager or webtoon list already shows the page; the view
     * is then not moved again, so its callback does not fire a second time.
     */
    @SuppressLint("DefaultLocale")
    public final void updatePage(int page, boolean smoothScroll, boolean fromScroll) {
        currentPage = page;
        pageModel.setCurrentPage(page);
        // The marker returned by findClosestBefore names the chapter in both labels. When it
        // returns null, the mini label is blanked and the full label keeps its last text.
        if (chapterList.size() != 0) {
            TextView chapterName = (TextView) activity.findViewById(R.id.chapter_name);
            ChapterList.Marker chapter = chapterList.findClosestBefore(currentPage);
            if (chapter != null) {
                ((TextView) activity.findViewById(R.id.chapter_name_mini)).setText(chapter.name);
                chapterName.setText(chapter.name);
                chapterName.setVisibility(View.VISIBLE);
            } else {
                ((TextView) activity.findViewById(R.id.chapter_name_mini)).setText("");
            }
        } else {
            activity.findViewById(R.id.chapter_name).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.chapter_name_mini)).setText("");
        }
        saveReadingProgress(page);
        StateNotifier notifier = this.stateNotifier;
        if (notifier != null) {
            // In both bars, only items that report needsRefresh are redrawn.
            for (ActionItem item : notifier.manager.topBarButtons) {
                if (item.needsRefresh()) {
                    item.refresh();
                }
            }
            for (ActionItem item : notifier.manager.middleBarButtons) {
                if (item.needsRefresh()) {
                    item.refresh();
                }
            }
        }
        if (!fromScroll) {
            pager.setCurrentItem(page - 1, smoothScroll);
        }
        // Webtoon mode also scrolls the vertical list; the hidden pager is moved as well.
        if (viewMode == 4 && !fromScroll) {
            webtoonView.scrollToPosition(page - 1);
        }
        // Seek bar progress is zero-based: page 8 sets progress 7.
        int index = page - 1;
        progressSeekBar.setProgress(index);
        String pageText = String.valueOf(page);
        ComicReader reader = pageModel;
        // In spread mode, the label shows the one-based pages of the spread at index page minus 1,
        // clamped at 0. Pair (4,5) gives "5-6", and pair (4,4) gives "5".
        if (reader.spreadMode) {
            ArrayList<Pair<Integer, Integer>> pageMap = reader.spreadPairs;
            if (pageMap != null) {
                Pair<Integer, Integer> pair = pageMap.get(Math.max(0, index));
                if (Objects.equals(pair.first, pair.second)) {
                    pageText = String.valueOf(((Integer) pair.first).intValue() + 1);
                } else {
                    pageText = ((Integer) pair.first).intValue() + 1 + "-" + (((Integer) pair.second).intValue() + 1);
                }
            }
        }
        String progress;
        // Left-to-right books show "5-6 / 20", and right-to-left books reverse it to "20 / 5-6",
        // matching the seek bar direction set in refreshPages.
        if (!!settings.isLtrComic()) {
            progress = String.format("%s / %d", pageText, Integer.valueOf(pageModel.getPageCount()));
        } else {
            progress = String.format("%d / %s", Integer.valueOf(pageModel.getPageCount()), pageText);
        }
        progressText.setText(progress);
        // The mini status bar shows the page count even in spread mode, while the percentage below
        // divides by the adapter count, which is then the spread count.
        int pageCount = pageModel.getPageCount();
        try {
            View statusBar = getView().findViewById(R.id.mini_status_bar);
            TextView pagesText = (TextView) statusBar.findViewById(R.id.pages_text);
            TextView pagesPercent = (TextView) statusBar.findViewById(R.id.pages_percent);
            boolean showCurrent = KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_current_page", true);
            boolean showTotal = KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_total_pages", true);
            String status;
            if (showCurrent && showTotal) {
                status = String.format(Locale.getDefault(), "%s/%d", pageText, Integer.valueOf(pageCount));
                pagesText.setText(status);
            } else if (showCurrent) {
                status = String.format(Locale.getDefault(), "%s", pageText);
                pagesText.setText(status);
            } else if (showTotal) {
                status = String.format(Locale.getDefault(), "%d", Integer.valueOf(pageCount));
                pagesText.setText(status);
            }
            // Integer percentage: page 7 of 20 items gives 7 * 100 / 20 = 35%. Page 0 or an empty
            // adapter leaves the previous text.
            if (currentPage != 0 && pageAdapter.getItemCount() != 0) {
                pagesPercent.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(currentPage * 100 / pageAdapter.getItemCount())));
            }
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> updateMiniStatusBar() : " + e.getMessage());
        }
    }

    /**
     * Resolves what to open before any view exists. It starts the worker threads, applies screen
     * settings, then branches on the mode argument to set currentFile and fileHeader or
     * currentComic, the starting page, the neighbours and the titles, and finally starts
     * ReaderLoadTask. Early returns (missing data, missing storage permission) leave the task
     * unstarted.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public final void onCreate(Bundle bundle) {
        SourceType gdrive = SourceType.GDRIVE;
        SourceType smb = SourceType.SMB;
        ReaderMode folderMode = ReaderMode.MODE_FOLDER;
        SourceType local = SourceType.LOCAL;
        super.onCreate(bundle);
        // isAlive guards against starting the same thread twice, which Thread.start rejects with
        // an exception.
        if (!this.pageLoader.isAlive()) {
            this.pageLoader.start();
        }

        if (!this.cacheWorker.isAlive()) {
            this.cacheWorker.start();
        }

        this.activity = (ViewerActivity) this.requireActivity();
        // The saved-data stub starts hidden; showStub reveals it later.
        View stub = this.activity.findViewById(R.id.stub_data);
        LinearLayout stubLayout = (LinearLayout) stub;
        if (stubLayout != null) {
            stubLayout.setVisibility(View.INVISIBLE);
        }

        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.settings = new AppPreferences(this.activity);
        this.database = new LibraryDatabase(this.activity);
        this.useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false);
        this.applyScreenSettings();
        this.viewMode = this.settings.getReaderOrientation();
        // Ordinals 0 and 1 give pager orientation 0, ordinals 2 and 3 give 1, and any other
        // ordinal keeps the default of 1. refreshPages repeats the same mapping.
        int modeOrdinal = ErrorCodeTables.ordinal(this.viewMode);
        if (modeOrdinal != 0 && modeOrdinal != 1) {
            if (modeOrdinal == 2 || modeOrdinal == 3) {
                this.orientation = 1;
            }
        } else {
            this.orientation = 0;
        }

        Bundle arguments = getArguments();
        if (arguments == null) {
            Toast.makeText(this.activity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
            this.activity.onBackPressed();
            return;
        }

        // LIBRARY and RECENT_LIB read comic_data; every other mode reads file_header, or handler
        // for FILE_INTENT.
        ReaderMode mode = (ReaderMode) arguments.getSerializable("mode");
        this.readerMode = mode;
        if (mode != ReaderMode.MODE_LIBRARY && mode != ReaderMode.MODE_RECENT_LIB) {
            String comicId;
            int recentId;
            if (mode == ReaderMode.MODE_RECENT_FILE) {
                FileItem entry = (FileItem) arguments.getParcelable("file_header");
                this.fileHeader = entry;
                this.currentPage = 1;
                if (entry == null) {
                    Toast.makeText(this.activity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
                    this.activity.finish();
                    return;
                }

                SourceType type = SourceType.fromId(entry.type);
                this.sourceType = type;
                if (type == local) {
                    // In minimal mode, a local file outside the app cache is reachable only
                    // through a permitted document tree. Without permission, a
                    // PermissionRequestFragment is added and onCreate stops, so no book loads in
                    // this fragment.
                    if (KuroReaderApp.getInstance().isMinimalMode() && !this.fileHeader.path.startsWith(Utils.getCacheDirPath())) {
                        if (!SafUriUtils.isInPermittedTree(this.fileHeader.path)) {
                            PermissionRequestFragment permissionFragment = PermissionRequestFragment.newInstance(this.fileHeader.path, true);
                            FragmentManager manager = this.activity.getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.add(R.id.permission_frame, permissionFragment, null);
                            transaction.commit();
                            return;
                        }

                        FileItem permittedEntry = this.fileHeader;
                        // A missing uri is derived from the path; an existing one is kept.
                        permittedEntry.uri = permittedEntry.uri == null ? SafUriUtils.toDocumentUri(permittedEntry.path) : permittedEntry.uri;
                    } else {
                        this.currentFile = this.fileHeader.getFile();
                    }
                } else if (type == smb || type == gdrive) {
                    // Remote files are read from their copy under tmp_comic, named after the
                    // entry; onDestroy deletes that copy.
                    this.currentFile = new File(Utils.getCacheDirPath() + "/tmp_comic/" + this.fileHeader.name);
                }

                FileItem header = this.fileHeader;
                if (header != null) {
                    // Library data wins over recents. A comic id found by path loads the library
                    // comic and sets hasSavedProgress; otherwise a recents row keyed by the
                    // serialized entry with lib id 0 supplies the page. Math.max turns a saved
                    // page of 0 into page 1.
                    comicId = this.database.getComicIdByPath(header.path);
                    recentId = this.database.getRecentId(this.fileHeader.serialize(), 0);
                    if (comicId == null) {
                        if (recentId != -1) {
                            this.currentPage = Math.max(1, (this.currentComic = this.database.getRecent(recentId)).savedPage);
                        }
                    } else {
                        this.currentPage = Math.max(1, (this.currentComic = this.database.getComicById(Integer.parseInt(comicId))).savedPage);
                        this.hasSavedProgress = true;
                    }
                }
            } else {
                ReaderMode fileMode = ReaderMode.MODE_FILE;
                if (mode != fileMode) {
                    if (mode == ReaderMode.MODE_FILE_INTENT) {
                        // Opened from an external intent with a File. The title is parsed from the
                        // file name, and the subtitle is the bare name.
                        File handlerFile = (File) arguments.getSerializable("handler");
                        this.currentFile = handlerFile;
                        this.currentPage = 1;
                        if (handlerFile != null) {
                            this.title = Utils.formatBookTitle(FileNameParser.parse(handlerFile.getName()), this.currentFile);
                            this.subtitle = this.currentFile.getName();
                            // The library comic for the absolute path takes precedence; otherwise
                            // a recents row with lib id 0 for that path is used. Either case shows
                            // a toast naming the source.
                            if (this.database.getComicIdByPath(this.currentFile.getAbsolutePath()) != null) {
                                Context context = this.activity;
                                AlertToast.showToastText(context, R.drawable.ic_save_loading,
                                        context.getString(R.string.reader_loading_data_from_library),
                                        this.activity.getString(R.string.reader_loading_saved_data));
                                LibraryDatabase db = this.database;
                                this.currentPage = Math.max(1, (this.currentComic = db.getComicById(Integer.parseInt(db.getComicIdByPath(this.currentFile.getAbsolutePath())))).savedPage);
                                this.hasSavedProgress = true;
                            } else if (this.database.getRecentId(this.currentFile.getAbsolutePath(), 0) != -1) {
                                Context context = this.activity;
                                AlertToast.showToastText(context, R.drawable.ic_save_loading,
                                        context.getString(R.string.reader_loading_data_from_history),
                                        this.activity.getString(R.string.reader_loading_saved_data));
                                LibraryDatabase db = this.database;
                                this.currentPage = Math.max(1, (this.currentComic = db.getRecent(db.getRecentId(this.currentFile.getAbsolutePath(), 0))).savedPage);
                            }
                        }
                        if (this.readerMode == fileMode) {
                            this.useFileList = true;
                        }
                    } else if (mode == folderMode) {
                        this.saveProgress = false;
                        this.fileHeader = (FileItem) arguments.getParcelable("file_header");
                        (this.currentComic = new ComicBook()).savedPage = 1;
                        this.currentPage = 1;
                        this.hasSavedProgress = false;
                    }
                } else {
                    // File mode from a folder listing. It uses the same source handling as recent
                    // files, plus neighbours from the app folder list.
                    FileItem entry = (FileItem) arguments.getParcelable("file_header");
                    this.fileHeader = entry;
                    this.currentPage = 1;
                    if (entry != null) {
                        SourceType type = SourceType.fromId(entry.type);
                        this.sourceType = type;
                        if (type == local) {
                            this.currentFile = this.fileHeader.getFile();
                        } else if (type == smb || type == gdrive) {
                            this.currentFile = new File(Utils.getCacheDirPath() + "/tmp_comic/" + this.fileHeader.name);
                        }
                        if (KuroReaderApp.getInstance().folderItems == null) {
                            // The file list was lost (process killed): rebuild it from the last opened provider path.
                            String lastProviderPath = KuroReaderApp.getInstance().prefs.prefs.getString("last_provider_path", null);
                            if (lastProviderPath != null && lastProviderPath.length() != 0) {
                                try {
                                    // The stored value has the form name(root):folder, so
                                    // "drive(abc):/books" gives provider "drive", root "abc" and
                                    // folder "/books". A missing parenthesis makes substring
                                    // throw, and the catch below only logs it.
                                    String providerName = lastProviderPath.substring(0, lastProviderPath.indexOf("("));
                                    String rootId = lastProviderPath.substring(lastProviderPath.indexOf("(") + 1, lastProviderPath.indexOf(")"));
                                    String folderPath = lastProviderPath.substring(lastProviderPath.indexOf(":") + 1);
                                    FileManagerHome browser = new FileManagerHome(this.activity);
                                    browser.registerDrivers();
                                    StorageDriver<?> provider = browser.findDriverByKey(providerName);
                                    if (provider != null) {
                                        browser.connect(provider.loadConnection(rootId), provider, folderPath, KuroReaderApp.getInstance().prefs.getLastProviderHomePath());
                                        browser.currentRoot = FileItem.fromPath(folderPath);
                                        new FileListRecoveryThread(this, browser).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> recoverFileListFromKill() : " + e.getMessage());
                                }
                            }
                        } else {
                            // An index handed over by openNextComic or openPrevComic wins, and -1
                            // means the list is searched for the entry. The result is written back
                            // so the app holds this fragment's index. Index 0 gets no previous
                            // file, and the last index gets no next file.
                            if ((this.currentIndex = KuroReaderApp.getInstance().currentPage) == -1) {
                                this.currentIndex = KuroReaderApp.getInstance().folderItems.indexOf(this.fileHeader);
                            }
                            KuroReaderApp app = KuroReaderApp.getInstance();
                            int index = this.currentIndex;
                            app.currentPage = index;
                            if (index != -1) {
                                this.useFileList = true;
                                if (index != 0) {
                                    this.prevFileHeader = KuroReaderApp.getInstance().folderItems.get(this.currentIndex - 1);
                                }
                                if (this.currentIndex < KuroReaderApp.getInstance().folderItems.size() - 1) {
                                    this.nextFileHeader = KuroReaderApp.getInstance().folderItems.get(this.currentIndex + 1);
                                }
                            }
                        }
                    }
                    // Tells the file manager side to update its transition state. The current
                    // activity from ActivityTracker is used when this.activity is null.
                    if (this.currentIndex != -1) {
                        Activity target = this.activity;
                        Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER");
                        intent.putExtra("FileManagerService", ServiceAction.UPDATE_TRANSITION);
                        if (target == null) {
                            target = ActivityTracker.getInstance().getCurrentActivity();
                        }
                        if (target != null) {
                            LocalBroadcastManager.getInstance(target).sendBroadcast(intent);
                        }
                    }
                    // Same library-then-recents lookup as for recent files, announced with the
                    // slide-in stub instead of a toast.
                    FileItem header = this.fileHeader;
                    if (header != null) {
                        comicId = this.database.getComicIdByPath(header.path);
                        recentId = this.database.getRecentId(this.fileHeader.serialize(), 0);
                        if (comicId == null) {
                            if (recentId != -1) {
                                showStub(this.activity.getString(R.string.reader_loading_data_from_history),
                                        this.activity.getString(R.string.reader_loading_saved_data));
                                this.currentPage = Math.max(1, (this.currentComic = this.database.getRecent(recentId)).savedPage);
                            }
                        } else {
                            showStub(this.activity.getString(R.string.reader_loading_data_from_library),
                                    this.activity.getString(R.string.reader_loading_saved_data));
                            this.currentPage = Math.max(1, (this.currentComic = this.database.getComicById(Integer.parseInt(comicId))).savedPage);
                            this.hasSavedProgress = true;
                        }
                    }
                }
            }
        } else {
            // Library comic: a missing comic_data argument shows a toast and goes back.
            ComicBook comicData = (ComicBook) arguments.getParcelable("comic_data");
            if (comicData == null) {
                Toast.makeText(this.activity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
                this.activity.onBackPressed();
                return;
            }
            KuroReaderApp app = KuroReaderApp.getInstance();
            app.ensureItemsLoaded();
            ComicBook libraryComic;
            // A comic found in sortedItems is taken from the items copy at the same index, which
            // relies on the copy keeping that order. Otherwise the comic is reloaded from the
            // database by id.
            if (app.sortedItems.indexOf(comicData) == -1) {
                libraryComic = KuroReaderApp.getInstance().database.getComicById(comicData.id);
            } else {
                ArrayList<ComicBook> comics = KuroReaderApp.getInstance().getItemsCopy();
                KuroReaderApp loadedApp = KuroReaderApp.getInstance();
                loadedApp.ensureItemsLoaded();
                libraryComic = comics.get(loadedApp.sortedItems.indexOf(comicData));
            }
            this.currentComic = libraryComic;
            ComicBook comic = this.currentComic;
            int comicSource = comic.fileSource;
            // Builds fileHeader by source. fileSource 0 outside minimal mode wraps the comic's
            // File. fileSource 0 in minimal mode, and fileSource 5, need a permitted document tree
            // and get a FileItem with path filepath/filename, its document uri and the comic type
            // as extension. Any other source leaves fileHeader null.
            resolveEntry: {
                FileItem entry;
                StringBuilder builder;
                if (comicSource == 0) {
                    if (!KuroReaderApp.getInstance().isMinimalMode()) {
                        this.fileHeader = FileItem.fromPath((this.currentFile = this.currentComic.getFile()).getAbsolutePath());
                        // fromPath stands for ReaderUtils.toFileEntry(File), which took the file's own kind.
                        this.fileHeader.isDirectory = this.currentFile.isDirectory();
                        break resolveEntry;
                    }
                    if (!SafUriUtils.isInPermittedTree(this.currentComic.filepath)) {
                        PermissionRequestFragment permissionFragment = PermissionRequestFragment.newInstance(this.currentComic.filepath, true);
                        FragmentManager manager = this.activity.getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(R.id.permission_frame, permissionFragment, null);
                        transaction.commit();
                        return;
                    }
                    entry = new FileItem();
                    this.fileHeader = entry;
                    ComicBook source = this.currentComic;
                    entry.type = source.fileSource;
                    entry.name = source.filename;
                    entry.size = source.fileSize;
                    builder = new StringBuilder();
                } else {
                    if (comicSource != 5) {
                        break resolveEntry;
                    }
                    if (!SafUriUtils.isInPermittedTree(comic.filepath)) {
                        PermissionRequestFragment permissionFragment = PermissionRequestFragment.newInstance(this.currentComic.filepath, true);
                        FragmentManager manager = this.activity.getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(R.id.permission_frame, permissionFragment, null);
                        transaction.commit();
                        return;
                    }
                    entry = new FileItem();
                    this.fileHeader = entry;
                    ComicBook source = this.currentComic;
                    entry.type = source.fileSource;
                    entry.name = source.filename;
                    entry.size = source.fileSize;
                    builder = new StringBuilder();
                }
                // Both branches meet here: filepath "/books" and filename "a.cbz" give path
                // "/books/a.cbz".
                entry.path = builder.append(this.currentComic.filepath).append("/").append(this.currentComic.filename).toString();
                FileItem header = this.fileHeader;
                header.uri = SafUriUtils.toDocumentUri(header.path);
                this.fileHeader.extension = this.currentComic.type;
            }
            // Library comics always count as having saved progress. With reset_reading on, a
            // finished book restarts: savedPage 24 of numPages 24 opens at page 1, while 23 of 24
            // stays at 23.
            this.currentPage = Math.max(1, this.currentComic.savedPage);
            this.hasSavedProgress = true;
            if (this.settings.getBooleanPref("reset_reading", false) && this.currentPage == this.currentComic.numPages) {
                this.currentPage = 1;
            }
            // Neighbours come from pendingItems, with the same index handover as in file mode. A
            // neighbour without a cover is replaced by the full record from the items copy at its
            // sortedItems index.
            if (KuroReaderApp.getInstance().pendingItems != null) {
                if ((this.currentIndex = KuroReaderApp.getInstance().pendingPosition) == -1) {
                    this.currentIndex = KuroReaderApp.getInstance().pendingItems.indexOf(this.currentComic);
                }
                KuroReaderApp indexApp = KuroReaderApp.getInstance();
                int index = this.currentIndex;
                indexApp.pendingPosition = index;
                if (index != -1) {
                    if (index != 0) {
                        ComicBook previous = KuroReaderApp.getInstance().pendingItems.get(this.currentIndex - 1);
                        this.prevComicData = previous;
                        if (previous != null && previous.cover == null) {
                            ArrayList<ComicBook> comics = KuroReaderApp.getInstance().getItemsCopy();
                            KuroReaderApp loadedApp = KuroReaderApp.getInstance();
                            loadedApp.ensureItemsLoaded();
                            this.prevComicData = comics.get(loadedApp.sortedItems.indexOf(this.prevComicData));
                        }
                    }
                    if (this.currentIndex < KuroReaderApp.getInstance().pendingItems.size() - 1) {
                        ComicBook next = KuroReaderApp.getInstance().pendingItems.get(this.currentIndex + 1);
                        this.nextComicData = next;
                        if (next != null && next.cover == null) {
                            ArrayList<ComicBook> comics = KuroReaderApp.getInstance().getItemsCopy();
                            KuroReaderApp loadedApp = KuroReaderApp.getInstance();
                            loadedApp.ensureItemsLoaded();
                            this.nextComicData = comics.get(loadedApp.sortedItems.indexOf(this.nextComicData));
                        }
                    }
                }
            }
            // Library counterpart of the file manager broadcast, sent only when the comic sits in
            // a list.
            if (this.currentIndex != -1) {
                Activity target = this.activity;
                Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                intent.putExtra("LibraryManagerService", LibraryAction.UPDATE_TRANSITION);
                if (target == null) {
                    target = ActivityTracker.getInstance().getCurrentActivity();
                }
                if (target != null) {
                    LocalBroadcastManager.getInstance(target).sendBroadcast(intent);
                }
            }
        }
        // Applied after every branch, so this preference overrides any saved page.
        if (this.settings.getBooleanPref("disable_reading_progress", false)) {
            this.currentPage = 1;
        }
        ComicBook loadedComic = this.currentComic;
        // Title order: the comic's metadata or volume title, else the parsed file name. A
        // fileHeader then overrides both with its own parsed name and sets the subtitle to that
        // name. Folder mode finally shows the folder (the parent when a file was passed) as title
        // and its path as subtitle.
        if (loadedComic != null || this.fileHeader != null) {
            if (loadedComic != null) {
                ComicMetadata info = loadedComic.readState;
                this.title = info != null && info.getTitle() != null && this.useMetadataTitle ? this.currentComic.readState.getTitle() : Utils.formatVolumeTitle(this.currentComic);
                this.subtitle = this.currentComic.filename;
            } else {
                File file = this.currentFile;
                if (file != null) {
                    this.title = Utils.formatBookTitle(FileNameParser.parse(file.getName()), this.currentFile);
                }
            }
            FileItem header = this.fileHeader;
            if (header != null) {
                this.title = Utils.formatBookTitle(FileNameParser.parse(this.subtitle = header.name), new File(this.fileHeader.path));
            }
            if (this.readerMode == folderMode) {
                FileItem folder = this.fileHeader;
                if (!folder.isDirectory) {
                    this.title = folder.getParent().name;
                    folder = this.fileHeader.getParent();
                } else {
                    this.title = folder.name;
                }
                this.subtitle = folder.path;
            }
        }
        // Glide is needed only when thumbnails are off, since only those cover paths use
        // imageRequests.
        if (!ThumbnailConfig.enabled) {
            ViewerActivity viewer = this.activity;
            this.imageRequests = Glide.with(viewer);
        }
        // Restores the two flags written by onSaveInstanceState.
        if (bundle != null) {
            this.fullscreen = bundle.getBoolean(this.fullscreenStateKey);
            this.ready = bundle.getBoolean(this.readyStateKey);
        }
        // Starts loading with the state resolved above; it is reached only when no early return
        // happened.
        new ReaderLoadTask(this).execute(new Boolean[0]);
    }

    /**
     * Scrolls the thumbnail strip to a page and moves the selection highlight. In double-page
     * mode, the page is first turned into a one-based spread index: page 7 becomes
     * findSpreadIndex(6) + 1. Scroll errors are ignored.
     */
    public final void selectThumbnail(int page, boolean smooth) {
        if (doublePage) {
            ComicReader reader = pageModel;
            page--;
            settings.isLtrComic();
            page = reader.findSpreadIndex(page) + 1;
        }
        RecyclerView list = thumbnailList;
        if (list != null) {
            try {
                if (smooth) {
                    list.smoothScrollToPosition(page - 1);
                } else {
                    list.scrollToPosition(page - 1);
                }
            } catch (Exception e) {}
            RecyclerView thumbnails = thumbnailList;
            int position = page - 1;
            // Holders exist only for laid-out rows, so either lookup can return null and is then
            // skipped; selectedIndex is updated regardless.
            PageViewHolder selected = (PageViewHolder) thumbnails.findViewHolderForAdapterPosition(position);
            PageViewHolder previous = (PageViewHolder) thumbnailList.findViewHolderForAdapterPosition(thumbnailAdapter.selectedIndex);
            thumbnailAdapter.selectedIndex = position;
            if (selected != null) {
                selected.root.setSelected(true);
            }
            if (previous != null) {
                previous.root.setSelected(false);
            }
        }
    }

    /**
     * Tears down in this order: the pending import and hide callback, the adapters, the temporary
     * remote copy, the page model, Glide memory and the battery receiver, then both worker
     * threads, and finally fullscreen is left.
     */
    @Override
    public final void onDestroy() {
        DownloadTask task = this.loadTask;
        if (task != null) {
            task.cancelled = true;
        }
        SlideOutAnimationRunnable hideTask = this.hideControlsTask;
        if (hideTask != null) {
            uiHandler.removeCallbacks(hideTask);
        }
        this.hideControlsTask = null;
        clockRunning = false;
        ComicReader reader = pageModel;
        if (reader != null) {
            // The adapter is marked released so getItemCount reports 0, and the full old count is
            // announced as removed so the views drop their items.
            int count = doublePage ? reader.getSpreadCount() : reader.getPageCount();
            PageAdapter adapter = this.pageAdapter;
            if (adapter != null) {
                adapter.released = true;
                adapter.notifyItemRangeRemoved(0, count);
            }
            ComicRollAdapter thumbnails = thumbnailAdapter;
            if (thumbnails != null) {
                thumbnails.hidden = true;
                thumbnails.notifyItemRangeRemoved(0, pageModel.getPageCount());
            }
        }
        try {
            ViewPager2 viewPager = this.pager;
            if (viewPager != null) {
                viewPager.setAdapter(null);
            }
            this.pageAdapter = null;
            RecyclerView webtoon = this.webtoonView;
            if (webtoon != null) {
                webtoon.setAdapter(null);
            }
            RecyclerView thumbnails = thumbnailList;
            if (thumbnails != null) {
                thumbnails.setAdapter(null);
            }
            thumbnailAdapter = null;
        } catch (Exception e) {}
        // Only a remote book's copy inside tmp_comic is deleted; for local sources nothing is
        // deleted.
        try {
            SourceType source = this.sourceType;
            if (source == SourceType.SMB || source == SourceType.GDRIVE) {
                String tempDir = Utils.getCacheDirPath() + "/tmp_comic/";
                if (currentFile.exists() && currentFile.getAbsolutePath().startsWith(tempDir)) {
                    currentFile.delete();
                }
            }
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> onDestroy() : " + e.getMessage());
        }
        try {
            ComicReader model = pageModel;
            if (model != null) {
                model.close();
            }
            Glide.get(activity).clearMemory();
            BroadcastReceiver receiver = batteryReceiver;
            if (receiver != null) {
                activity.unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> onDestroy() : " + e.getMessage());
        }
        pageLoader.quit();
        pageLoader.interrupt();
        ComicInfoThread worker = cacheWorker;
        worker.quit();
        worker.interrupt();
        Thread thread = this.coverThread;
        if (thread != null) {
            thread.interrupt();
        }
        // Leaving fullscreen restores the bars and the system UI flags set by setFullscreen.
        if (fullscreen) {
            setFullscreen(false);
        }
        thumbnailList = null;
        super.onDestroy();
    }

    /**
     * Applies the mini status bar preferences to the fragment's view: visibility, gravity, an
     * optional translucent background, font size, and which items show. The battery receiver and
     * clock thread start at most once per fragment, guarded by batteryReceiver and clockRunning.
     * Returns early when the fragment view does not exist yet.
     */
    public final void setupMiniStatusBar() {
        boolean enabled = KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_enabled", false);
        View root = this.getView();
        if (root == null) {
            return;
        }
        View statusBar = (LinearLayout) root.findViewById(R.id.mini_status_bar);
        if (enabled && statusBar != null) {
            statusBar.setVisibility(View.VISIBLE);
            // Position preference 1 selects gravity 48, and any other value selects 80.
            // Transparency applies the alpha from mini_status_transparency_value to the theme
            // window background. Errors in this block are ignored.
            try {
                ((FrameLayout.LayoutParams) statusBar.getLayoutParams()).gravity = KuroReaderApp.getInstance().prefs
                        .getIntPref("mini_status_position", 2) == 1 ? 48 : 80;
                if (KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_enable_transparency", false)) {
                    float transparency = KuroReaderApp.getInstance().prefs.getIntPref("mini_status_transparency_value", 100);
                    statusBar.setBackgroundColor(Color.parseColor(ColorUtils.withAlpha(Utils.resolveThemeAttr(activity, R.attr.window_background), (int) transparency)));
                }
            } catch (Exception e) {}
            ImageView batteryIcon = (ImageView) statusBar.findViewById(R.id.battery_icon);
            TextView batteryPercent = (TextView) statusBar.findViewById(R.id.battery_percent);
            TextView clockText = (TextView) statusBar.findViewById(R.id.clock_text);
            TextView chapterName = (TextView) statusBar.findViewById(R.id.chapter_name_mini);
            TextView pagesText = (TextView) statusBar.findViewById(R.id.pages_text);
            TextView pagesPercent = (TextView) statusBar.findViewById(R.id.pages_percent);
            float fontSize = KuroReaderApp.getInstance().prefs.getIntPref("mini_status_font_size", 11);
            batteryPercent.setTextSize(fontSize);
            clockText.setTextSize(fontSize);
            chapterName.setTextSize(fontSize);
            pagesText.setTextSize(fontSize);
            pagesPercent.setTextSize(fontSize);
            // The receiver is registered on the activity for battery changes and unregistered in
            // onDestroy.
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_battery", true)) {
                batteryIcon.setVisibility(View.VISIBLE);
                batteryPercent.setVisibility(View.VISIBLE);
                if (batteryReceiver == null) {
                    batteryReceiver = new BatteryReceiver(this);
                    IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                    activity.registerReceiver(batteryReceiver, filter);
                }
            } else {
                batteryIcon.setVisibility(View.GONE);
                batteryPercent.setVisibility(View.GONE);
            }
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_clock", true)) {
                clockText.setVisibility(View.VISIBLE);
                if (!clockRunning) {
                    clockRunning = true;
                    new ClockThread(this).start();
                }
            } else {
                clockText.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the chapter name's space in the bar.
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_chapter_name", true)) {
                chapterName.setVisibility(View.VISIBLE);
            } else {
                chapterName.setVisibility(View.INVISIBLE);
            }
            // The pages text is hidden only when both the current page and the total are switched
            // off.
            if (!KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_current_page", true)
                    && !KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_total_pages", true)) {
                pagesText.setVisibility(View.GONE);
            } else {
                pagesText.setVisibility(View.VISIBLE);
            }
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_show_pages_percent", true)) {
                pagesPercent.setVisibility(View.VISIBLE);
            } else {
                pagesPercent.setVisibility(View.GONE);
            }
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("mini_status_enable_padding_seekbar", false)) {
                int padding = Utils.dpToPixels(getContext(), KuroReaderApp.getInstance().prefs.getIntPref("mini_status_enable_padding_seekbar_spacing", 20));
                statusBar.setPadding(padding, 0, padding, 0);
            } else {
                statusBar.setPadding(0, 0, 0, 0);
            }
        } else {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the reading views once the page model is loaded, and needs the views found in
     * onViewCreated. The old adapter is released first; then the seek bar, a new PageAdapter and
     * the thumbnail strip are set up, the pager or webtoon list is wired, progress is saved, the
     * mini status bar is applied and double-page mode is chosen. ON_READY is dispatched last.
     */
    public final void onComicReady() {
        int count = doublePage ? pageModel.getSpreadCount() : pageModel.getPageCount();
        PageAdapter adapter = this.pageAdapter;
        if (adapter != null) {
            adapter.released = true;
            adapter.notifyItemRangeRemoved(0, count);
        }
        ready = true;
        chapterList = pageModel.getChapterList();
        pageModel.setCurrentPage(currentPage);
        // Seek bar progress is zero-based, so 20 pages give a range of 0 to 19.
        progressSeekBar.setMax(pageModel.getPageCount() - 1);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar bar) {
                // seekDragging is cleared before the check, so releasing the thumb always records
                // its final position as a visit.
                ReaderFragment.this.seekDragging = false;
                ReadHistory.Visit visit = new ReadHistory.Visit(bar.getProgress(), System.currentTimeMillis());
                ReaderFragment fragment = ReaderFragment.this;
                if (!fragment.seekDragging) {
                    fragment.readingHistory.addVisit(visit);
                }
            }

            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags move pages; setProgress calls from updatePage arrive with
                // fromUser false and stop here, which avoids a loop.
                if (fromUser) {
                    ReaderFragment fragment = ReaderFragment.this;
                    int page = progress + 1;
                    fragment.updatePage(page, false, false);
                    ReaderFragment.this.selectThumbnail(page, false);
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {
                ReaderFragment.this.seekDragging = true;
            }
        });
        this.pageAdapter = new PageAdapter();
        thumbnailAdapter = new ComicRollAdapter(pageModel, activity, currentPage);
        thumbnailAdapter.listener = new MultiCallbackDispatcher(this, 12);
        thumbnailList.setAdapter(thumbnailAdapter);
        int mode = viewMode;
        // Modes 1 to 3 use the pager and mode 4 uses the webtoon list; any other value leaves both
        // without an adapter.
        if (mode != 1 && mode != 2 && mode != 3) {
            if (mode == 4) {
                setWebtoonMode(true);
                this.webtoonView.setAdapter(this.pageAdapter);
                this.webtoonView.scrollToPosition(currentPage - 1);
                setupOverScroll();
                this.webtoonView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Last first-visible position reported, -1 before the first scroll, so
                    // onPositionChanged runs once per change of position.
                    public int lastPosition = -1;

                    // Resets zoom on the pager page tagged with the old position, then stores the
                    // new position and updates thumbnails and labels with fromScroll true.
                    public final void onPositionChanged() {
                        int page = lastPosition + 1;
                        ReaderFragment fragment = ReaderFragment.this;
                        if (fragment.pager.findViewWithTag(fragment.pageAdapter.currentPosition) != null) {
                            ReaderFragment current = ReaderFragment.this;
                            ((PinchImageView) current.pager.findViewWithTag(current.pageAdapter.currentPosition).findViewById(R.id.img_layout))
                                    .resetZoom();
                        }
                        ReaderFragment current = ReaderFragment.this;
                        current.pageAdapter.currentPosition = lastPosition;
                        current.selectThumbnail(page, true);
                        ReaderFragment.this.updatePage(page, false, true);
                        ReaderFragment.this.pageModel.setCurrentPage(page);
                    }

                    @Override
                    public final void onScrolled(RecyclerView view, int dx, int dy) {
                        // For a LinearLayoutManager, the first visible item replaces the child
                        // found under (dx, dy); the manager set in onViewCreated is a
                        // LinearLayoutManager.
                        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                        int position = view.getChildAdapterPosition(view.findChildViewUnder(dx, dy));
                        if (layoutManager instanceof LinearLayoutManager) {
                            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        }
                        if (position != -1) {
                            int last = lastPosition;
                            if (last == -1 || last != position) {
                                lastPosition = position;
                                onPositionChanged();
                            }
                        }
                    }
                });
            }
        } else {
            setWebtoonMode(false);
            this.pager.setAdapter(this.pageAdapter);
            // Outside bitmap mode the offscreen limit is -1, ViewPager2's default; otherwise one
            // page on each side is kept.
            if (!settings.useBitmapMode()) {
                this.pager.setOffscreenPageLimit(-1);
            } else {
                this.pager.setOffscreenPageLimit(1);
            }
            // The position is page minus one, set without animation. The transformer is chosen by
            // using the page_sliding_transition value as an index into PageTransformType, so "1"
            // picks its second value.
            this.pager.setCurrentItem(currentPage - 1, false);
            this.pager.setOrientation(orientation);
            this.pager.setPageTransformer(PageTransformType.getTransformer(PageTransformType.values()[Integer.parseInt(settings.getStringPref("page_sliding_transition",
                    "1"))], this.pager));
            applyScrollSensibility();
            setupOverScroll();
            ViewPager2 viewPager = this.pager;
            ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
                // Runs for every selected page, whether from a swipe or setCurrentItem. It resets
                // zoom on the page that is leaving, stores the new position, updates thumbnails
                // and labels with fromScroll true so the pager is not moved again, and records a
                // visit unless the seek bar is held.
                @Override
                public final void onPageSelected(int position) {
                    int page = position + 1;
                    ReaderFragment fragment = ReaderFragment.this;
                    View pagerView = fragment.pager;
                    if (pagerView != null) {
                        PageAdapter pages = fragment.pageAdapter;
                        if (pages != null && pagerView.findViewWithTag(pages.currentPosition) != null) {
                            ReaderFragment current = ReaderFragment.this;
                            ((PinchImageView) current.pager.findViewWithTag(current.pageAdapter.currentPosition).findViewById(R.id.img_layout))
                                    .resetZoom();
                        }
                    }
                    ReaderFragment current = ReaderFragment.this;
                    PageAdapter pages = current.pageAdapter;
                    if (pages != null) {
                        pages.currentPosition = position;
                    }
                    current.selectThumbnail(page, true);
                    ReaderFragment.this.updatePage(page, false, true);
                    ReadHistory.Visit visit = new ReadHistory.Visit(page, System.currentTimeMillis());
                    ReaderFragment.this.pageModel.setCurrentPage(page);
                    ReaderFragment target = ReaderFragment.this;
                    if (!target.seekDragging) {
                        target.readingHistory.addVisit(visit);
                    }
                }

                @Override
                public final void onPageScrollStateChanged(int state) {}

                @Override
                public final void onPageScrolled(int position, float offset, int offsetPixels) {}
            };
            viewPager.registerOnPageChangeCallback(pageCallback);
        }
        saveReadingProgress(currentPage);
        setupMiniStatusBar();
        // Double page is on for display modes 3 and 4. With the landscape-only option it also
        // needs landscape (configuration orientation 2), so mode 3 with that option in portrait
        // gives single pages. Mode 4 also asks setDoublePage for a single first page.
        int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        if (getContext() != null) {
            int doubleMode = pageMode != 4 && pageMode != 3 ? 0 : 1;
            int landscape = getContext().getResources().getConfiguration().orientation == 2 ? 1 : 0;
            boolean landscapeOnly = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
            boolean enableDoublePage;
            if (doubleMode != 0 && (!landscapeOnly || landscape != 0)) {
                enableDoublePage = true;
            } else {
                enableDoublePage = false;
            }
            doublePage = enableDoublePage;
            setDoublePage(enableDoublePage, pageMode == 4);
            // Repeated after setDoublePage, which changes the adapter contents.
            if (!settings.useBitmapMode()) {
                this.pager.setOffscreenPageLimit(-1);
            } else {
                this.pager.setOffscreenPageLimit(1);
            }
        }
        StateNotifier notifier = this.stateNotifier;
        if (notifier != null) {
            notifier.dispatch(ReaderEvent.ON_READY);
        }
    }

    /**
     * Acts only when the preference differs from the last applied value. With an original value of
     * 8000 and sensibility 2, the field becomes 16000; going back to 1 restores 8000. A missing
     * field or denied access leaves the pager unchanged.
     */
    public final void applyScrollSensibility() {
        int sensibility = KuroReaderApp.getInstance().prefs.prefs.getInt("page_scroll_sensibility", 1);
        if (scrollSensibility != sensibility) {
            scrollSensibility = sensibility;
            RecyclerView childAt = (RecyclerView) pager.getChildAt(0);
            // Scales the pager's inner RecyclerView field by the sensibility, keeping its original value.
            try {
                Field declaredField = RecyclerView.class.getDeclaredField("q2");
                declaredField.setAccessible(true);
                int intValue = (Integer) declaredField.get(childAt);
                if (originalFlingDistance == -1) {
                    originalFlingDistance = intValue;
                }
                declaredField.set(childAt, originalFlingDistance * sensibility);
            } catch (NoSuchFieldException | IllegalAccessException e) {}
        }
    }

    /**
     * Writes the page to the library and recents tables and moves the book to the front of the
     * app's cached list. Nothing happens until an adapter with items exists, so calls before
     * onComicReady or after release are ignored. In double-page mode, the page is first mapped to
     * a one-based spread index.
     */
    public final void saveReadingProgress(int page) {
        PageAdapter adapter = this.pageAdapter;
        if (adapter != null && adapter.getItemCount() != 0) {
            if (doublePage) {
                ComicReader reader = pageModel;
                settings.isLtrComic();
                page = reader.findSpreadIndex(page - 1) + 1;
            }
            if (saveProgress) {
                boolean inLibrary = hasSavedProgress;
                String comicInfoXml = null;
                // For a library book, it writes saved_page, the larger of page and maxPage as
                // max_saved_page, and last_read in epoch seconds; page 12 with maxPage 10 stores
                // 12. The serie row's last_read is touched when serieId is not -1, and the
                // in-memory comic and the app's item list get the same values.
                if (inLibrary) {
                    LibraryDatabase db = database;
                    ComicBook comic = currentComic;
                    int comicId = comic.id;
                    int serieId = comic.serieId;
                    int maxPage = Math.max(page, comic.maxPage);
                    ContentValues values = new ContentValues();
                    values.put("saved_page", Integer.valueOf(page));
                    values.put("max_saved_page", Integer.valueOf(maxPage));
                    values.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000L));
                    String comicWhere = "_id=" + comicId;
                    db.comicWriter.update("comic", values, comicWhere, null);
                    if (serieId != -1) {
                        ContentValues serieValues = new ContentValues();
                        serieValues.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000L));
                        String serieWhere = "_id=" + serieId;
                        db.comicWriter.update("serie", serieValues, serieWhere, null);
                    }
                    ComicBook updated = currentComic;
                    updated.maxPage = Math.max(page, updated.maxPage);
                    ComicBook saved = currentComic;
                    saved.savedPage = page;
                    saved.lastRead = System.currentTimeMillis() / 1000L;
                    KuroReaderApp.getInstance().applyItemUpdate(currentComic);
                }
                // A library book links its recents row by comic id; a loose file uses lib id 0 and
                // stores its own details.
                int libraryId;
                if (hasSavedProgress) {
                    libraryId = currentComic.id;
                } else {
                    libraryId = 0;
                }
                // Every read is also recorded in the recents table.
                ComicBook recent = new ComicBook();
                if (hasSavedProgress) {
                    recent.filepath = currentComic.filepath;
                } else {
                    FileItem header = this.fileHeader;
                    // The cover cache key is the serialized entry, or subtitle@0@size when there
                    // is no entry.
                    File cover = Utils.getCoverCacheFile(header != null ? header.serialize() : subtitle + "@0@" + pageModel.fileSize);
                    // An embedded ComicInfo stream, when present, is read once into text and
                    // parsed into readState; the text is stored as comic_info.
                    InputStream stream = pageModel.getComicInfo();
                    if (stream != null) {
                        comicInfoXml = Utils.readStreamToString(stream);
                        recent.readState = new ComicMetadata(comicInfoXml);
                    }
                    FileNameParser parsed = FileNameParser.parse(subtitle);
                    // A name without a parsable title falls back to its parent folder name, taken
                    // from currentFile or else from the entry path; with neither, the title is
                    // empty.
                    if (parsed.title.length() == 0) {
                        File file = currentFile;
                        String name;
                        if (file != null && file.getParentFile() != null) {
                            name = currentFile.getParentFile().getName();
                        } else {
                            FileItem entry = this.fileHeader;
                            if (entry != null) {
                                String path = entry.path;
                                if (path != null) {
                                    name = Utils.getLastPathSegment(Utils.getParentPath(path));
                                } else {
                                    name = "";
                                }
                            } else {
                                name = "";
                            }
                        }
                        parsed.title = name;
                    }
                    recent.compiledName = parsed.title;
                    recent.cover = cover.getAbsolutePath();
                    recent.filename = subtitle;
                    ComicReader reader = pageModel;
                    recent.fileSize = reader.fileSize;
                    recent.numPages = reader.getPageCount();
                    String fileName = subtitle;
                    // The type is the text after the last dot: "v01.cbz" gives "cbz", and a name
                    // without a dot gives the whole name.
                    recent.type = fileName.substring(fileName.lastIndexOf(".") + 1);
                    int year = parsed.year;
                    if (year != -1) {
                        recent.year = year;
                    }
                    recent.chapter = parsed.chapter;
                    String volume = parsed.volume;
                    if (volume != null) {
                        // Single-character volumes are zero-padded, so "3" becomes "03".
                        recent.volume = volume.length() == 1 ? "0" + parsed.volume : parsed.volume;
                    }
                    recent.xml = comicInfoXml;
                    recent.savedPage = page;
                }
                // A reader with no record yet adopts the one just built, so the savedPage write
                // below has a target.
                if (currentComic == null) {
                    currentComic = recent;
                }
                currentComic.savedPage = page;
                LibraryDatabase db = database;
                FileItem header = this.fileHeader;
                String recentPath;
                if (header != null) {
                    recentPath = header.serialize();
                } else {
                    recentPath = pageModel.filePath;
                }
                // Recents rows are keyed by the serialized entry (or the model's file path) plus
                // the lib id. An existing row gets the new page and time; a new row stores full
                // details for lib id 0, or only the lib id for library books.
                int recentId = db.getRecentId(recentPath, libraryId);
                long rowId;
                if (recentId != -1) {
                    ContentValues values = new ContentValues();
                    values.put("saved_page", Integer.valueOf(page));
                    values.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000L));
                    String recentWhere = "_id=" + recentId;
                    db.recentsWriter.update("recents", values, recentWhere, null);
                    rowId = recentId;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000L));
                    values.put("path", recentPath);
                    if (libraryId == 0) {
                        values.put("lib_id", "0");
                        values.put("name", recent.compiledName);
                        values.put("cover", recent.cover);
                        values.put("filename", recent.filename);
                        values.put("filesize", Long.valueOf(recent.fileSize));
                        values.put("num_pages", Integer.valueOf(recent.numPages));
                        values.put("type", recent.type);
                        values.put("year", Integer.valueOf(recent.year));
                        values.put("chapter", recent.chapter);
                        values.put("volume", recent.volume);
                        values.put("comic_info", recent.xml);
                        values.put("saved_page", Integer.valueOf(recent.savedPage));
                    } else {
                        values.put("lib_id", Integer.valueOf(libraryId));
                    }
                    rowId = db.recentsWriter.insert("recents", "null", values);
                }
                int id = (int) rowId;
                // currentComic is replaced by the record read back from the recents row. If that
                // record's id is 0, the lookup is repeated by path with lib id 0.
                if ((currentComic = database.getRecent(id)).id == 0) {
                    LibraryDatabase recentsDb = database;
                    FileItem entry = this.fileHeader;
                    currentComic = recentsDb.getRecent(recentsDb.getRecentId(entry != null ? entry.serialize() : pageModel.filePath, 0));
                }
                KuroReaderApp app = KuroReaderApp.getInstance();
                app.ensureItemsLoaded();
                // The comic is removed and then inserted at index 0, so it moves to the front of
                // the recents without being duplicated (matching relies on ComicBook.equals).
                // equals compares ids only, and a recent of its own (serieId 0) has its row's _id as id.
                app.cachedItems.removeIf(c -> c.equals(currentComic) && (c.serieId == 0) == (currentComic.serieId == 0));
                KuroReaderApp loadedApp = KuroReaderApp.getInstance();
                loadedApp.ensureItemsLoaded();
                loadedApp.cachedItems.add(0, currentComic);
            } else {
                // Folder mode: the page is kept in memory only.
                currentComic.savedPage = page;
            }
        }
    }

    /**
     * Applies the brightness, orientation lock and keep-screen-on preferences to the activity
     * window. The window attributes are edited first and written back with setAttributes after the
     * orientation step.
     */
    public final void applyScreenSettings() {
        WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
        boolean customBrightness = settings.getBooleanPref("custom_brightness", false);
        int requestedOrientation = -1;
        float brightness;
        if (customBrightness) {
            int value = settings.getIntPref("custom_brightness_value", -1);
            // Negative values dim below the system minimum with an overlay window.
            if (value < 0) {
                attributes.screenBrightness = 0.0F;
                // -30 gives level 70, which filterDrawable turns into a black background with
                // alpha 178; -100 gives level 0 and alpha 250.
                int dimming = Math.abs(value);
                try {
                    ViewManager windowManager = this.activity.getWindowManager();
                    int level = 100 - dimming;
                    // The overlay is added only while screenFilter is null; after that, only its
                    // background changes. The view is made non-focusable and non-clickable.
                    if (windowManager != null && screenFilter == null) {
                        (screenFilter = new LinearLayout(this.activity)).setId(R.id.screen_filter);
                        screenFilter.setFocusable(false);
                        screenFilter.setClickable(false);
                        screenFilter.setKeepScreenOn(false);
                        screenFilter.setLongClickable(false);
                        screenFilter.setFocusableInTouchMode(false);
                        screenFilter.setBackground(filterDrawable(level));
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.height = -1;
                        params.width = -1;
                        params.flags = 536;
                        params.format = -3;
                        params.windowAnimations = R.style.Tooltip_Animation;
                        params.type = 1002;
                        params.gravity = 80;
                        params.x = 0;
                        params.y = 0;
                        windowManager.addView(screenFilter, params);
                    } else {
                        View filter = screenFilter;
                        if (filter != null) {
                            filter.setBackground(filterDrawable(level));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewManager windowManager = this.activity.getWindowManager();
                if (windowManager != null) {
                    View filter = screenFilter;
                    if (filter != null && filter.getWindowToken() != null) {
                        windowManager.removeView(screenFilter);
                        screenFilter = null;
                    }
                }
                // 40 gives a brightness of 0.4. Before that, any attached overlay from the
                // negative range is removed.
                brightness = value / 100.0F;
                attributes.screenBrightness = brightness;
            }
        } else {
            ViewManager windowManager = this.activity.getWindowManager();
            if (windowManager != null) {
                View filter = screenFilter;
                if (filter != null && filter.getWindowToken() != null) {
                    windowManager.removeView(screenFilter);
                    screenFilter = null;
                }
            }
            // -1 hands brightness back to the system, as WindowManager.LayoutParams defines for
            // negative values.
            brightness = -1.0F;
            attributes.screenBrightness = brightness;
        }
        // Orientation is locked only outside multi-window mode, and always on API levels below 24.
        // Preference 2 requests 4, 3 requests 1, 4 requests 0, and any other value requests -1.
        if (Build.VERSION.SDK_INT >= 24 ? !this.activity.isInMultiWindowMode() : true) {
            Activity target = this.activity;
            int orientationSetting = Integer.parseInt(settings.prefs.getString("reader_screen_orientation", "1"));
            if (orientationSetting != 2) {
                if (orientationSetting != 3) {
                    if (orientationSetting == 4) {
                        requestedOrientation = 0;
                    }
                } else {
                    requestedOrientation = 1;
                }
            } else {
                requestedOrientation = 4;
            }
            target.setRequestedOrientation(requestedOrientation);
        }
        this.activity.getWindow().setAttributes(attributes);
        if (settings.getBooleanPref("keep_screen_on", false)) {
            this.activity.getWindow().addFlags(128);
        } else {
            this.activity.getWindow().clearFlags(128);
        }
    }

    /**
     * Finds and wires the reading views after inflation. The toolbar registry is initialized and
     * attached to the top and middle bars, a StateNotifier is created over it, the webtoon list
     * gets a vertical fixed-size layout without item animations, and the bottom bar buttons use
     * this fragment as click listener. progressText, progressSeekBar and thumbnailList, found
     * here, are required by onComicReady and updatePage.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        KuroReaderApp.getInstance().typeRegistry.initialize(activity, true);
        KuroReaderApp.getInstance().typeRegistry.attachTopBar((ViewGroup) activity.findViewById(R.id.top_bar_buttons), this);
        KuroReaderApp.getInstance().typeRegistry.attachMiddleBar((ViewGroup) activity.findViewById(R.id.middle_bar), this);
        ActionDefinition manager = KuroReaderApp.getInstance().typeRegistry;
        stateNotifier = new StateNotifier(manager);
        pager = (ViewPager2) view.findViewById(R.id.comicPager);
        (webtoonView = (RecyclerView) view.findViewById(R.id.webtoonView)).setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(1);
        webtoonView.setLayoutManager(layoutManager);
        webtoonView.setHasFixedSize(true);
        topBar = (ViewGroup) activity.findViewById(R.id.top_bar);
        ViewGroup middleBar = (ViewGroup) activity.findViewById(R.id.middle_bar);
        bottomBar = (ViewGroup) activity.findViewById(R.id.bottom_layout);
        preloadLayout = (ViewGroup) activity.findViewById(R.id.preload_comic);
        // The title and subtitle shown here were computed in onCreate.
        topBar.findViewById(R.id.menu_button).setOnClickListener(this);
        ((TextView) topBar.findViewById(R.id.title)).setText(title);
        ((TextView) topBar.findViewById(R.id.subtitle)).setText(subtitle);
        nextComicButton = (CircleButton) bottomBar.findViewById(R.id.btn_next_comic);
        prevComicButton = (CircleButton) bottomBar.findViewById(R.id.btn_prev_comic);
        undoButton = (CircleButton) bottomBar.findViewById(R.id.btn_undo);
        redoButton = (CircleButton) bottomBar.findViewById(R.id.btn_redo);
        bottomBar.findViewById(R.id.content_btn).setOnClickListener(this);
        // Undo and redo stay disabled until the reading history moves; moveInHistory enables them
        // through the history listener.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        nextComicButton.setOnClickListener(this);
        prevComicButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        progressText = (TextView) bottomBar.findViewById(R.id.progress_text);
        progressSeekBar = (SeekBar) bottomBar.findViewById(R.id.seek_progress);
        thumbnailList = (RecyclerView) bottomBar.findViewById(R.id.thumbnail_list);
    }

    /**
     * Routes bar buttons. The neighbour buttons open the next or previous book, redo and undo step
     * the reading history by +1 or -1, the content button opens a page preview sheet, and the menu
     * button acts as back.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public final void onClick(View view) {
        int direction;
        switch (view.getId()) {
            case R.id.btn_next_comic:
                {
                    openNextComic();
                    return;
                }
            case R.id.btn_prev_comic:
                {
                    openPrevComic();
                    return;
                }
            case R.id.btn_redo:
                direction = 1;
                break;
            case R.id.btn_undo:
                direction = -1;
                break;
            case R.id.content_btn:
                {
                    // The sheet starts at the saved page, is mirrored for right-to-left books, and
                    // reports picks through a MultiActionListener bound to this fragment and the
                    // sheet.
                    PagesPreviewSheet sheet = PagesPreviewSheet.newInstance();
                    ComicReader reader = pageModel;
                    AppPreferences preferences = settings;
                    Context context = getContext();
                    int page = sheet.initialPosition = currentComic.savedPage;
                    sheet.adapter = new ThumbnailAdapter(reader, context, page);
                    sheet.rtl = !preferences.isLtrComic();
                    MultiActionListener listener = new MultiActionListener(this, sheet, 5);
                    sheet.adapter.clickListener = listener;
                    sheet.show(fragmentManager, "dialog_cnt");
                    return;
                }
            case R.id.menu_button:
                activity.onBackPressed();
                return;
            default:
                return;
        }
        moveInHistory(direction);
    }

    /**
     * Re-evaluates double-page mode the same way onComicReady does, since the landscape-only
     * option depends on orientation. The pager is moved back one item and returned to the same
     * item without animation, then ReaderPagerRunnable is posted; at item 0, both moves target 0.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (ready) {
            int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
            int doubleMode = pageMode != 4 && pageMode != 3 ? 0 : 1;
            int landscape = getResources().getConfiguration().orientation == 2 ? 1 : 0;
            boolean landscapeOnly = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
            boolean enableDoublePage;
            if (doubleMode != 0 && (!landscapeOnly || landscape != 0)) {
                enableDoublePage = true;
            } else {
                enableDoublePage = false;
            }
            doublePage = enableDoublePage;
            setDoublePage(enableDoublePage, pageMode == 4);
            int currentItem = this.pager.getCurrentItem();
            ViewPager2 viewPager = this.pager;
            viewPager.setCurrentItem(Math.max(viewPager.getCurrentItem() - 1, 0), false);
            this.pager.setCurrentItem(currentItem, false);
            this.pager.post(new ReaderPagerRunnable(this, 0));
            if (!settings.useBitmapMode()) {
                this.pager.setOffscreenPageLimit(-1);
            } else {
                this.pager.setOffscreenPageLimit(1);
            }
        }
    }

    /**
     * Steps the history pointer forward for 1, or back for any other value, and shows that page
     * with animation. With three visits and the pointer at index 1, redo moves to index 2 and
     * disables redo. The page changes only for a visit whose count is 0; otherwise only the
     * pointer moves. updatePage records no visit, so stepping does not grow the history.
     */
    public final void moveInHistory(int direction) {
        ReadHistory.Visit visit = null;
        if (direction == 1) {
            ReadHistory history = this.readingHistory;
            int index = history.history.indexOf(history.current);
            if (index < history.history.size() - 1) {
                ArrayList<ReadHistory.Visit> entries = history.history;
                int next = index + 1;
                history.current = entries.get(next);
                ReadHistory.Listener listener = history.listener;
                if (listener != null) {
                    boolean canRedo = next < history.history.size() - 1;
                    ReadHistoryListener buttons = (ReadHistoryListener) listener;
                    buttons.parent.reader.undoButton.setEnabled(true);
                    buttons.parent.reader.redoButton.setEnabled(canRedo);
                }
                visit = history.history.get(next);
            }
            if (visit == null || visit.count != 0) {
                return;
            }
        } else {
            ReadHistory history = this.readingHistory;
            int index = history.history.indexOf(history.current);
            if (index != 0) {
                ArrayList<ReadHistory.Visit> entries = history.history;
                int previous = index - 1;
                history.current = entries.get(previous);
                ReadHistory.Listener listener = history.listener;
                if (listener != null) {
                    boolean canUndo = previous != 0;
                    ReadHistoryListener buttons = (ReadHistoryListener) listener;
                    buttons.parent.reader.undoButton.setEnabled(canUndo);
                    buttons.parent.reader.redoButton.setEnabled(true);
                }
                visit = history.history.get(previous);
            }
            if (visit == null || visit.count != 0) {
                return;
            }
        }
        updatePage(visit.page, true, false);
    }

    /**
     * Marks mapping as started, which freezes setDoublePage even when no task is queued. It queues
     * a ComicInfoTask on cacheWorker unless a ready marker for this book exists under
     * files/info/ready. The marker name is the MD5 of the fileHeader path, or of currentFile's
     * path when there is no header. Progress and completion are posted to the UI thread only while
     * an activity is attached.
     */
    public final void startPageMapping() {
        pageMapStarted = true;
        File infoDir = new File(activity.getFilesDir().getAbsolutePath(), "info/");
        if (!infoDir.exists()) {
            infoDir.mkdirs();
        }
        File readyDir = new File(infoDir, "ready/");
        if (!readyDir.exists()) {
            readyDir.mkdirs();
        }
        String hash = null;
        File file = currentFile;
        if (file != null) {
            hash = Utils.MD5(file.getAbsolutePath());
        }
        FileItem header = this.fileHeader;
        if (header != null) {
            hash = Utils.MD5(header.path);
        }
        if (!new File(readyDir, hash).exists()) {
            ComicReader reader = pageModel;
            ComicInfoTask task = new ComicInfoTask(reader, readyDir);
            task.hash = hash;
            task.listener = new ComicInfoTask.Listener() {
                public final void onFinished() {
                    if (ReaderFragment.this.getActivity() != null) {
                        ReaderFragment.this.getActivity().runOnUiThread(new UiRefreshRunnable(ReaderFragment.this, 9));
                    }
                }

                public final void onProgress(int progress) {
                    if (ReaderFragment.this.getActivity() != null) {
                        ReaderFragment.this.getActivity().runOnUiThread(new ProgressRunnable(ReaderFragment.this, progress, 2));
                    }
                }
            };
            ComicInfoThread worker = cacheWorker;
            task.state = 1;
            Message message = Message.obtain();
            message.what = 3;
            message.obj = task;
            worker.handler.sendMessage(message);
        }
    }

    /**
     * Switches between single pages and spreads, acting only with a model and an adapter and
     * before page mapping has started. buildSpreads supplies the spread map. A null map while
     * enabling falls back to single pages, deletes the ready marker and starts mapping; otherwise
     * the requested mode is applied and the pages are refreshed.
     */
    public final synchronized void setDoublePage(boolean enable, boolean singleFirstPage) {
        if (pageModel != null && pageAdapter != null && !pageMapStarted) {
            // While the dialog tagged "dialog_licence" is showing (the double-page notice below
            // uses that tag), calls return without changing the layout.
            // The caller's doublePage goes back to the layout shown; the notice's dismissal
            // applies the mode again.
            if (activity.getSupportFragmentManager().findFragmentByTag("dialog_licence") != null) {
                doublePage = pageModel.spreadMode;
                return;
            }
            // The map is built before any branch, and a null result drives both mapping branches
            // below.
            ArrayList<Pair<Integer, Integer>> pageMap = pageModel.buildSpreads(singleFirstPage);
            // The notice shows only while its show-again flag allows it. Pressing OK stores
            // double_page_automap and turns the flag off, so from then on, disabling without a map
            // also starts mapping.
            if (enable && AlertDialogFragment.isShowAgain(activity, "double_page")) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.setShowAgainKey("double_page");
                dialog.customLayoutRes = R.layout.alert_dialog_double_page;
                dialog.configure(0, 0, true, true, new AlertDialogFragment.DialogCallback() {
                    @Override
                    public final void onConfirm() {
                        AppPreferences preferences = ReaderFragment.this.settings;
                        preferences.editor.putBoolean("double_page_automap", true);
                        preferences.editor.apply();
                        ViewerActivity viewer = ReaderFragment.this.activity;
                        int state = AlertDialogFragment.DEFAULT_VALUE;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(viewer).edit();
                        editor.putBoolean("DialogShow_double_page", false);
                        editor.apply();
                    }

                    @Override
                    public final void onCancel() {}

                    @Override
                    public final void onDismiss() {
                        // After OK (the notice then stays away; onConfirm runs after this call,
                        // so it is read in the post), once the notice is removed, unless the page
                        // map is still being built: its end applies the mode (UiRefreshRunnable 9).
                        // Cancel leaves the pages.
                        if (!pageMapStarted) pager.post(() -> { if (AlertDialogFragment.isShowAgain(activity, "double_page")) return; activity.getSupportFragmentManager().executePendingTransactions(); new UiRefreshRunnable(ReaderFragment.this, 9).run(); });
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "dialog_licence");
            }
            // With a null map while enabling, the layout stays single and the stale marker is
            // removed so startPageMapping does not skip the book. The toast shows only once the
            // notice is no longer shown.
            if (pageMap == null && enable) {
                pageModel.updateSpreads(false, false);
                doublePage = false;
                pageAdapter.notifyDataSetChanged();
                refreshPages();
                File infoDir = new File(activity.getFilesDir().getAbsolutePath(), "info/");
                if (!infoDir.exists()) {
                    infoDir.mkdirs();
                }
                File readyDir = new File(infoDir, "ready/");
                if (!readyDir.exists()) {
                    readyDir.mkdirs();
                }
                File file = currentFile;
                String hash;
                if (file != null) {
                    hash = Utils.MD5(file.getAbsolutePath());
                } else {
                    hash = null;
                }
                FileItem header = this.fileHeader;
                if (header != null) {
                    hash = Utils.MD5(header.path);
                }
                if (new File(readyDir, hash).exists()) {
                    new File(readyDir, hash).delete();
                }
                if (!AlertDialogFragment.isShowAgain(activity, "double_page")) {
                    AlertToast.showToastText(activity, R.drawable.ic_book, getString(R.string.viewer_page_mode_mapping), null);
                }
                startPageMapping();
            } else {
                pageModel.updateSpreads(enable, singleFirstPage);
                doublePage = enable;
                pageAdapter.notifyDataSetChanged();
                refreshPages();
            }
            // Disabling with double_page_automap on and no map starts mapping too. An enabling
            // call never reaches this, so each call starts mapping at most once.
            if (!enable && settings.prefs.getBoolean("double_page_automap", false) && pageMap == null) {
                if (!AlertDialogFragment.isShowAgain(activity, "double_page")) {
                    AlertToast.showToastText(activity, R.drawable.ic_book, getString(R.string.viewer_page_mode_mapping), null);
                }
                startPageMapping();
            }
            return;
        }
    }

    /**
     * Builds the argument bundle that onCreate reads back under mode and file_header.
     */
    public static ReaderFragment forFile(FileItem entry, ReaderMode mode) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", mode);
        bundle.putParcelable("file_header", entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same for library comics, under mode and comic_data.
     */
    public static ReaderFragment forComic(ComicBook comic, ReaderMode mode) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", mode);
        bundle.putParcelable("comic_data", comic);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides or shows the top and bottom bars with 200 ms slides sized by each bar's height, and
     * sets system UI visibility flags on the pager and the webtoon list. Hiding turns the bars
     * GONE when their slide ends; showing makes them VISIBLE when it starts, so they are drawn
     * while sliding in.
     */
    public final void setFullscreen(boolean enable) {
        fullscreen = enable;
        AnimationSet topSet = new AnimationSet(true);
        AnimationSet bottomSet = new AnimationSet(true);
        Animation topAnimation;
        Animation bottomAnimation;
        Animation.AnimationListener bottomListener;
        if (enable) {
            pager.setSystemUiVisibility(5894);
            webtoonView.setSystemUiVisibility(5894);
            topAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -topBar.getHeight());
            topAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    ReaderFragment.this.topBar.setVisibility(View.GONE);
                    ReaderFragment.this.controlsHideDelay = 0;
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {}

                @Override
                public final void onAnimationStart(Animation animation) {}
            });
            bottomAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, bottomBar.getHeight());
            bottomListener = new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    ReaderFragment.this.bottomBar.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {}

                @Override
                public final void onAnimationStart(Animation animation) {}
            };
        } else {
            pager.setSystemUiVisibility(1792);
            webtoonView.setSystemUiVisibility(1792);
            topAnimation = new TranslateAnimation(0.0F, 0.0F, -topBar.getHeight(), 0.0F);
            topAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    ReaderFragment.this.topBar.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {}

                @Override
                public final void onAnimationRepeat(Animation animation) {}
            });
            bottomAnimation = new TranslateAnimation(0.0F, 0.0F, bottomBar.getHeight(), 0.0F);
            bottomListener = new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    ReaderFragment.this.bottomBar.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {}

                @Override
                public final void onAnimationRepeat(Animation animation) {}
            };
        }
        bottomAnimation.setAnimationListener(bottomListener);
        bottomSet.addAnimation(bottomAnimation);
        bottomSet.setDuration(200L);
        bottomSet.setInterpolator(new AccelerateInterpolator(1.0F));
        bottomBar.startAnimation(bottomSet);
        topSet.addAnimation(topAnimation);
        topSet.setDuration(200L);
        topSet.setInterpolator(new AccelerateInterpolator(1.0F));
        topBar.startAnimation(topSet);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.new_reader_fragment_frame, group, false);
    }

    /**
     * Enables each neighbour button only when that neighbour exists in the list chosen by
     * useFileList.
     */
    public final void updateComicButtons() {
        boolean fromFileList = useFileList;
        boolean hasNext = true;
        CircleButton button;
        if (fromFileList) {
            prevComicButton.setEnabled(prevFileHeader != null);
            button = nextComicButton;
            if (nextFileHeader == null) {
                hasNext = false;
            }
        } else {
            prevComicButton.setEnabled(prevComicData != null);
            button = nextComicButton;
            if (nextComicData == null) {
                hasNext = false;
            }
        }
        button.setEnabled(hasNext);
    }

    /**
     * Slides the saved-data stub in over 300 ms with an icon, a title and a subtitle, and
     * schedules SlideOutAnimationRunnable 2 seconds later. The runnable is kept in
     * hideControlsTask so onDestroy can remove it; a second call replaces that reference.
     */
    public final void showStub(String stubTitle, String stubSubtitle) {
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.stub_data);
        if (layout != null) {
            ((ImageView) layout.findViewById(R.id.stub_icon)).setImageResource(R.drawable.ic_save_loading);
            ((TextView) layout.findViewById(R.id.stub_title)).setText(stubTitle);
            ((TextView) layout.findViewById(R.id.stub_subtitle)).setText(stubSubtitle);
            layout.setVisibility(View.VISIBLE);
            layout.animate().setDuration(300L).translationX(0.0F).start();
            SlideOutAnimationRunnable hideTask = hideControlsTask = new SlideOutAnimationRunnable(layout);
            uiHandler.postDelayed(hideTask, 2000L);
        }
    }

    /**
     * Shows either the vertical list or the pager. Webtoon mode turns double pages off and stores
     * reader orientation 1 in settings. READING_MODE is dispatched in both cases.
     */
    public final void setWebtoonMode(boolean webtoon) {
        if (webtoon) {
            webtoonView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            doublePage = false;
            settings.setReaderOrientation(1);
        } else {
            webtoonView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
        StateNotifier notifier = this.stateNotifier;
        if (notifier != null) {
            notifier.dispatch(ReaderEvent.READING_MODE);
        }
    }

    /**
     * Adds the overscroll decoration. The webtoon list gets orientation 0; the pager's inner
     * RecyclerView (its first child) gets 1 when the pager orientation is 0, and 0 otherwise. Each
     * call attaches a new ReaderOverScrollListener.
     */
    public final void setupOverScroll() {
        int mode = viewMode;
        int overScrollOrientation = 0;
        RecyclerView list;
        if (mode == 4) {
            list = this.webtoonView;
        } else {
            list = (RecyclerView) pager.getChildAt(0);
            if (orientation == 0) {
                overScrollOrientation = 1;
            }
        }
        IOverScrollDecor decor = OverScrollDecoratorHelper.setUpOverScroll(list, overScrollOrientation);
        ReaderOverScrollListener listener = new ReaderOverScrollListener(this, 6);
        decor.setOverScrollUpdateListener(listener);
    }

    /**
     * Only the fullscreen and ready flags survive recreation; the book and page come back from the
     * arguments and saved data in onCreate.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean(fullscreenStateKey, fullscreen);
        bundle.putBoolean(readyStateKey, ready);
    }

    /**
     * Re-syncs the views with pageModel after a layout change. It starts from
     * currentComic.savedPage (mapped to a spread when doublePage is on), sets the seek range,
     * applies the reading direction and pager orientation, rebinds the pages, moves to the page
     * and updates the neighbour buttons. It needs currentComic, pageAdapter and the bar views.
     */
    public final void refreshPages() {
        int page = currentComic.savedPage;
        if (doublePage) {
            ComicReader reader = pageModel;
            page--;
            page = reader.findSpreadIndex(page) + 1;
        }
        selectThumbnail(page, false);
        // The range is the count minus one: 30 spreads give 0 to 29.
        progressSeekBar.setMax((doublePage ? pageModel.getSpreadCount() : pageModel.getPageCount()) - 1);
        // Layout direction is 0 for left-to-right books and 1 for right-to-left books, on both the
        // seek bar and the pager.
        if (!!settings.isLtrComic()) {
            progressSeekBar.setLayoutDirection(0);
            pager.setLayoutDirection(0);
        } else {
            progressSeekBar.setLayoutDirection(1);
            pager.setLayoutDirection(1);
        }
        int modeOrdinal = ErrorCodeTables.ordinal(settings.getReaderOrientation());
        if (modeOrdinal != 0 && modeOrdinal != 1) {
            if (modeOrdinal == 2 || modeOrdinal == 3) {
                orientation = 1;
            }
        } else {
            orientation = 0;
        }
        pager.setOrientation(orientation);
        setupOverScroll();
        pageAdapter.notifyDataSetChanged();
        updatePage(page, false, false);
        updateComicButtons();
        if (thumbnailList != null) {
            // Side padding is half the window width minus 50 dp: a 1080 px window at density 3
            // gives 540 - 150 = 390 px on each side.
            int padding = activity.getWindow().getDecorView().getWidth() / 2 - Utils.dpToPixels(getContext(), 50);
            thumbnailList.setPadding(padding, 0, padding, 0);
            thumbnailList.setLayoutDirection(!settings.isLtrComic() ? 1 : 0);
        }
    }

    /**
     * Long clicks are not consumed, so default handling continues.
     */
    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    /**
     * Keyboard zoom (ViewerActivity, Shift+R / Shift+Z): steps the zoom of the shown page in (1)
     * or out (-1) around its centre.
     */
    public final void changeZoom(int direction) {
        // A factor of 1.5 zooms in and 1/1.5 (about 0.67) zooms out, centred on the view. Nothing
        // happens before the pager, the adapter and the tagged page exist.
        if (pager == null || pageAdapter == null) {
            return;
        }
        View page = pager.findViewWithTag(pageAdapter.currentPosition);
        PinchImageView image = page != null ? (PinchImageView) page.findViewById(R.id.img_layout) : null;
        if (image != null) {
            image.zoomBy(direction > 0 ? 1.5f : 1 / 1.5f, image.getWidth() / 2f, image.getHeight() / 2f);
        }
    }

    /**
     * Turns a level from 0 to 100 into a black overlay alpha on an exponential curve: alpha = 255
     * - round(e^(4 * level / 100 - 4) * 255). Level 100 gives alpha 0; level 70 gives 178, since
     * e^-1.2 is about 0.301 and times 255 rounds to 77; level 0 gives 250.
     */
    public final Drawable filterDrawable(int level) {
        int alpha = 255 - (int) Math.round(Math.exp(level / 100.0 * 4.0 - 4.0) * 255.0);
        return new ColorDrawable(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * When the pager is not VISIBLE (webtoon mode), it takes the adapter position of the child at
     * the list's scroll offsets. It returns that position plus one when a child is found and the
     * position differs from currentPage, or when currentPage is -1. In every other case, including
     * a match with currentPage, the pager's item plus one is returned.
     */
    public final int getCurrentPage() {
        if (pager.getVisibility() != 0) {
            RecyclerView list = this.webtoonView;
            int position = list.getChildAdapterPosition(list.findChildViewUnder(list.getScrollX(), this.webtoonView.getScrollY()));
            if (position != -1) {
                int page = currentPage;
                if (page == -1) {
                    position++;
                    return position;
                }
                if (page != position) {
                    position++;
                    return position;
                }
            }
        }
        return pager.getCurrentItem() + 1;
    }

    /**
     * MD5 of the fileHeader path, or else of currentFile's absolute path, cached in fileHash. A
     * null result is not cached, so it is computed again on each call.
     */
    public final String getFileHash() {
        String hash = this.fileHash;
        if (hash != null) {
            return hash;
        }
        String computed = null;
        File file = currentFile;
        if (file != null) {
            computed = Utils.MD5(file.getAbsolutePath());
        }
        FileItem header = this.fileHeader;
        if (header != null) {
            computed = Utils.MD5(header.path);
        }
        this.fileHash = computed;
        return computed;
    }

    /**
     * Adapter for both the pager and the webtoon list. Items are pages, or spreads in double-page
     * mode, and each bound holder gets a BitmapRequest for the pageLoader thread. Outside bitmap
     * mode without pre-render, decoding follows attach and detach; recycling always cancels the
     * request and frees bitmaps and tile decoders.
     */
    public final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ReaderFragment fragment = ReaderFragment.this;
        /**
         * Position last selected. Root views are tagged with their position, so
         * findViewWithTag(currentPosition) finds the shown page for zoom resets and changeZoom.
         */
        public int currentPosition;
        /**
         * Set by onDestroy and onComicReady before they announce removal; getItemCount then
         * reports 0.
         */
        public boolean released = false;

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReaderPageViewHolder pageHolder = (ReaderPageViewHolder) holder;
            pageHolder.root.setTag(Integer.valueOf(position));
            BitmapRequest request;
            // The request reverses for right-to-left books and uses 32-bit pixels per the
            // preference. Outside bitmap mode it reports to a RegionDecoderCallback and is queued
            // here only with pre-render on, otherwise on attach. In bitmap mode it is always
            // queued at once, with an ImageLoadCallback.
            if (!ReaderFragment.this.settings.useBitmapMode()) {
                ReaderFragment fragment = ReaderFragment.this;
                ComicReader reader = fragment.pageModel;
                request = new BitmapRequest(reader, position);
                request.reversed = !fragment.settings.isLtrComic();
                request.useArgb = ReaderFragment.this.settings.is32Bits();
                request.decoderListener = new RegionDecoderCallback(this, pageHolder);
                if (ReaderFragment.this.settings.isPagePreRender()) {
                    request.enqueue(ReaderFragment.this.pageLoader);
                }
            } else {
                ReaderFragment fragment = ReaderFragment.this;
                ComicReader reader = fragment.pageModel;
                request = new BitmapRequest(reader, position);
                request.reversed = !fragment.settings.isLtrComic();
                request.useArgb = ReaderFragment.this.settings.is32Bits();
                request.resultListener = new ImageLoadCallback(this, pageHolder);
                request.enqueue(ReaderFragment.this.pageLoader);
            }
            // The holder keeps the request so that attach, detach and recycle can requeue or
            // cancel it.
            pageHolder.pageLoader = request;
            pageHolder.progressBar.setVisibility(View.VISIBLE);
            pageHolder.loading = false;
            pageHolder.pageImage.setZoneListener(new ReaderZoneListener(this, pageHolder));
            pageHolder.reloadButton.setOnClickListener(new app.ui.listeners2.DispatchingClickListener(this, pageHolder, 6));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return new ReaderPageViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.viewer_image, group, false));
        }

        /**
         * Outside bitmap mode, an attached page moves to the front of the decode queue as message
         * what 2, with state 1. Without pre-render this happens on every attach; with pre-render
         * it happens only while the spinner still shows and the request is in state 1.
         */
        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            ReaderPageViewHolder pageHolder = (ReaderPageViewHolder) holder;
            if (!ReaderFragment.this.settings.useBitmapMode()) {
                if (!ReaderFragment.this.settings.isPagePreRender()) {
                    pageHolder.progressBar.setVisibility(View.VISIBLE);
                    pageHolder.loading = false;
                    BitmapRequest request = pageHolder.pageLoader;
                    BitmapThread loader = ReaderFragment.this.pageLoader;
                    request.state = 1;
                    Handler handler = loader.handler;
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = request;
                    handler.sendMessageAtFrontOfQueue(message);
                } else if (pageHolder.progressBar.getVisibility() == 0) {
                    BitmapRequest request = pageHolder.pageLoader;
                    if (request.state == 1) {
                        pageHolder.loading = false;
                        BitmapThread loader = ReaderFragment.this.pageLoader;
                        request.state = 1;
                        Handler handler = loader.handler;
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = request;
                        handler.sendMessageAtFrontOfQueue(message);
                    }
                }
            }
        }

        /**
         * Outside bitmap mode without pre-render, a page leaving the window gives up its work. It
         * is set to state 6, its queued messages are removed, its bitmap is recycled and the view
         * is cleared; reattaching queues it again.
         */
        @Override
        public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            ReaderPageViewHolder pageHolder = (ReaderPageViewHolder) holder;
            if (!ReaderFragment.this.settings.useBitmapMode() && !ReaderFragment.this.settings.isPagePreRender()) {
                pageHolder.loading = true;
                BitmapRequest request = pageHolder.pageLoader;
                BitmapThread loader = ReaderFragment.this.pageLoader;
                request.state = 6;
                loader.handler.removeMessages(2, request);
                Drawable drawable = pageHolder.pageImage.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                pageHolder.pageImage.setImageBitmap(null);
            }
        }

        /**
         * Always cancels the holder's request as detach does, then frees resources. A bitmap
         * drawable is recycled. A TileDrawable has its region decoder recycled, its cached tiles
         * recycled and cleared, and its loader and ready listener dropped. In pager modes, the
         * pager's recycled view pool is cleared as well.
         */
        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            ReaderPageViewHolder pageHolder = (ReaderPageViewHolder) holder;
            pageHolder.loading = true;
            BitmapRequest request = pageHolder.pageLoader;
            BitmapThread loader = ReaderFragment.this.pageLoader;
            request.state = 6;
            loader.handler.removeMessages(2, request);
            Drawable drawable = pageHolder.pageImage.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            if (drawable instanceof TileDrawable) {
                TileDrawable tileDrawable = (TileDrawable) drawable;
                tileDrawable.laidOut = true;
                TileLoader tileLoader = tileDrawable.loader;
                if (tileLoader != null) {
                    RegionTileLoader regionLoader = (RegionTileLoader) tileLoader;
                    regionLoader.failed = true;
                    BitmapRegionDecoder decoder = regionLoader.decoder;
                    if (decoder != null) {
                        decoder.recycle();
                        regionLoader.decoder = null;
                    }
                    for (Bitmap bitmap : (Collection<Bitmap>) regionLoader.bitmapCache.values()) {
                        bitmap.recycle();
                    }
                    regionLoader.bitmapCache.clear();
                    tileDrawable.loader = null;
                }
                tileDrawable.readyListener = null;
            }
            pageHolder.pageImage.setImageBitmap(null);
            ReaderFragment fragment = ReaderFragment.this;
            if (fragment.viewMode != 4) {
                try {
                    ((RecyclerView) fragment.pager.getChildAt(0)).getRecycledViewPool().clear();
                } catch (Exception e) {}
            }
        }

        /**
         * Returns 0 after release; otherwise it returns spreads or pages depending on doublePage,
         * so the count changes with setDoublePage.
         */
        @Override
        public final int getItemCount() {
            if (released) {
                return 0;
            }
            ReaderFragment fragment = ReaderFragment.this;
            boolean spreads = fragment.doublePage;
            ComicReader reader = fragment.pageModel;
            if (spreads) {
                return reader.getSpreadCount();
            }
            return reader.getPageCount();
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Each attach gives the view a fresh pool, so holders left over from a previous adapter
         * are not reused.
         */
        @Override
        public final void onAttachedToRecyclerView(RecyclerView view) {
            view.getRecycledViewPool().clear();
            view.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        }
    }
}
