/*
 * Runs a folder-only browser inside a fragment. onViewCreated binds the layout, wires the buttons,
 * fast scroller and breadcrumb, and registers local and SAF drivers on a FileManagerHome that
 * holds the active driver and the folder on screen. showFolder either shows the home driver list
 * (null) or switches to the list layout and starts a LoadFilesThread that lists child folders off
 * the main thread. Results and errors come back through runnables posted to the activity's UI
 * thread. Each load carries the timestamp set by showFolder, so only the latest request updates
 * the views. navigateUp, onRefresh, breadcrumb clicks and folder context clicks all lead to
 * showFolder.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.TipCardView;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import app.ui.list.FileListAdapter;
import app.filesystem.smb.LocalFileSystem;
import app.filesystem.smb.SafFileSystem;
import me.zhanghai.android.fastscroll.FastScrollerBuilder;
import me.zhanghai.android.fastscroll.PopupTextProvider;
import handlers.BrowserActionHandler;
import handlers.BrowserClickHandler;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.DispatchListener;
import app.util.TextViewStyler;
import app.ui.AlertToast;
import app.codes.ErrorCodeLookup;
import app.login.ErrorCodeException;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class AdvancedFilePickerBrowser extends Fragment {

    /**
     * Folders from the most recent successful load; showFolder clears it and UpdateListRunnable
     * replaces it with the thread's list before copying it into the adapter.
     */
    public ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    /**
     * Wall-clock millis stamped by each showFolder call; a load whose own stamp differs has been
     * superseded, and its result or error is dropped.
     */
    public long lastLoadTimestamp = 0;

    public RecyclerView fileList;
    public ConstraintLayout root;
    public NestedScrollView homeScroll;
    public FileListAdapter adapter;
    /**
     * Holds the active driver, currentRoot (the folder on screen, null for home) and the
     * currentFile that navigateUp compares against; it is created in onViewCreated, so every other
     * method needs the view to exist first.
     */
    public FileManagerHome picker;
    public View secondToolbar;
    public View loadingView;
    public View emptyView;
    public SelectionListener selectionListener;
    public SwipeRefreshLayout swipeRefresh;
    public View selectionActionLayout;
    public BreadcrumbLayoutView breadcrumb;
    public IconButton sortButton;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        root = (ConstraintLayout) view;
        // Clipping to the outline keeps children drawn inside the root's outline shape.
        root.setClipToOutline(true);
        fileList = root.findViewById(R.id.recyclerFileList);
        homeScroll = root.findViewById(R.id.home_scroll);
        secondToolbar = root.findViewById(R.id.second_toolbar);
        loadingView = root.findViewById(R.id.loading_files);
        emptyView = root.findViewById(R.id.noFiles);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        selectionActionLayout = root.findViewById(R.id.selection_action_layout);
        MaterialButton materialButton = (MaterialButton) root.findViewById(R.id.add_current_btn);
        materialButton.setOnClickListener(new BrowserActionHandler(this, 0));
        swipeRefresh.setOnRefreshListener(new DispatchListener(this, 6));
        sortButton = root.findViewById(R.id.invert_sort_btn);

        // The refresh button is optional in the layout, so it is wired only when present.
        if (root.findViewById(R.id.refresh_button) != null) {
            root.findViewById(R.id.refresh_button).setOnClickListener(new ButtonActionListener(this, 5));
        }

        sortButton.setOnClickListener(new BrowserClickHandler(this, 1));
        // The icon is rotated 180 degrees when the saved sort is reversed and 0 otherwise, so it
        // matches the preference when the view is created.
        sortButton.getImage().setRotation(KuroReaderApp.getInstance().prefs.isSortingReverse() ? 180.0f : 0.0f);
        updateSortLabel();

        root.findViewById(R.id.close_selector_button)
            .setOnClickListener(new BrowserClickHandler(this, 0));
        adapter = new FileListAdapter(requireActivity());
        adapter.listener = new FileListAdapter.FileActionListener() {
            @Override
            public void onItemClick(FileItem fileItem) {
            }

            @Override
            public void onItemLongPress(View view, FileItem fileItem, int x, int y) {
                if (fileItem.isDirectory) {
                    picker.driver.getCapabilities().contains(FileManagerHome.Capability.FOLDER_OPTIONS);
                }
            }

            @Override
            public void onItemContextClick(View view, FileItem fileItem) {
                // Only folders react: a selectable folder is opened, any other folder shows a
                // toast that it cannot be read, and files are ignored.
                if (fileItem.isDirectory) {
                    if (fileItem.isSelectable) {
                        showFolder(fileItem);
                        return;
                    }
                    AlertToast.showToastText(getActivity(), R.drawable.ic_folder_lock_outline, getActivity().getString(R.string.folder_not_read), null);
                }
            }

            @Override
            public void onPressStart() {
            }
        };
        fileList.setAdapter(adapter);
        // Turning off change animations lets a rebound item update in place instead of
        // cross-fading.
        if (fileList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) fileList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        StateListDrawable stateListDrawable = (StateListDrawable) ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.recycler_thumb_drawable,
                requireActivity().getTheme()
        );
        Drawable drawableB = ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.recycler_line_drawable,
                requireActivity().getTheme()
        );
        getResources();
        // The fast scroller is built only when both the thumb and track drawables resolve;
        // otherwise the list has no fast scroller.
        if (!(stateListDrawable == null || drawableB == null)) {
            FastScrollerBuilder fastScroller = new FastScrollerBuilder(fileList);
            fastScroller.setThumbDrawable(stateListDrawable);
            fastScroller.setTrackDrawable(drawableB);
            fastScroller.setPadding(0, fileList.getPaddingTop(), 0, fileList.getPaddingBottom());
            fastScroller.setPopupTextProvider(new PopupTextProvider() {
                @Override
                public final String getPopupText(int i8) {
                    // Popup label for the item at the adapter position being scrolled to.
                    return adapter.getItemName(i8);
                }
            });
            fastScroller.setPopupStyle(TextViewStyler.LIST_STYLE::accept);
            fastScroller.build();
        }

        root.findViewById(R.id.up_button)
            .setOnClickListener(new ActionClickListener2(this, 8));

        // Drivers are added before showDrivers so both the local and SAF entries appear in the
        // providers view.
        picker = new FileManagerHome(this, getActivity());
        picker.fastAccessEditable  = false;
        picker.addDriver(new LocalFileSystem(picker.context));
        picker.addDriver(new SafFileSystem(picker.context));
        LinearLayoutCompat  linearLayout2 = root.findViewById(R.id.providers_view);
        // Cleared first so the container holds only the driver entries and the tip card added
        // below.
        linearLayout2.removeAllViews();

        picker.showDrivers(linearLayout2);

        // Tip card placed after the driver entries, offering an add action through its action
        // listener.
        TipCardView tipCardView = new TipCardView(root.getContext(), null);
        tipCardView.setIcon(R.drawable.ic_help_outline);
        tipCardView.setTitle(R.string.file_picker_not_find);
        tipCardView.setMessage(R.string.file_picker_not_find_message);
        BrowserActionHandler actionOnClickListener = new BrowserActionHandler(this, 1);
        tipCardView.actionIconResId = R.drawable.ic_add;
        tipCardView.actionResId = R.string.file_picker_title;
        tipCardView.actionListener = actionOnClickListener;
        tipCardView.updateViews();
        linearLayout2.addView(tipCardView);

        breadcrumb = root.findViewById(R.id.fileManagerBreadcrumb);
        // Breadcrumb items carry only a path, so a FileItem is rebuilt from the active driver's
        // provider type and connection; a failure is printed and leaves the current folder on
        // screen.
        breadcrumb.setListener(new BreadcrumbLayoutView.OnItemClickListener() {
            @Override public void onItemClick(Breadcrumb.Item item) {
                try {
                    FileItem fileItem = FileItem.create(picker.driver.getProviderInfo().providerType.id, picker.driver.connection, item.path);
                    showFolder(fileItem);
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns false when currentFile or currentRoot is null; otherwise it always navigates and
     * returns true.
     */
    public final boolean navigateUp() {
        // The permission frame is emptied on every call, even when the method then returns false.
        if (root.findViewById(R.id.permission_frame) != null) {
            ((ViewGroup) root.findViewById(R.id.permission_frame)).removeAllViews();
        }
        if (picker.currentFile == null || picker.currentRoot == null) {
            return false;
        }
        // Go to the parent only while the current folder is still below the root
        if (!Utils.normalizeDirectoryPath(picker.currentFile.path)
            .equals(Utils.normalizeDirectoryPath(picker.currentRoot.path))
            && Utils.normalizeDirectoryPath(picker.currentRoot.path)
            .startsWith(Utils.normalizeDirectoryPath(picker.currentFile.path)))
        {
            showFolder(picker.currentRoot.getParent());
            return true;
        }
        // Reached when the normalized currentRoot path equals currentFile's path or does not start
        // with it, so the top folder leads back to the home driver list.
        showFolder(null);
        return true;
    }

    /**
     * Stops the pull spinner at once and reloads the folder on screen, with progress shown by
     * loadingView instead; if currentRoot is null this shows the home view.
     */
    public final void onRefresh() {
        swipeRefresh.setRefreshing(false);
        showFolder(picker.currentRoot);
    }

    public final void showFolder(final FileItem fileItem) {
        final long loadTimestamp;
        // The stamp is stored on the fragment and passed to the thread; a later call overwrites
        // it, which makes this load's results stale.
        lastLoadTimestamp = loadTimestamp = System.currentTimeMillis();
        // Kept so ErrorRunnable can restore it when listing fails with code 12 or 13.
        final FileItem previousFolder = picker.currentRoot;
        // currentRoot is set before loading starts, so onRefresh already targets the new folder.
        picker.currentRoot = fileItem;
        if (fileItem != null) {
            TextView textView = selectionActionLayout.findViewById(R.id.current_folder_value);
            textView.setText(fileItem.name);
            // The list stays hidden while the loading view shows, until UpdateListRunnable or
            // ErrorRunnable changes them.
            homeScroll.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            secondToolbar.setVisibility(View.VISIBLE);
            root.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(true);
            // The layout animation is set here and started by scheduleLayoutAnimation after the
            // list fills; without the preference it is cleared so no animation plays.
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("files_animate_list", false)) {
                LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.recycler_list_animation);
                fileList.setLayoutAnimation(loadLayoutAnimation);
            } else {
                fileList.setLayoutAnimation(null);
            }
            if (breadcrumb != null) {
                BreadcrumbLayoutView bLayoutView = breadcrumb;
                bLayoutView.setData(picker.driver.getBreadcrumb(fileItem));
            }
            // The adapter is not touched here; its items are replaced only when the load succeeds.
            fileItems.clear();
            new LoadFilesThread(this, loadTimestamp, previousFolder).start();
            return;
        }
        // A null folder returns to the home driver list; pull-to-refresh is disabled and stopped
        // so it cannot fire there.
        homeScroll.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
        secondToolbar.setVisibility(View.GONE);
        root.findViewById(R.id.divider).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        selectionActionLayout.setVisibility(View.GONE);
    }

    /**
     * Callback pair for a cancelled pick or a chosen FileItem, held in selectionListener.
     */
    public interface SelectionListener {
        void onCancelled();

        void onFileSelected(FileItem fileItem);
    }

    /**
     * The view is not attached here (attachToRoot false). Its root must be a ConstraintLayout for
     * the cast in onViewCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_advanced_file_picker_browser, viewGroup, false);
        return inflate;
    }

    /**
     * Maps the saved sorting mode string to the button label; a mode other than size, date or name
     * leaves the current text unchanged.
     */
    public final void updateSortLabel() {
        switch (KuroReaderApp.getInstance().prefs.getSortingMode()) {
        case "size":
            sortButton.setText(R.string.sort_size);
            break;
        case "date":
            sortButton.setText(R.string.sort_date);
            break;
        case "name":
            sortButton.setText(R.string.sort_name);
            break;
        }
    }

    /**
     * Lists one folder off the main thread for a single showFolder call and touches views only
     * through runnables posted to the activity.
     */
    public static final class LoadFilesThread extends Thread {

        public final AdvancedFilePickerBrowser browser;
        /**
         * Copy of lastLoadTimestamp from the call that started this thread, compared later to
         * detect a newer request.
         */
        public final long loadTimestamp;
        /**
         * Folder shown before this load, restored by ErrorRunnable for codes 12 and 13.
         */
        public final FileItem previousFolder;

        @Override
        public final void run() {
            try {
                // refresh runs before listing on this worker thread; only ErrorCodeException is
                // caught, so any other exception propagates out of run.
                browser.picker.refresh();
                FileManagerHome fileManagerHome = browser.picker;
                StorageDriver<?> storageDriver = fileManagerHome.driver;
                // The filter keeps folders only: ebooks, images, PDFs and archives are off, and
                // hidden entries follow the user's preference.
                FilterOptions filterOptions = new FilterOptions();
                filterOptions.showEbooks = false;
                filterOptions.showImages = false;
                filterOptions.showFolders = true;
                filterOptions.showPdf = false;
                filterOptions.showHidden = KuroReaderApp.getInstance().prefs.isHiddenFiles();
                filterOptions.showArchives = false;
                ArrayList<FileItem> files = fileManagerHome.listChildren(filterOptions);
                // A null list or a detached fragment (no activity) posts nothing, which leaves the
                // loading view shown.
                if (files != null) {
                    Activity activity = browser.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new UpdateListRunnable(this, files, activity));
                    }
                }
            } catch (ErrorCodeException e5) {
                // Errors from a superseded load are dropped here, before anything is posted.
                if (this.loadTimestamp != browser.lastLoadTimestamp) {
                    return;
                }
                Activity activity2 = browser.getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new ErrorRunnable(this, e5));
                }
                e5.printStackTrace();
            }
        }

        public LoadFilesThread(AdvancedFilePickerBrowser browser, long loadTimestamp, FileItem previousFolder) {
            this.browser = browser;
            this.loadTimestamp = loadTimestamp;
            this.previousFolder = previousFolder;
        }

        public static final class UpdateListRunnable implements Runnable {
            public final LoadFilesThread loadThread;
            public final ArrayList<FileItem> items;
            public final Activity activity;

            @Override
            public final void run() {
                // A newer showFolder changed the stamp while this was queued, so this result is
                // discarded and the newer load owns the views.
                if (loadThread.loadTimestamp != loadThread.browser.lastLoadTimestamp) {
                    return;
                }
                loadThread.browser.fileItems = items;
                // Ordinals 0 and 2 use a vertical list and 1 a grid; any other ordinal keeps the
                // current layout manager but still sets viewMode below.
                switch (KuroReaderApp.getInstance().prefs.getFileListMode().ordinal()) {
                case 0:
                case 2:
                    loadThread.browser.fileList.setLayoutManager(new LinearLayoutManager(this.activity));
                    loadThread.browser.adapter.isGridMode = false;
                    loadThread.browser.fileList.setItemViewCacheSize(3);
                    break;
                case 1:
                    Activity activity = this.activity;
                    // Columns equal the screen width in dp divided by 130, with at least 3: 1080
                    // px at density 2.75 is about 392 dp, giving 3 columns, while 1600 px at
                    // density 2 is 800 dp, giving 6.
                    loadThread.browser.fileList.setLayoutManager(new GridLayoutManager(activity, Math.max(3, (int) (Utils.getDisplayMetricsSafe(activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density / 130.0f))));
                    loadThread.browser.adapter.isGridMode = true;
                    loadThread.browser.fileList.setItemViewCacheSize(3);
                    break;
                }
                loadThread.browser.adapter.viewMode = KuroReaderApp.getInstance().prefs.getFileListMode();
                AdvancedFilePickerBrowser advancedFilePickerBrowser2 = loadThread.browser;
                FileListAdapter fileListAdapter = advancedFilePickerBrowser2.adapter;
                ArrayList<FileItem> arrayList = advancedFilePickerBrowser2.fileItems;
                // The adapter's own list is cleared and refilled, so the next showFolder clearing
                // fileItems does not empty it; setting the adapter again rebinds every row under
                // the layout manager chosen above.
                fileListAdapter.items.clear();
                fileListAdapter.items.addAll(arrayList);
                AdvancedFilePickerBrowser advancedFilePickerBrowser3 = loadThread.browser;
                advancedFilePickerBrowser3.fileList.setAdapter(advancedFilePickerBrowser3.adapter);
                // An empty folder still shows the list area, with the empty view on top, so
                // pull-to-refresh stays usable.
                if (loadThread.browser.fileItems.isEmpty()) {
                    loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
                    loadThread.browser.emptyView.setVisibility(View.VISIBLE);
                } else {
                    loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
                    loadThread.browser.emptyView.setVisibility(View.GONE);
                }
                loadThread.browser.selectionActionLayout.setVisibility(View.VISIBLE);
                loadThread.browser.loadingView.setVisibility(View.GONE);
                // Plays the layout animation chosen in showFolder, or nothing if it was cleared.
                loadThread.browser.fileList.scheduleLayoutAnimation();
            }

            public UpdateListRunnable(LoadFilesThread loadFilesThread, ArrayList<FileItem> arrayList, Activity activity) {
                this.loadThread = loadFilesThread;
                this.items = arrayList;
                this.activity = activity;
            }
        }

        /**
         * Applies the UI outcome of a failed load on the main thread; the branch depends on the
         * error code, and ErrorCodeLookup supplies the toast text.
         */
        public static final class ErrorRunnable implements Runnable {

            public final LoadFilesThread loadThread;
            public final ErrorCodeException error;

            @Override
            public final void run() {
                int code = error.code;
                // Code 4 matches no branch and leaves the views as they are, loading view
                // included.
                if (code != 4) {
                    // Code 7 keeps the folder layout but hides the list and selection bar and
                    // shows the empty view; currentRoot stays on the failed folder.
                    if (code == 7) {
                        loadThread.browser.swipeRefresh.setVisibility(View.GONE);
                        loadThread.browser.emptyView.setVisibility(View.VISIBLE);
                        int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                        AlertToast.showToastText(loadThread.browser.getContext(), R.drawable.ic_warning, loadThread.browser.getString(streamError), null);
                        loadThread.browser.selectionActionLayout.setVisibility(View.GONE);
                        loadThread.browser.loadingView.setVisibility(View.GONE);
                    } else if (code == 2) {
                        int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                        AlertToast.showToastText(loadThread.browser.getContext(), R.drawable.ic_warning, loadThread.browser.getString(streamError), null);
                        loadThread.browser.homeScroll.setVisibility(View.VISIBLE);
                        loadThread.browser.swipeRefresh.setVisibility(View.GONE);
                        loadThread.browser.secondToolbar.setVisibility(View.GONE);
                        loadThread.browser.root.findViewById(R.id.divider).setVisibility(View.GONE);
                        loadThread.browser.emptyView.setVisibility(View.GONE);
                        loadThread.browser.loadingView.setVisibility(View.GONE);
                        loadThread.browser.swipeRefresh.setEnabled(false);
                        loadThread.browser.swipeRefresh.setRefreshing(false);
                        loadThread.browser.selectionActionLayout.setVisibility(View.GONE);
                        loadThread.browser.picker.currentRoot = null;
                    } else if (code == 12 || code == 13) {
                        int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                        AlertToast.showToastText(loadThread.browser.getContext(), R.drawable.ic_warning, loadThread.browser.getString(streamError), null);
                        loadThread.browser.picker.currentRoot = this.loadThread.previousFolder;
                        loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
                        loadThread.browser.emptyView.setVisibility(View.GONE);
                        loadThread.browser.loadingView.setVisibility(View.GONE);
                        loadThread.browser.swipeRefresh.setEnabled(true);
                        loadThread.browser.swipeRefresh.setRefreshing(false);
                        if (this.loadThread.previousFolder == null) {
                            loadThread.browser.showFolder(null);
                        }
                    } else {
                        int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                        AlertToast.showToastText(loadThread.browser.getContext(), R.drawable.ic_warning, loadThread.browser.getString(streamError), null);
                        loadThread.browser.homeScroll.setVisibility(View.VISIBLE);
                        loadThread.browser.swipeRefresh.setVisibility(View.GONE);
                        loadThread.browser.secondToolbar.setVisibility(View.GONE);
                        loadThread.browser.root.findViewById(R.id.divider).setVisibility(View.GONE);
                        loadThread.browser.emptyView.setVisibility(View.GONE);
                        loadThread.browser.loadingView.setVisibility(View.GONE);
                        loadThread.browser.swipeRefresh.setEnabled(false);
                        loadThread.browser.swipeRefresh.setRefreshing(false);
                        loadThread.browser.selectionActionLayout.setVisibility(View.GONE);
                    }
                }
            }

            public ErrorRunnable(LoadFilesThread loadThread, ErrorCodeException error) {
                super();
                this.loadThread = loadThread;
                this.error = error;
            }
        }
    }
}
