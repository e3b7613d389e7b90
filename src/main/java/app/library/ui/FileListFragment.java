/*
 * Drives a file browser that switches between a home view listing storage drivers and a folder
 * view backed by a RecyclerView. openFolder is the hub: it stamps lastRequestTime, sets
 * fileManager.currentRoot and starts a FileLoadThread. That thread's result comes back on the UI
 * thread through LoadedFilesRunnable or LoadErrorRunnable, and a load is dropped when its copy of
 * the stamp no longer matches. The full listing lives in entries while the adapter holds the rows
 * shown, and before a reader opens the code publishes plain files and page indexes on the app
 * object, which ServiceReceiver later reads to scroll back and refresh thumbnails. onCreate must
 * build fileManager and register the receiver before onViewCreated wires the views; onDestroy
 * unregisters it.
 */
package app.library.ui;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FileViewHolder;
import app.dialogs.FileActionDialog;
import app.base.AnimatedPopup;
import app.base.BaseDialogFragment;
import app.filesystem.smb.GoogleDriveFileSystem;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.display.FileListMode;
import app.reader.ReaderMode;
import app.service.ServiceAction;
import app.tasks.ThumbnailLoadTask;
import app.ui.AlertToast;
import app.ui.list.FileListAdapter;
import app.ui.listeners.DispatchListener;
import app.ui.listeners.PrefCheckListener;
import app.util.AppPreferences;
import app.util.TextViewStyler;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.epub.EpubReaderActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CheckableFrameLayout;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class FileListFragment extends BaseMenuFragment {
    public static final int START_INDEX = 0;

    public BreadcrumbLayoutView breadcrumb;
    public ConstraintLayout rootLayout;
    public RecyclerView fileList;
    /**
     * Full listing of the open folder: cleared when openFolder starts a load, replaced wholesale
     * by LoadedFilesRunnable, and trimmed by onFileChanged. updateFileSummary counts and sizes
     * from it, and the adapter's items are filled from it with the same element references.
     */
    public ArrayList<FileItem> entries = new ArrayList<>();
    public FileManagerHome fileManager;
    public FileListAdapter adapter;
    public FileInfoFragment infoFragment;
    public SwipeRefreshLayout swipeRefresh;
    public View noFiles;
    public KuroReaderApp app;
    /**
     * Millisecond stamp of the latest openFolder call. Each FileLoadThread keeps its own copy, and
     * a result or error is applied only while the two still match, so a quicker later request wins
     * over a slow earlier one.
     */
    public long lastRequestTime = 0L;
    public FragmentActivity activity;
    public CircleButton infoButton;
    /**
     * Registered for local broadcasts in onCreate and unregistered in onDestroy; nulling it there
     * keeps a repeated onDestroy from unregistering twice.
     */
    private ServiceReceiver receiver;

    public View connectionErrorLayout;
    public NestedScrollView homeScroll;
    public View secondToolbar;
    public View loadingView;
    public IconButton sortButton;
    public View folderOptionsLayout;
    @SuppressLint("NonConstantResourceId")
    public StorageClickListener viewClickListener = new StorageClickListener(this, 1);

    /**
     * True on mid-size screens or tablets; it gates the info panel, the folder options bar, the
     * info button and the grid formula that subtracts side-panel widths.
     */
    public boolean isWideLayout() {
        return Utils.isMidSizeScreen() || Utils.isTablet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_manager_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Uses the activity captured in onCreate, so removal goes through the same
        // LocalBroadcastManager instance the receiver was registered with.
        if (receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The app singleton and host activity are cached for later callbacks, including the loader
        // runnables that reach them through this fragment.
        app = KuroReaderApp.getInstance();
        activity = requireActivity();
        AppPreferences prefs = app.prefs;
        if (prefs.prefs.getBoolean("last_path_enabled", true)) {
            prefs.prefs.getString("last_path", Environment.getExternalStorageDirectory().toString());
        } else {
            Environment.getExternalStorageDirectory().toString();
        }
        // The file manager gets back-references to this fragment before its drivers are
        // registered; onViewCreated later shows those drivers in the providers view, so this must
        // run first.
        FileManagerHome manager = new FileManagerHome(activity);
        fileManager = manager;
        manager.fragment = this;
        manager.registerDrivers();
        fileManager.pendingFragment = this;
        receiver = new ServiceReceiver();
        // Listens only for this action; the payload is a ServiceAction stored under the
        // FileManagerService extra and handled by ServiceReceiver.
        IntentFilter filter = new IntentFilter("br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The inflated layout's root must be a ConstraintLayout or this cast throws; later lookups
        // go through rootLayout.
        rootLayout = (ConstraintLayout) view;

        ContentSlideView slideView = requireActivity().findViewById(R.id.slide_view);
        view.findViewById(R.id.menu_button).setOnClickListener(new ContentSlideButtonListener(slideView, 0));

        // May be null when the current layout has no file_info_fragment, so every use below checks
        // it first.
        infoFragment = (FileInfoFragment) getChildFragmentManager().findFragmentById(R.id.file_info_fragment);
        fileList = view.findViewById(R.id.recyclerFileList);
        homeScroll = view.findViewById(R.id.home_scroll);
        secondToolbar = view.findViewById(R.id.second_toolbar);
        loadingView = view.findViewById(R.id.loading_files);
        folderOptionsLayout = view.findViewById(R.id.folder_options_layout);
        connectionErrorLayout = view.findViewById(R.id.connection_error_layout);
        View reloadErrorBtn = view.findViewById(R.id.reload_connection_error);
        reloadErrorBtn.setOnClickListener(new ToggleClickListener(this, 0));

        noFiles = rootLayout.findViewById(R.id.noFiles);
        fileList.setHasFixedSize(false);

        IconButton storagePath = view.findViewById(R.id.file_path);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new DispatchListener(this, 9));

        adapter = new FileListAdapter(requireActivity());

        // Row callbacks: a long press shows options or info, and onItemContextClick opens the
        // item.
        adapter.listener = new FileListAdapter.FileActionListener() {
            @Override
            public void onPressStart() {
            }

            @Override
            public void onItemClick(FileItem item) {
                boolean isDirectory = item.isDirectory;
            }

            // Folders get the options popup only if the driver reports FOLDER_OPTIONS. For files
            // the file_long_click pref decides: the default "1" shows the same popup if
            // FILE_OPTIONS is present. Any other value is info mode, which fills the side panel in
            // wide landscape or opens a bottom sheet elsewhere, and does nothing without
            // FILE_OPTIONS. A missing capability returns before any popup is shown.
            @Override
            public void onItemLongPress(View view, FileItem item, int x, int y) {
                FileOptionsPopup popup = null;
                if (item.isDirectory) {
                    if (!fileManager.driver.getCapabilities().contains(FileManagerHome.Capability.FOLDER_OPTIONS)) return;
                    popup = new FileOptionsPopup(activity, item, fileManager.driver);
                } else {
                    String action = KuroReaderApp.getInstance().prefs.getStringPref("file_long_click", "1");
                    if (action.equals("1")) {
                        if (!fileManager.driver.getCapabilities().contains(FileManagerHome.Capability.FILE_OPTIONS)) return;
                        popup = new FileOptionsPopup(activity, item, fileManager.driver);
                    } else {
                        // Info mode
                        if (fileManager.driver.getCapabilities().contains(FileManagerHome.Capability.FILE_OPTIONS)) {
                            // Publishes the neighbours for the info view: files only, excluding
                            // folders and image archives, with currentPage reset to -1.
                            ArrayList<FileItem> comics = new ArrayList<>();
                            for (FileItem i : adapter.items) {
                                if (!i.isDirectory && !i.isImageArchive) {
                                    comics.add(i);
                                }
                            }
                            KuroReaderApp.getInstance().folderItems = comics;
                            KuroReaderApp.getInstance().currentPage = -1;

                            // The side panel is used only in wide layout, in landscape, and when
                            // the fragment exists; otherwise the bottom sheet branch runs.
                            if (isWideLayout() && infoFragment != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                FileInfoFragment fragment = infoFragment;
                                // The panel is shown again only when its itemSelectedView is
                                // visible; the no-selection placeholder is hidden in every case
                                // before the new item is set.
                                if (fragment.itemSelectedView.getVisibility() == View.VISIBLE) {
                                    FragmentTransaction transaction = fragment.getParentFragmentManager().beginTransaction();
                                    transaction.show(fragment);
                                    transaction.commit();
                                }
                                fragment.noSelectedView.setVisibility(View.GONE);
                                fragment.comic = item;
                                View contentView = fragment.getView();
                                if (contentView != null) {
                                    contentView.findViewById(R.id.loading_display).setVisibility(View.VISIBLE);
                                }
                                // The loading indicator is made visible first, then the thumbnail
                                // work runs on its own thread so the UI thread is not blocked;
                                // returning skips the popup.
                                new Thread(new ThumbnailLoadTask(fragment)).start();
                                return;
                            } else {
                                FileInfoFragment.InfoBottomSheet dialogFragment = FileInfoFragment.InfoBottomSheet.newInstance();
                                dialogFragment.comic = item;
                                dialogFragment.context = activity;
                                dialogFragment.show(getChildFragmentManager(), "dialog_pro");
                            }
                        }
                        // Info mode never builds a popup, so it must return here; popup is still
                        // null and showAsDropDown below would throw.
                        return;
                    }
                }
                // x and y are passed on as offsets; FileOptionsPopup overrides showAsDropDown to
                // place itself at window coordinates left of x.
                popup.showAsDropDown(view, x, y);
            }

            // Opens the tapped item. Folders open in place only when isSelectable, otherwise a
            // lock toast shows. EPUB files go to EpubReaderActivity without touching the shared
            // file list, and all other files publish the file list and launch ViewerActivity with
            // a cover transition.
            @Override
            public void onItemContextClick(View view, FileItem item) {
                if (item.isDirectory) {
                    if (item.isSelectable) {
                        openFolder(item);
                    } else {
                        AlertToast.showToastText(activity, R.drawable.ic_folder_lock_outline, activity.getString(R.string.folder_not_read), null);
                    }
                } else {
                    // The extension is compared exactly and case-sensitively with epub, so it must
                    // be non-null here.
                    if (item.extension.equals("epub")) {
                        Intent epub = new Intent(activity, EpubReaderActivity.class);
                        epub.putExtra("mode", ReaderMode.MODE_FILE);
                        epub.putExtra("file_header", item);
                        activity.startActivity(epub);
                        return;
                    }
                    // Image archives are left out of this list even when one of them is the item
                    // being opened.
                    ArrayList<FileItem> comics = new ArrayList<FileItem>();
                    for (FileItem i : adapter.items) {
                        if (!i.isDirectory && !i.isImageArchive) {
                            comics.add(i);
                        }
                    }
                    KuroReaderApp.getInstance().folderItems = comics;
                    KuroReaderApp.getInstance().currentPage = -1;

                    ViewerTransitionCallback viewerCallback = new ViewerTransitionCallback();
                    activity.setExitSharedElementCallback(viewerCallback);

                    Intent intent = new Intent(activity, ViewerActivity.class);
                    // Image archives open in folder mode with their name as title; other files
                    // open in file mode.
                    if (item.isImageArchive) {
                        intent.putExtra("mode", ReaderMode.MODE_FOLDER);
                        intent.putExtra("title", item.name);
                    } else {
                        intent.putExtra("mode", ReaderMode.MODE_FILE);
                    }
                    intent.putExtra("file_header", item);
                    // The cover extra is the path of the thumbnail file derived from the item's
                    // serialized form.
                    intent.putExtra("cover", Utils.getThumbFile(item.serialize()).getAbsolutePath());
                    // The row's file_row_cover view is shared under the name cover_transit, the
                    // same name ServiceReceiver maps back to a row on SYNC_FILE.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, view.findViewById(R.id.file_row_cover), "cover_transit");
                    activity.startActivity(intent, options.toBundle());
                }
            }
        };

        fileList.setAdapter(adapter);

        // Change animations are turned off so notifyItemChanged from onFileChanged redraws a row
        // in place without a cross-fade.
        if (fileList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) fileList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        Resources res = getResources();
        Resources.Theme theme = activity.getTheme();
        // The thumb resource must be a state-list drawable or this cast throws; the fast scroller
        // is built only when both drawables load.
        StateListDrawable vThumb = (StateListDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.recycler_thumb_drawable, theme);
        Drawable vTrack = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.recycler_line_drawable, activity.getTheme());
        Resources resources = getResources();

        if (vThumb != null && vTrack != null) {
            me.zhanghai.android.fastscroll.FastScrollerBuilder fastScroller = new me.zhanghai.android.fastscroll.FastScrollerBuilder(fileList);
            fastScroller.setThumbDrawable(vThumb);
            fastScroller.setTrackDrawable(vTrack);
            // Top and bottom padding copy the list's own so the track lines up with the list
            // content.
            fastScroller.setPadding(0, fileList.getPaddingTop(), 0, fileList.getPaddingBottom());

            fastScroller.setPopupTextProvider(new me.zhanghai.android.fastscroll.PopupTextProvider() {
                @Override
                public String getPopupText(int position) {
                    // The bubble shows the adapter's name for the row at the scrolled position.
                    return adapter.getItemName(position);
                }
            });
            fastScroller.setPopupStyle(TextViewStyler.LIST_STYLE::accept);
            fastScroller.build();
        }

        rootLayout.findViewById(R.id.up_button).setOnClickListener(new ViewModeClickListener(this, 0));
        sortButton = view.findViewById(R.id.invert_sort_btn);
        if (view.findViewById(R.id.refresh_button) != null) {
            view.findViewById(R.id.refresh_button).setOnClickListener(new StorageClickListener(this, 0));
        }
        ToggleClickListener sortClickListener = new ToggleClickListener(this, 1);
        sortButton.setOnClickListener(sortClickListener);
        // The sort button's icon is rotated 180 degrees when reverse sorting is saved.
        sortButton.getImage().setRotation(app.prefs.isSortingReverse() ? 180 : 0);

        MenuClickListener optionsMenuClickListener = new MenuClickListener(this, 0);
        view.findViewById(R.id.folder_options).setOnClickListener(optionsMenuClickListener);

        // In wide layout the info button reflects the long-press pref: checked when it is not "1",
        // that is, in info mode. The side panel is hidden for popup mode and shown for info mode,
        // and the button's listener is attached only when both views exist.
        if (isWideLayout()) {
            infoButton = view.findViewById(R.id.btn_info);
            if (infoButton != null) {
                infoButton.setChecked(!KuroReaderApp.getInstance().prefs.getStringPref("file_long_click", "1").equals("1"));
            }
            if (infoButton != null && infoFragment != null) {
                FragmentTransaction transaction;
                if (KuroReaderApp.getInstance().prefs.getStringPref("file_long_click", "1").equals("1")) {
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.hide(infoFragment);
                } else {
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.show(infoFragment);
                }
                transaction.commit();
                infoButton.setOnClickListener(new ViewModeClickListener(this, 1));
            }
        }

        LinearLayoutCompat providersView = view.findViewById(R.id.providers_view);
        // Old provider views are removed before showDrivers adds them, so recreating the view does
        // not list drivers twice.
        providersView.removeAllViews();
        fileManager.showDrivers(providersView);

        // A non-empty path saved by an earlier successful load is handed to a background thread at
        // startup; openFolder(null) clears this key, so returning to the home view stops the
        // restore.
        String lastProviderPath = KuroReaderApp.getInstance().prefs.prefs.getString("last_provider_path", null);
        if (null != lastProviderPath && lastProviderPath.length() != 0) {
            try {
                Thread loadThread = new LogLineThread(this, lastProviderPath);
                loadThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        breadcrumb = rootLayout.findViewById(R.id.fileManagerBreadcrumb);
        // A crumb tap rebuilds a FileItem for that path from the driver's provider type id and
        // connection, then opens it. GoogleDriveFileSystem drivers ignore crumb taps, and any
        // exception is only printed.
        breadcrumb.setListener(new BreadcrumbLayoutView.OnItemClickListener() {
            @Override
            public void onItemClick(Breadcrumb.Item item) {
                try {
                    StorageDriver driver = fileManager.driver;
                    if (!(driver instanceof GoogleDriveFileSystem)) {
                        FileItem newRoot = FileItem.create(driver.getProviderInfo().providerType.id,
                                fileManager.driver.connection, item.path);
                        openFolder(newRoot);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hide info panel if in portrait mode
        if (isWideLayout() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This runs after the show committed above, so in portrait both the button and the
            // panel end up hidden whatever the pref says.
            if (infoButton != null) {
                infoButton.setVisibility(View.GONE);
            }
            if (infoFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(infoFragment);
                transaction.commit();
            }
        }

        // The sort label and the toolbar's list-mode buttons start from saved prefs; passing null
        // to bindListModeButtons wires the buttons without writing a mode.
        updateSortLabel();
        bindListModeButtons(null);
    }

    /**
     * Recomputes the grid span count only when grid mode is saved and the list already has a
     * GridLayoutManager; other modes need no change. In wide layout it then hides the side panel
     * when turning to portrait and shows the info button only in landscape. The column count reads
     * infoFragment.isHidden() before this method's own hide transaction is committed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (KuroReaderApp.getInstance().prefs.getFileListMode() == FileListMode.MODE_GRID && activity != null) {
            RecyclerView list = fileList;
            if (list != null) {
                RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager manager;
                    int columns;
                    // Same formulas as LoadedFilesRunnable, so a rotation gives the column count a
                    // fresh load would.
                    if (isWideLayout() && infoFragment != null) {
                        // Only the storage panel width is subtracted when infoFragment.isHidden() is set;
                        // otherwise the info panel width is added to it.
                        int infoWidth = infoFragment.isHidden() ? Utils.getDimenPixelSize(activity, R.dimen.files_storage_panel_width)
                                : Utils.getDimenPixelSize(activity, R.dimen.files_storage_panel_width)
                                + Utils.getDimenPixelSize(activity, R.dimen.files_info_panel_width);
                        manager = (GridLayoutManager) layoutManager;
                        // Example: a 1600 px wide screen at density 2 is 800 dp; with infoWidth
                        // 640 px, that is 320 dp, (800 - 320) / 140 = 3.43, truncated to 3, then
                        // raised to the minimum of 4.
                        columns = Math.max(4, (int) (Utils.getDisplayMetricsSafe(activity).widthPixels
                                / Utils.getDisplayMetricsSafe(activity).density - infoWidth / Utils.getDisplayMetricsSafe(activity).density) / 140);
                    } else {
                        manager = (GridLayoutManager) layoutManager;
                        // Example: 720 px at density 1 gives 720 / 130 = 5.54, truncated to 5
                        // columns; a result below 3 is raised to 3.
                        columns = Math.max(3, (int) (Utils.getDisplayMetricsSafe(activity).widthPixels
                                / Utils.getDisplayMetricsSafe(activity).density / 130.0F));
                    }
                    manager.setSpanCount(columns);
                }
            }
        }
        if (isWideLayout()) {
            // In wide layout, turning to portrait hides the side panel; this method never shows it
            // again on landscape.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && infoFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(infoFragment);
                transaction.commit();
            }
            View button = infoButton;
            if (button != null) {
                button.setVisibility(configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Applies a change to one item: types 0 and 1 remove it from both the adapter and entries,
     * type 2 copies newItem into the matching adapter item in place, and any other type is
     * ignored. Items are matched with indexOf, so equals decides the match. The method locks the
     * fragment and the adapter while it edits the list, and the file summary is not recomputed.
     */
    public synchronized void onFileChanged(FileItem item, FileItem newItem, int changeType) {
        switch (changeType) {
            case 0:
            case 1:
                synchronized (adapter) {
                    // The index is read before removal so notifyItemRemoved reports the row's old
                    // position; a missing item is skipped without notifying.
                    int itemIndx = adapter.items.indexOf(item);
                    if (itemIndx != -1) {
                        adapter.items.remove(item);
                        adapter.notifyItemRemoved(itemIndx);
                    }
                }
                entries.remove(item);
                break;
            case 2:
                synchronized (adapter) {
                    int itemIndx = adapter.items.indexOf(item);
                    if (itemIndx != -1) {
                        // The adapter row is updated in place; because the adapter was filled from
                        // entries with the same references, the entry sees the change too when
                        // both hold that object.
                        adapter.items.get(itemIndx).copyFrom(newItem);
                        adapter.notifyItemChanged(itemIndx);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears any permission UI, then navigates up from the current root. When both currentFile and
     * currentRoot are set and the normalized currentRoot path differs from and starts with the
     * currentFile path, the parent of currentRoot opens; for example currentFile /sdcard with
     * currentRoot /sdcard/Comics opens the parent of Comics. Any other pair goes to the home view.
     * Returns true when it navigated and false when either is null.
     */
    public boolean recoverCurrentFolder() {
        if (rootLayout.findViewById(R.id.permission_frame) != null) {
            ((ViewGroup) rootLayout.findViewById(R.id.permission_frame)).removeAllViews();
        }
        if (fileManager.currentFile != null && fileManager.currentRoot != null) {
            if (!Utils.normalizeDirectoryPath(fileManager.currentFile.path).equals(Utils.normalizeDirectoryPath(fileManager.currentRoot.path))
                    && Utils.normalizeDirectoryPath(fileManager.currentRoot.path).startsWith(Utils.normalizeDirectoryPath(fileManager.currentFile.path))) {
                openFolder(fileManager.currentRoot.getParent());
                return true;
            } else {
                openFolder(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Reopens currentRoot after stopping the pull-to-refresh spinner; a null currentRoot sends the
     * view back home. Sort and list-mode changes call this to reload with the new prefs.
     */
    public void reloadCurrentFolder() {
        if (rootLayout.findViewById(R.id.permission_frame) != null) {
            ((ViewGroup) rootLayout.findViewById(R.id.permission_frame)).removeAllViews();
        }
        swipeRefresh.setRefreshing(false);
        openFolder(fileManager.currentRoot);
    }

    /**
     * A non-null folder starts a background load and shows the loading state, while null returns
     * to the home view and forgets the saved paths.
     */
    public void openFolder(FileItem folder) {
        // Stamped before the thread starts so the thread's copy matches until a newer call
        // replaces it.
        lastRequestTime = System.currentTimeMillis();

        FileItem prevRoot = fileManager.currentRoot;
        // currentRoot switches at once, before the load finishes; prevRoot goes to the thread so
        // LoadErrorRunnable can restore it for error codes 12 and 13.
        fileManager.currentRoot = folder;

        // In wide layout, drivers without FILE_OPTIONS hide the info side panel, since a long
        // press never loads info for them.
        if (isWideLayout() && !fileManager.driver.getCapabilities().contains(FileManagerHome.Capability.FILE_OPTIONS)) {
            if (infoFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.hide(infoFragment);
                transaction.commit();
            }
        }

        if (null != folder) {
            // The list container stays hidden behind the loading view until LoadedFilesRunnable
            // shows it.
            homeScroll.setVisibility(View.GONE);
            connectionErrorLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            secondToolbar.setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            if (isWideLayout()) {
                folderOptionsLayout.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.VISIBLE);

            swipeRefresh.setEnabled(true);

            // The list animation is set here and played by scheduleLayoutAnimation once results
            // arrive; with the pref off it is cleared so no old animation replays.
            if (KuroReaderApp.getInstance().prefs.getBooleanPref("files_animate_list", false)) {
                // Set animation
                LayoutAnimationController ani = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.recycler_list_animation);
                fileList.setLayoutAnimation(ani);
            } else {
                fileList.setLayoutAnimation(null);
            }

            // The side panel returns to its no-selection placeholder for the new folder.
            if (infoFragment != null && infoFragment.getView() != null) {
                infoFragment.noSelectedView.setVisibility(View.VISIBLE);
            }

            if (breadcrumb != null) {
                // The breadcrumb is built by the driver for the folder at once, before its
                // contents load.
                breadcrumb.setData(fileManager.driver.getBreadcrumb(folder));
            }
            // entries is emptied now so a summary computed during the load does not count the
            // previous folder; the adapter rows stay until results arrive.
            entries.clear();
            Thread loadThread = new FileLoadThread(this, folder, lastRequestTime, prevRoot);
            loadThread.start();
        } else {
            AppPreferences prefs = KuroReaderApp.getInstance().prefs;
            // Both saved paths are cleared so the next onViewCreated does not restore a folder.
            prefs.editor.putString("last_provider_path", null);
            prefs.editor.apply();
            AppPreferences homePrefs = KuroReaderApp.getInstance().prefs;
            homePrefs.editor.putString("last_provider_home_path", null);
            homePrefs.editor.apply();
            homeScroll.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            secondToolbar.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
            if (isWideLayout()) {
                folderOptionsLayout.setVisibility(View.GONE);
            }

            noFiles.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            connectionErrorLayout.setVisibility(View.GONE);
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(false);
            // Hides the size and count labels; it still republishes files from entries to the app
            // object.
            updateFileSummary(false);
        }
    }

    /**
     * Shows or hides the count and size labels and fills them from entries. Non-directories are
     * published to the app with currentPage -1 and lastPage set to the folder count;
     * ServiceReceiver adds lastPage to a file index to get an adapter position, which lines up
     * only when all folders precede files. The count text joins the folder phrase and the file
     * phrase with a comma and omits a zero part, so an empty folder gives empty text. The size
     * sums every entry, folders included.
     */
    public void updateFileSummary(boolean visible) {
        rootLayout.findViewById(R.id.file_size).setVisibility(visible ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.file_count).setVisibility(visible ? View.VISIBLE : View.GONE);
        int folderCount = 0;
        int fileCount = 0;
        ArrayList<FileItem> files = new ArrayList<>();
        for (FileItem file : entries) {
            if (file.isDirectory) {
                folderCount++;
            } else {
                fileCount++;
                files.add(file);
            }
        }
        KuroReaderApp.getInstance().setFolderItems(files);
        KuroReaderApp.getInstance().currentPage = -1;
        KuroReaderApp.getInstance().lastPage = folderCount;

        StringBuilder builder = new StringBuilder();

        if (folderCount != 0) {
            builder.append(rootLayout.getContext().getResources().getQuantityString(R.plurals.folder_count, folderCount, folderCount));
        }

        if (fileCount != 0) {
            if (folderCount != 0) {
                builder.append(", ");
            }
            builder.append(KuroReaderApp.getInstance().getResources().getQuantityString(R.plurals.file_count, fileCount, fileCount));
        }

        ((TextView) rootLayout.findViewById(R.id.file_count)).setText(builder.toString());

        long filesSize = 0;
        for (FileItem file : entries) {
            filesSize += file.size;
        }
        ((TextView) rootLayout.findViewById(R.id.file_size)).setText(Utils.formatFileSize(filesSize));
    }

    /**
     * Options popup for one item. The driver's capabilities choose which entries show, and with a
     * null driver the layout's default visibility stays. Height is fixed from the content's
     * measured size, and each handled click dismisses the popup after acting.
     */
    public final class FileOptionsPopup extends AnimatedPopup implements View.OnClickListener {
        public final FileItem file;

        public FileOptionsPopup(Context context, FileItem streamingFile, StorageDriver<?> provider) {
            super(context);
            this.file = streamingFile;

            final View view = View.inflate(context, R.layout.popup_menu_file_folders, null);
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setClipToOutline(false);

            if (provider != null) {
                // Add to library shows only for folders on drivers with SUPPORT_LIBRARY_FOLDER.
                boolean showAddLibrary = this.file.isDirectory && provider.getCapabilities().contains(
                        FileManagerHome.Capability.SUPPORT_LIBRARY_FOLDER);

                // Open shows for folders only with SUPPORT_IMAGE_READ; for files it always shows,
                // relabeled as read.
                boolean showOpenAsComic = !(this.file.isDirectory && !provider.getCapabilities().contains(
                        FileManagerHome.Capability.SUPPORT_IMAGE_READ));
                if (!this.file.isDirectory) {
                    showOpenAsComic = true;
                    ((TextView) view.findViewById(R.id.open_as_comic)).setText(R.string.file_read);
                }

                final boolean canDelete = provider.getCapabilities().contains(FileManagerHome.Capability.DELETE);
                final boolean canRename = provider.getCapabilities().contains(FileManagerHome.Capability.RENAME);

                final boolean canRead = provider.getCapabilities().contains(FileManagerHome.Capability.READ_CONTENT);
                final boolean canWrite = provider.getCapabilities().contains(FileManagerHome.Capability.WRITE_CONTENT);

                view.findViewById(R.id.add_library).setVisibility(showAddLibrary ? View.VISIBLE : View.GONE);
                // The map entry is always hidden.
                view.findViewById(R.id.add_library_map).setVisibility(View.GONE);
                view.findViewById(R.id.open_as_comic).setVisibility(showOpenAsComic ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.popup_information).setVisibility(!this.file.isDirectory ? View.VISIBLE : View.GONE);
                // The first divider goes only when both entries above it are hidden.
                if (!showAddLibrary && !showOpenAsComic) {
                    view.findViewById(R.id.divider1).setVisibility(View.GONE);
                }

                // Delete and rename follow the DELETE and RENAME capabilities.
                view.findViewById(R.id.popup_delete).setVisibility(canDelete ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.popup_rename).setVisibility(canRename ? View.VISIBLE : View.GONE);
            }
            setFocusable(true);
            // setOverlapAnchor exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setOverlapAnchor(true);
            }
            setBackgroundDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(FileListFragment.this.getResources(), R.drawable.popup_window_bg, activity.getTheme()));
            setContentView(view);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measuring with UNSPECIFIED specs gives the content's natural size, and 12 dp is
            // added to its height; for example a 200 px tall menu at density 2 gets 224 px.
            int margin = Utils.dpToPixels(context, 6 + 6);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            setHeight(height + margin);
            setElevation(4);

            view.findViewById(R.id.add_library).setOnClickListener(this);
            view.findViewById(R.id.open_as_comic).setOnClickListener(this);
            view.findViewById(R.id.popup_information).setOnClickListener(this);
            view.findViewById(R.id.popup_delete).setOnClickListener(this);
            view.findViewById(R.id.popup_rename).setOnClickListener(this);
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // Acts on the tapped entry, then dismisses; an unknown id returns without dismissing.
            switch (view.getId()) {
                case R.id.add_library:
                    // A folder already covered by the library gets a warning toast; otherwise the
                    // entry is added and saved and a confirmation naming the folder shows.
                    FolderEntry folder = FolderEntry.fromFileItem(file);
                    if (FolderManager.isCovered(folder)) {
                        AlertToast.showToastText(FileListFragment.this.requireActivity(), R.drawable.ic_warning,
                                FileListFragment.this.getString(R.string.folder_add_library_error), null);
                    } else {
                        FolderManager folders = new FolderManager();
                        folders.entries.add(folder);
                        folders.save();
                        AlertToast.showToastText(FileListFragment.this.requireActivity(), R.drawable.ic_folder_multiple,
                                String.format(FileListFragment.this.getString(R.string.folder_add_confirm), file.name), null);
                    }
                    break;
                case R.id.open_as_comic:
                    Intent intent;
                    // Folders open in folder mode with an empty cover path and the folder name as
                    // title. Files reset currentPage, set the comic exit callback and open in file
                    // mode with the thumbnail path; unlike a row tap, no scene transition is
                    // passed and folderItems is not rebuilt.
                    if (file.isDirectory) {
                        intent = new Intent(activity, ViewerActivity.class);
                        intent.putExtra("mode", ReaderMode.MODE_FOLDER);
                        intent.putExtra("file_header", file);
                        intent.putExtra("cover", "");
                        intent.putExtra("title", file.name);
                    } else {
                        KuroReaderApp.getInstance().currentPage = -1;
                        ComicTransitionCallback comicCallback = new ComicTransitionCallback();
                        activity.setExitSharedElementCallback(comicCallback);

                        intent = new Intent(activity, ViewerActivity.class);
                        intent.putExtra("mode", ReaderMode.MODE_FILE);
                        intent.putExtra("file_header", file);
                        intent.putExtra("cover", Utils.getThumbFile(file.serialize()).getAbsolutePath());
                    }

                    activity.startActivity(intent);
                    break;
                case R.id.popup_delete: {
                    BaseDialogFragment dialog = null;
                    // FileActionDialog gets a one-item list with mode 1 for a file and 0 for a
                    // folder, while rename uses 2; both dialogs go on the parent fragment manager.
                    dialog = FileActionDialog.newInstance(
                            new ArrayList<FileItem>(Collections.singletonList(file)),
                            !file.isDirectory ? 1 : 0);
                    dialog.show(FileListFragment.this.getParentFragmentManager(), "batch_delete");
                    break;
                }
                case R.id.popup_rename: {
                    BaseDialogFragment dialog = null;
                    dialog = FileActionDialog.newInstance(
                            new ArrayList<FileItem>(Collections.singletonList(file)),
                            2);
                    dialog.show(FileListFragment.this.getParentFragmentManager(), "batch_rename");
                    break;
                }
                case R.id.popup_information: {
                    // Same neighbour list as the long-press info mode: files only, no image
                    // archives.
                    ArrayList<FileItem> comics = new ArrayList<FileItem>();
                    for (FileItem i : adapter.items) {
                        if (!i.isDirectory && !i.isImageArchive) {
                            comics.add(i);
                        }
                    }
                    KuroReaderApp.getInstance().folderItems = comics;
                    KuroReaderApp.getInstance().currentPage = -1;
                    FileInfoFragment.InfoBottomSheet dialog = FileInfoFragment.InfoBottomSheet.newInstance();
                    dialog.comic = file;
                    dialog.context = activity;
                    dialog.show(FileListFragment.this.getChildFragmentManager(), "dialog_pro");
                    break;
                }
                default:
                    return;
            }

            dismiss();
        }

        /**
         * Places the popup at window coordinates rather than under the anchor: x is xOff minus
         * getWidth() and a 50 dp margin, which is 100 px at density 2, and y is yOff unchanged.
         */
        @Override
        public void showAsDropDown(View anchor, int xOff, int yOff) {
            float dp = FileListFragment.this.getResources().getDisplayMetrics().density;
            int margin = (int) (50 * dp);
            showAtLocation(anchor, Gravity.NO_GRAVITY, xOff - getWidth() - margin, yOff);
        }
    }

    /**
     * View options popup with three list modes, three sort modes and a hidden-files checkbox. Each
     * mode group acts like a radio set: a click saves the pref if it changed, reloads the folder
     * and checks exactly one box. In wide layout the list-mode section is hidden.
     */
    public final class ViewOptionsPopup extends AnimatedPopup implements View.OnClickListener {

        public final CheckableFrameLayout listModeList, listModeGrid, listModeCompact, sortByDate, sortBySize, sortByName;

        public ViewOptionsPopup(Context context) {
            super(context);

            final View view;

            view = View.inflate(context, R.layout.popup_file_options, null);

            setFocusable(true);
            setBackgroundDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(FileListFragment.this.getResources(), R.drawable.popup_window_bg, activity.getTheme()));
            setContentView(view);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            setElevation(4);

            FileListMode mode = app.prefs.getFileListMode();

            listModeList = view.findViewById(R.id.list_mode_list);
            listModeGrid = view.findViewById(R.id.list_mode_grid);
            listModeCompact = view.findViewById(R.id.list_mode_compact);

            listModeList.setOnClickListener(this);
            listModeGrid.setOnClickListener(this);
            listModeCompact.setOnClickListener(this);

            // Called with the saved mode, so no pref changes and no reload happen; it only sets
            // the checks, which is why the three views are looked up first.
            applyListMode(mode);

            if (isWideLayout()) {
                view.findViewById(R.id.list_mode_title).setVisibility(View.GONE);
                view.findViewById(R.id.list_mode_options).setVisibility(View.GONE);
            }

            String sortMode = app.prefs.getSortingMode();

            sortByName = view.findViewById(R.id.sort_mode_name);
            sortBySize = view.findViewById(R.id.sort_mode_size);
            sortByDate = view.findViewById(R.id.sort_mode_date);

            sortByName.setOnClickListener(this);
            sortBySize.setOnClickListener(this);
            sortByDate.setOnClickListener(this);
            // As with applyListMode above, the saved sort mode only sets the checks.
            applySortMode(sortMode);

            CheckBox hideFiles = view.findViewById(R.id.show_hidden);

            hideFiles.setChecked(app.prefs.isHiddenFiles());
            hideFiles.setOnCheckedChangeListener(new PrefCheckListener(this, 1));
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.list_mode_list:
                    applyListMode(FileListMode.MODE_LIST);
                    break;
                case R.id.list_mode_grid:
                    applyListMode(FileListMode.MODE_GRID);
                    break;
                case R.id.list_mode_compact:
                    applyListMode(FileListMode.MODE_COMPACT);
                    break;
                case R.id.sort_mode_name:
                    applySortMode("name");
                    break;
                case R.id.sort_mode_size:
                    applySortMode("size");
                    break;
                case R.id.sort_mode_date:
                    applySortMode("date");
                    break;
                default:
                    break;
            }
        }

        /**
         * Saves, relabels and reloads only when the mode differs from the saved one, then checks
         * the matching box; a string other than name, size or date changes no check.
         */
        public void applySortMode(String sortMode) {

            // Reload files on mode change
            if (!app.prefs.getSortingMode().equals(sortMode)) {
                AppPreferences prefs = app.prefs;
                prefs.editor.putString("sorting_mode", sortMode);
                prefs.editor.apply();
                updateSortLabel();
                reloadCurrentFolder();
            }

            if (sortMode.equals("name")) {
                sortByName.setChecked(true);
                sortBySize.setChecked(false);
                sortByDate.setChecked(false);
            }

            if (sortMode.equals("size")) {
                sortByName.setChecked(false);
                sortBySize.setChecked(true);
                sortByDate.setChecked(false);
            }

            if (sortMode.equals("date")) {
                sortByName.setChecked(false);
                sortBySize.setChecked(false);
                sortByDate.setChecked(true);
            }
        }

        public void applyListMode(FileListMode mode) {

            // A changed mode is stored as its int value and the folder reloaded, so
            // LoadedFilesRunnable builds the matching layout manager; the checks follow in either
            // case.
            if (!app.prefs.getFileListMode().equals(mode)) {
                AppPreferences prefs = app.prefs;
                prefs.editor.putInt("file_list_mode", mode.value);
                prefs.editor.apply();
                updateSortLabel();
                reloadCurrentFolder();
            }

            switch (mode) {
                case MODE_LIST:
                    listModeList.setChecked(true);
                    listModeGrid.setChecked(false);
                    listModeCompact.setChecked(false);
                    break;
                case MODE_GRID:
                    listModeList.setChecked(false);
                    listModeGrid.setChecked(true);
                    listModeCompact.setChecked(false);
                    break;
                case MODE_COMPACT:
                    listModeList.setChecked(false);
                    listModeGrid.setChecked(false);
                    listModeCompact.setChecked(true);
                    break;
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    /**
     * Labels the sort button from the saved mode; an unknown mode leaves its text as it was.
     */
    public void updateSortLabel() {
        String sort = app.prefs.getSortingMode();
        switch (sort) {
            case "name":
                sortButton.setText(R.string.sort_name);
                break;
            case "size":
                sortButton.setText(R.string.sort_size);
                break;
            case "date":
                sortButton.setText(R.string.sort_date);
                break;
            default:
                break;
        }
    }

    /**
     * Syncs the toolbar's three list-mode buttons. A null state wires their listeners and reads
     * the saved mode without writing, while a non-null state is saved as the new mode. Either way
     * exactly one button is checked, and the folder is not reloaded. It returns early when the
     * layout lacks any of the buttons.
     */
    public void bindListModeButtons(FileListMode state) {
        CircleButton listButton = rootLayout.findViewById(R.id.list_mode_list);
        CircleButton gridButton = rootLayout.findViewById(R.id.list_mode_grid);
        CircleButton compactButton = rootLayout.findViewById(R.id.list_mode_compact);

        if (listButton == null || gridButton == null || compactButton == null) {
            return;
        }

        if (state == null) {
            listButton.setOnClickListener(new ToggleClickListener(this, 2));
            gridButton.setOnClickListener(new MenuClickListener(this, 1));
            compactButton.setOnClickListener(new ViewModeClickListener(this, 2));
            state = app.prefs.getFileListMode();
        } else {
            AppPreferences prefs = app.prefs;
            prefs.editor.putInt("file_list_mode", state.value);
            prefs.editor.apply();
        }

        switch (state) {
            case MODE_LIST:
                listButton.setChecked(true);
                gridButton.setChecked(false);
                compactButton.setChecked(false);
                break;
            case MODE_GRID:
                listButton.setChecked(false);
                gridButton.setChecked(true);
                compactButton.setChecked(false);
                break;
            case MODE_COMPACT:
                listButton.setChecked(false);
                gridButton.setChecked(false);
                compactButton.setChecked(true);
                break;
        }
    }

    @Override
    public void selectDrawerItem(int id) {
    }

    /**
     * Handles service broadcasts: REFRESH_ALL_FILES reloads the folder, SYNC_FILE scrolls to the
     * current reader item and maps it as the return transition target, and SYNC_FILE_THUMB queues
     * a thumbnail reload for one visible row. Exceptions in the sync cases are swallowed.
     */
    public final class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the ServiceAction extra nothing happens.
            ServiceAction action = (ServiceAction) intent.getSerializableExtra("FileManagerService");
            if (action != null) {
                switch (action) {
                    case REFRESH_ALL_FILES:
                        reloadCurrentFolder();
                        break;
                    case SYNC_FILE:
                        try {
                            // A file index plus the folder count gives the adapter position; for
                            // example currentPage 2 with 3 folders scrolls to row 5.
                            int position = KuroReaderApp.getInstance().currentPage + KuroReaderApp.getInstance().lastPage;
                            fileList.scrollToPosition(position);
                            androidx.core.app.SharedElementCallback callback = new androidx.core.app.SharedElementCallback() {
                                // Runs when the return transition starts: the map is cleared
                                // first, then cover_transit points at that row's cover if its
                                // holder is laid out, else no shared element remains.
                                @Override
                                public void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
                                    RecyclerView.ViewHolder holder = fileList.findViewHolderForAdapterPosition(position);
                                    map.clear();
                                    if (holder instanceof FileViewHolder) {
                                        map.put("cover_transit", ((FileViewHolder) holder).coverImage);
                                    }
                                }
                            };
                            activity.setExitSharedElementCallback(callback);
                        } catch (Exception e) {
                        }
                        break;
                    case SYNC_FILE_THUMB:
                        try {
                            int[] pos = intent.getIntArrayExtra("item");
                            // Without an item array the current reader page is used; otherwise
                            // only the first index is read. Only a visible row gets a reload, and
                            // an out-of-range position throws inside the try and is dropped.
                            if (pos == null || pos.length == 0) {
                                int position = KuroReaderApp.getInstance().currentPage + KuroReaderApp.getInstance().lastPage;
                                RecyclerView.ViewHolder holder = fileList.findViewHolderForAdapterPosition(position);
                                if (holder instanceof FileViewHolder) {
                                    adapter.enqueueThumbnailLoad(new androidx.core.util.Pair<>(((FileViewHolder) holder), adapter.items.get(position)));
                                }
                            } else {
                                RecyclerView.ViewHolder holder = fileList.findViewHolderForAdapterPosition(pos[0] + KuroReaderApp.getInstance().lastPage);
                                if (holder instanceof FileViewHolder) {
                                    adapter.enqueueThumbnailLoad(new androidx.core.util.Pair<>(((FileViewHolder) holder), adapter.items.get(pos[0] + KuroReaderApp.getInstance().lastPage)));
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
