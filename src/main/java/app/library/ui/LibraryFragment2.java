/*
 * Shows one library folder as a RecyclerView of its subfolders followed by its comics, and drives
 * the selection mode, resume button and per-comic popup menu around that list. onCreateView builds
 * the list, fast scroller and layout manager from the stored list mode, and onViewCreated wraps
 * the content in a SwipeBackLayout and calls loadFolderContents for currentFolder.
 * loadFolderContents filters allFolders and allComics on a worker thread and posts the result back
 * through mainHandler, so when currentFolder is set both lists must be set before the view is
 * created. Span counts come from computeColumnCount or computeGridColumns and are recalculated on
 * configuration changes. selectedComics and the application's pending items share the folder's
 * comic order, which openItem and prepareCoverTransition turn into adapter positions.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tables.ErrorCodeTables;
import app.adapter.ComicOrCategoryViewHolder;
import app.adapter.ComicViewHolder;
import app.base.AnimatedPopup;
import app.base.BaseDialogFragment;
import app.base.SwipeBackLayout;
import app.dialogs.BeAProDialog;
import app.dialogs.CollectionListDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.archive.ArchiveError;
import app.folders.ComicItem;
import app.folders.FolderCover;
import app.folders.FolderNode;
import app.model.ComicBook;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import app.ui.list.LibraryAdapter;
import app.ui.list.PageStatusThread;
import app.ui.listeners.ButtonClickListener;
import app.ui.listeners.MultiActionListener;
import app.ui.listeners.MultiCallbackDispatcher;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.SwitchClickListener;
import app.ui.listeners2.DispatchingClickListener;
import app.util.AppPreferences;
import app.util.TextViewStyler;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.ExtendedViewPager;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class LibraryFragment2 extends androidx.fragment.app.Fragment {

    public static final int DEFAULT_MODE;

    public View rootView;
    public View resumeButton;
    public RecyclerView comicList;
    public LibraryAdapter comicAdapter;
    public FlexMainActivity mainActivity;
    public Context context;
    public boolean useMetadataTitle;

    /**
     * Flat list of folder entries from the whole library; loadFolderContents picks a folder's
     * children by path prefix with '/' as separator.
     */
    public ArrayList<ComicItem> allFolders;
    /**
     * Comic cover entries, each tied to its folder through folderId; those matching the opened
     * folder's id are appended after the folder entries.
     */
    public ArrayList<FolderCover> allComics;
    /**
     * Candidates for the resume button; updateResumeButton picks the one with the largest
     * lastRead.
     */
    public ArrayList<ComicBook> resumeComics = new ArrayList<>();

    /**
     * True while there is a comic to resume; the scroll listener and setActionMode animate the
     * resume button only when this is set.
     */
    public boolean resumeVisible = false;

    public ComicItem currentFolder;   // folder loaded when the view is created
    public ComicItem openedFolder;    // the current folder being displayed

    /**
     * Created in onViewCreated around the first child of the activity's fragment_expand container;
     * disabled while selection mode is on.
     */
    public SwipeBackLayout slidingPanel;
    /**
     * Stored list mode after ErrorCodeTables.fromPref; the initial 2 is replaced in onCreateView
     * before any layout manager is chosen.
     */
    public int listModeIndex = 2;

    /**
     * Every comic of the opened folder in display order, rebuilt by loadFolderContents; its size
     * is how many rows at the end of the list are comics, and the counter in setActionMode shows
     * the adapter's selectedItems count over it.
     */
    public ArrayList<ComicBook> selectedComics = new ArrayList<>();
    /**
     * Bound to the main looper so the loader thread can post view updates; posted runnables run in
     * the order they were posted.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True while multi-select is shown; suppresses the scroll-driven resume button animation.
     */
    public boolean actionModeActive = false;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Recomputes the span count after rotation or resize on the existing GridLayoutManager instead
     * of replacing it; modes whose ordinal is neither 0 nor 1 keep their span.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {

        super.onConfigurationChanged(configuration);

        if (comicList != null) {

            RecyclerView.LayoutManager layoutManager =
                    comicList.getLayoutManager();

            // use_relative_column_size, default true, chooses spans derived from screen width over
            // the fixed column preferences.
            if (KuroReaderApp.getInstance().prefs
                    .getBooleanPref("use_relative_column_size", true)) {

                // Same formula as computeGridColumns: with a display size of 100 the cell is 140
                // dp, and a 411 dp wide phone gets 411 / (140 - 20) = 3 columns after truncation.
                int width = KuroReaderApp.getInstance()
                        .prefs.getLibraryDefGridDisplaySize() * 140 / 100;
                int numColumns = 0;

                // Screen width in dp, less a margin of 60 dp on mid-size screens and portrait
                // tablets or 300 dp on landscape tablets, divided by the cell width.
                if (Utils.isMidSizeScreen(mainActivity))
                    numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels) / Utils.getDisplayMetricsSafe(mainActivity).density - 60) / width);
                else if (Utils.isTablet(mainActivity) && Utils.isLandscape(mainActivity))
                    numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels) / Utils.getDisplayMetricsSafe(mainActivity).density - 300) / width);
                else if (Utils.isTablet(mainActivity))
                    numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels) / Utils.getDisplayMetricsSafe(mainActivity).density - 60) / width);
                else
                    numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels) / Utils.getDisplayMetricsSafe(mainActivity).density) / (width - 20));

                // Leaves the span untouched when the list does not use a grid manager.
                if (!(layoutManager instanceof GridLayoutManager))
                    return;

                // Ordinal 0 asks computeColumnCount with the raw mode; ordinal 1 uses the width
                // computed above, clamped to at least 1.
                switch (ErrorCodeTables.ordinal(listModeIndex)) {
                    case 0: {
                        ((GridLayoutManager) layoutManager).setSpanCount(computeColumnCount(listModeIndex));
                        break;
                    }

                    case 1: {
                        ((GridLayoutManager) layoutManager).setSpanCount(numColumns >= 1 ? numColumns : 1);
                        break;
                    }
                }

            } else {
                // With fixed column sizes the counts come from the stored column preferences
                // instead.
                switch (ErrorCodeTables.ordinal(listModeIndex)) {
                    case 0: {
                        ((GridLayoutManager) layoutManager).setSpanCount(computeColumnCount(listModeIndex));
                        break;
                    }

                    case 1: {
                        if (layoutManager instanceof GridLayoutManager)
                            ((GridLayoutManager) layoutManager).setSpanCount(computeGridColumns());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Caches the hosting activity, which must be a FlexMainActivity or the cast throws, and the
     * context used by later view setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mainActivity = (FlexMainActivity) requireActivity();
        context = getContext();

        useMetadataTitle =
                KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Builds the list screen; the adapter starts empty and gets its data only when
     * loadFolderContents posts it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After recreation, or whenever the context from onCreate is missing, the activity and
        // context are fetched again before views are set up.
        if (savedInstanceState != null) {
            mainActivity = (FlexMainActivity) getActivity();
            context = getContext();
        }

        if (context == null) {
            mainActivity = (FlexMainActivity) getActivity();
            context = getContext();
        }

        View view = inflater.inflate(R.layout.fragment_comic_folder_tree_expand,
                container, false);
        rootView = view;

        resumeButton =
                view.findViewById(R.id.resume_button);

        resumeButton.setClipToOutline(true);
        // Runs before comicList is assigned, as it touches only resumeButton and resumeComics;
        // with nothing read yet the button is hidden.
        updateResumeButton(null);

        comicList =
                view.findViewById(R.id.comic_list);

        comicList.setClipToOutline(true);
        // With splitting off, a second finger's touches go to the child already being touched
        // rather than to another item.
        comicList.setMotionEventSplittingEnabled(false);
        comicList.setHasFixedSize(false);

        ConstraintLayout bottomNavigationLayout = view.findViewById(R.id.constraintLayout3);
        bottomNavigationLayout.setClipToOutline(true);

        // Hides the resume button while scrolling toward later items and brings it back when
        // scrolling the other way; a dy of 0 counts as the other way.
        comicList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Blocks a new animation while one is in flight, so a stream of scroll events does not
            // restart the fade on every frame.
            private boolean animating = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!actionModeActive && resumeVisible) {
                    if (dy > 0) {
                        if (resumeButton.getVisibility() == View.GONE || animating)
                            return;

                        animating = true;

                        // Fades and shrinks to 90%, then sets GONE so the button no longer takes
                        // touches or space.
                        resumeButton.animate()
                                .scaleX(0.9f)
                                .scaleY(0.9f)
                                .alpha(0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        resumeButton.setVisibility(View.GONE);
                                        animating = false;
                                    }
                                }).start();

                    } else {
                        // Only a button that is already GONE is brought back.
                        if (resumeButton.getVisibility() != View.GONE || animating)
                            return;

                        animating = true;

                        // Made visible when the animation starts so the fade-in from alpha 0 can
                        // be seen.
                        resumeButton.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        resumeButton.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        animating = false;
                                    }
                                }).start();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Without change animations, notifyItemChanged rebinds a row in place, as openItem relies
        // on after reading.
        if (comicList.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            /* Disable crossfade */
            ((androidx.recyclerview.widget.SimpleItemAnimator) comicList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        Resources res = getResources();
        Resources.Theme theme = mainActivity.getTheme();

        // The fast scroller is built only when both drawables load; the thumb resource must be a
        // StateListDrawable for the cast to hold.
        StateListDrawable fastScrollVerticalThumbDrawable = (StateListDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.recycler_thumb_drawable, theme);
        Drawable fastScrollVerticalTrackDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.recycler_line_drawable, mainActivity.getTheme());
        getResources();

        if (fastScrollVerticalThumbDrawable != null && fastScrollVerticalTrackDrawable != null) {

            me.zhanghai.android.fastscroll.FastScrollerBuilder fastScroller = new me.zhanghai.android.fastscroll.FastScrollerBuilder(
                    comicList);

            fastScroller.setThumbDrawable(fastScrollVerticalThumbDrawable);
            fastScroller.setTrackDrawable(fastScrollVerticalTrackDrawable);

            // Track padding follows the list's own top and bottom padding so the thumb stays
            // within the scrolled content.
            fastScroller.setPadding(0,
                    comicList.getPaddingTop(), 0,
                    comicList.getPaddingBottom());

            // Popup label: the formatted volume title for a comic, the folder name otherwise, and
            // an empty string when the position is past the data set.
            fastScroller.setPopupTextProvider(
                    pos -> {
                        String name = "";

                        if (pos < comicAdapter.mDataSet.size()) {
                            FolderNode o = (FolderNode) comicAdapter.mDataSet.get(pos);

                            if (o instanceof FolderCover)
                                name = Utils.formatVolumeTitle(((FolderCover) o).comic);
                            else
                                name = ((ComicItem) o).name;
                        }

                        return name;
                    });

            fastScroller.setPopupStyle(TextViewStyler.LIST_STYLE::accept);
            fastScroller.build();
        }

        view.findViewById(R.id.close_button).setOnClickListener(
                new ActionClickListener(this, 1));

        CircleButton listMode =
                view.findViewById(R.id.list_mode);

        // The stored mode defaults to 1 and is normalized by fromPref; the icon and the layout
        // manager then branch on its ordinal.
        listModeIndex =
                KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1);

        listModeIndex = tables.ErrorCodeTables.fromPref(listModeIndex);

        switch (ErrorCodeTables.ordinal(listModeIndex)) {
            case 0: {
                listMode.setIcon(R.drawable.ic_view_grid_expanded_outline);
                break;
            }

            case 1: {
                listMode.setIcon(R.drawable.ic_view_grid_outline);
                break;
            }

            case 2: {
                listMode.setIcon(R.drawable.ic_view_list_outline);
                break;
            }
        }

        listMode.setOnClickListener(new MultiClickListener(this, listMode, 5));

        // Every mode uses a GridLayoutManager, ordinal 2 with one span, so onConfigurationChanged
        // can change spans without swapping managers.
        int mode = ErrorCodeTables.ordinal(listModeIndex);

        switch (mode) {

            case 0: {
                comicList.setLayoutManager(new GridLayoutManager(
                        (Context) mainActivity, computeColumnCount(listModeIndex)));
                break;
            }

            case 1: {
                comicList.setLayoutManager(new GridLayoutManager(
                        (Context) mainActivity, computeGridColumns()));
                break;
            }

            case 2: {
                comicList.setLayoutManager(new GridLayoutManager(
                        (Context) mainActivity, 1));
                break;
            }
        }

        comicAdapter = new LibraryAdapter((Activity) context);
        // Stable ids must be declared before setAdapter registers the adapter's observer, as
        // RecyclerView rejects the change afterwards.
        comicAdapter.setHasStableIds(true);
        comicList.setAdapter(comicAdapter);

        // Lets adapter rows open the per-comic popup menu through FragmentHost.
        comicAdapter.mEventListener = new FragmentHost();

        return view;
    }

    /**
     * Moves the first child of the activity's fragment_expand container into a new SwipeBackLayout
     * and reinserts that at index 0, keeping its stacking position, then loads currentFolder; a
     * null currentFolder leaves the list empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ViewGroup root_Layout =
                mainActivity.findViewById(R.id.fragment_expand);
        View slide = root_Layout.getChildAt(0);
        root_Layout.removeViewAt(0);

        slidingPanel = new SwipeBackLayout(this, slide);
        slidingPanel.setId(R.id.sliding_fragment_root);
        slide.setId(R.id.sliding_fragment_content);
        slidingPanel.addView(slide);

        root_Layout.addView(slidingPanel, 0);

        loadFolderContents(currentFolder);
    }

    /**
     * Turns selection mode on or off: locks swiping in the panel, view pager and slide view, swaps
     * the breadcrumb for the action bar, animates the resume button and bottom navigation, and
     * rewires the action buttons for an empty selection.
     */
    public void setActionMode(boolean enabled) {
        actionModeActive = enabled;
        slidingPanel.setEnabled(!enabled);

        rootView.findViewById(R.id.actionView).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.fileManagerBreadcrumb).setVisibility(enabled ? View.GONE : View.VISIBLE);

        LinearLayoutCompat bottomNavigation = rootView.findViewById(R.id.bottom_navigation);

        if (enabled) {
            if (resumeVisible) {
                // Shrinks to half size and fades out, hiding the resume button while selection
                // lasts.
                resumeButton.animate()
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                resumeButton.setVisibility(View.GONE);
                            }
                        }).start();
            }

            // start below the screen edge and slide in
            bottomNavigation.setY(bottomNavigation.getY() + bottomNavigation.getHeight()
                    + Utils.dpToPixels(context, 16));
            // setY moves the bar down by its height plus 16 dp through its translation, so
            // animating translationY to 0 slides it up into its laid-out place;
            // ShowViewOnStartListener makes it visible first.
            bottomNavigation.animate()
                    .translationY(0f)
                    .setListener(new ShowViewOnStartListener(bottomNavigation))
                    .start();
        }

        if (!enabled) {
            if (resumeVisible) {
                resumeButton.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                resumeButton.setVisibility(View.VISIBLE);
                            }
                        }).start();
            }

            // Slides the bar down by its height plus 16 dp, for example 147 px plus about 42 px at
            // density 2.625, after which HideViewOnEndListener sets it GONE.
            int height = bottomNavigation.getHeight();
            bottomNavigation.animate()
                    .translationY(Utils.dpToPixels(context, 16) + height)
                    .setListener(new HideViewOnEndListener(bottomNavigation))
                    .start();
        }

        comicAdapter.resetSelection();

        // Set after the animations, so on exit the action view ends GONE rather than the INVISIBLE
        // applied earlier.
        rootView.findViewById(R.id.actionView).setVisibility(enabled ? View.VISIBLE : View.GONE);
        ((ExtendedViewPager) mainActivity.findViewById(R.id.viewpager)).setLocked(enabled);
        ((ContentSlideView) mainActivity.findViewById(R.id.slide_view)).setLocked(enabled);

        rootView.findViewById(R.id.menu_sel_all_action_mode).setOnClickListener(new SelectAllClickListener(this, 0));
        comicAdapter.listener = new MultiCallbackDispatcher(this, 8);

        // Delete, collection, status and favorite start disabled for the new, empty selection, and
        // the counter below reads selected over the folder's comic count, such as 0/12.
        rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(false);
        rootView.findViewById(R.id.menu_delete_action_mode).setOnClickListener(new ActionModeClickListener2(this, 0));
        rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(false);
        rootView.findViewById(R.id.menu_collection_action_mode).setOnClickListener(new ActionClickListener(this, 0));
        rootView.findViewById(R.id.menu_status_action_mode).setEnabled(false);
        rootView.findViewById(R.id.menu_status_action_mode).setOnClickListener(new SelectAllClickListener(this, 1));

        CircleButton favoriteButton = rootView.findViewById(R.id.menu_favorite_action_mode);
        favoriteButton.setEnabled(false);
        favoriteButton.setOnClickListener(new ButtonClickListener(this, 7));

        ((TextView) rootView.findViewById(R.id.selectionText))
                .setText(String.format(Locale.getDefault(), "%d/%d",
                        comicAdapter.selectedItems.size(), selectedComics.size()));

        rootView.findViewById(R.id.menu_close_action_mode).setOnClickListener(new ActionModeClickListener2(this, 1));

        // Recomputes the resume target from resumeComics; this can hide the button but never shows
        // it.
        updateResumeButton(null);
        comicAdapter.resetSelection();
    }

    /**
     * Rebuilds the list for folder on a new thread: its direct subfolders, including synthetic
     * ones for paths that only appear deeper, sorted by title, then the folder's comics; a null
     * folder does nothing.
     */
    public void loadFolderContents(ComicItem folder) {
        if (folder == null)
            return;

        new Thread() {
            @Override
            public void run() {
                // Handler posts run in order, so the loading view turns on before, and off after,
                // the data swap posted below.
                mainHandler.post(new LoadingViewUpdater(LibraryFragment2.this, true));

                mainHandler.post(new ItemNameUpdater(LibraryFragment2.this, folder.name));
                mainHandler.post(new BreadcrumbUpdater(LibraryFragment2.this, folder));

                // Written from the worker thread, before the new data reaches the adapter.
                openedFolder = folder;

                ArrayList<FolderNode> nodes = new ArrayList<>();

                // The trailing slash keeps sibling names apart: for folder /lib/A, /lib/A/B
                // matches but /lib/AB does not.
                String path = folder.path.concat("/");

                ArrayList<ComicItem> tmp = new ArrayList<>();
                HashSet<String> pathSet = new HashSet<>();

                // Requires allFolders to be set; pathSet records which descendant paths have
                // entries of their own.
                for (ComicItem item : allFolders) {
                    if (item.path.startsWith(path)) {
                        pathSet.add(item.path);
                        tmp.add(item);
                    }
                }

                HashSet<String> folderSet = new HashSet<>();

                // For /lib/A, item /lib/A/B has no further slash and is a direct child; /lib/A/C/D
                // yields sub /lib/A/C, added as a synthetic folder only if neither allFolders nor
                // an earlier item produced it, so a later /lib/A/C/E adds nothing more.
                for (ComicItem item : tmp) {
                    String name = item.path.substring(path.length());
                    int sep = name.indexOf('/');

                    if (sep != -1) {
                        String sub = path.concat(name.substring(0, sep));

                        // intermediate folder without an entry of its own
                        if (!pathSet.contains(sub) && !folderSet.contains(sub)) {
                            folderSet.add(sub);

                            // Synthetic folder: id -1 and type 1, named after the path segment.
                            ComicItem cmp = new ComicItem();
                            cmp.id = -1;
                            cmp.type = 1;
                            cmp.name = name.substring(0, sep);
                            cmp.path = sub;

                            nodes.add(cmp);
                        }
                    } else {
                        folderSet.add(item.path);
                        nodes.add(item);
                    }
                }

                // Only folder entries are sorted, since the comparator casts each to ComicItem;
                // the comics appended next keep their order from allComics.
                Collections.sort(nodes, new ByTitleComparator());
                // A new list rather than a cleared one, so the list earlier handed to the adapter
                // and the pending items is not altered.
                selectedComics = new ArrayList<>();

                for (FolderCover cover : allComics) {
                    // Comics are matched to the folder by id, not by path.
                    if (cover.folderId == folder.id) {
                        nodes.add(cover);
                        selectedComics.add(cover.comic);
                    }
                }

                // openItem later reads the pending items by the same comic index used in this
                // list.
                KuroReaderApp.getInstance().setPendingItems(selectedComics);

                final ArrayList<FolderNode> nodeList = nodes;

                mainHandler.post(new Runnable() { // must execute on UI thread

                    @Override
                    public void run() {
                        // The list is replaced wholesale, so only a full notifyDataSetChanged
                        // describes the change.
                        comicAdapter.mDataSet = nodeList;
                        comicAdapter.newItems = selectedComics;
                        comicAdapter.notifyDataSetChanged();
                        comicList.setAdapter(comicAdapter);
                    }
                });

                mainHandler.post(new LoadingViewUpdater(LibraryFragment2.this, false));
            }

        }.start();
    }

    /**
     * Sets the comic the resume button opens: a given item is used as is, while null picks the
     * resumeComics entry with the largest lastRead, ties going to the later entry, and hides the
     * button if that value is 0 or the list is empty. For example, lastRead values 0, 500, 500
     * pick the third entry, and all zeros hide the button.
     */
    public void updateResumeButton(ComicBook item) {

        if (item == null) {
            if (resumeComics == null || resumeComics.size() == 0)
                item = null;
            else {
                ComicBook tmp = null;

                for (ComicBook cmp : resumeComics) {
                    if (tmp == null) {
                        tmp = cmp;
                        continue;
                    }

                    if (tmp.lastRead <= cmp.lastRead)
                        tmp = cmp;
                }

                item = tmp != null && tmp.lastRead != 0 ? tmp : null;
            }
        }

        // Only hides; making the button visible is left to the layout and to the animations in
        // setActionMode and the scroll listener.
        if (item == null) {
            resumeVisible = false;
            resumeButton.setVisibility(View.GONE);
        } else {
            resumeVisible = true;
            resumeButton.setOnClickListener(new DispatchingClickListener(this, item, 3));
        }
    }

    /**
     * Span count for ordinal 0: mode 3 always gets 1. With relative sizing the cell is the display
     * size times 2.9 for mode 1 or 1.5 for mode 2, so with a display size of 100 a 411 dp phone
     * gets 411 / 150 = 2 columns in mode 2 and 1 in mode 1, never fewer than 1; phones get no
     * margin here.
     */
    public int computeColumnCount(int listMode) {
        switch (listMode) {
            case 3: {
                return 1;
            }
        }

        if (KuroReaderApp.getInstance().prefs
                .getBooleanPref("use_relative_column_size", true)) {

            int ratio = 0;

            if (listMode == 1)
                ratio = 290;
            else if (listMode == 2)
                ratio = 150;

            int width = KuroReaderApp.getInstance().prefs
                    .getLibraryDefGridDisplaySize() * ratio / 100;
            int numColumns = 0;

            if (Utils.isMidSizeScreen(mainActivity))
                numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density - 60) / width);
            else if (Utils.isTablet(mainActivity) && Utils.isLandscape(mainActivity))
                numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density - 300) / width);
            else if (Utils.isTablet(mainActivity))
                numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density - 60) / width);
            else
                numColumns = (int) ((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density / (width));

            return (numColumns >= 1) ? numColumns : 1;
        }

        // Fixed sizing: the category column preferences default to 6 in landscape and 3 in
        // portrait, clamped to at least 1.
        AppPreferences prefs = KuroReaderApp.getInstance().prefs;
        boolean landscape = Utils.isLandscape(mainActivity);

        return Math.max(1, prefs.getIntPref(
                (landscape ? "lib_cat_landscape_column_size" : "lib_cat_portrait_column_size"),
                (landscape ? 6 : 3)));
    }

    /**
     * Span count for ordinal 1: relative sizing uses a cell of display size times 1.4, 20 dp
     * narrower on phones, floored at 1; fixed sizing returns the stored landscape or portrait
     * column count, defaulting to 6 and 3, as stored.
     */
    public int computeGridColumns() {
        if (KuroReaderApp.getInstance().prefs
                .getBooleanPref("use_relative_column_size", true)) {

            int width = KuroReaderApp.getInstance().prefs
                    .getLibraryDefGridDisplaySize() * 140 / 100;
            int numColumns = 0;

            if (Utils.isMidSizeScreen(mainActivity))
                numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density - 60) / width);
            else if (Utils.isTablet(mainActivity) && Utils.isLandscape(mainActivity))
                numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density - 300) / width);
            else if (Utils.isTablet(mainActivity))
                numColumns = (int) (((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density - 60) / width);
            else
                numColumns = (int) ((float) (Utils.getDisplayMetricsSafe(mainActivity).widthPixels)
                        / Utils.getDisplayMetricsSafe(mainActivity).density / (width - 20));

            return (numColumns >= 1) ? numColumns : 1;

        } else {
            return Utils.isLandscape(mainActivity) ?
                    KuroReaderApp.getInstance().prefs.getIntPref(
                            "landscape_column_size", 6) :
                    KuroReaderApp.getInstance().prefs.getIntPref(
                            "portrait_column_size", 3);
        }
    }

    /**
     * Refreshes the row of the comic at position in the folder's comic list and makes it the
     * resume target. Comics follow the folder rows, so with 3 folders and 5 comics, position 2
     * maps to 8 - 5 + 2 = 5, the third comic.
     */
    public void openItem(int position) {
        int itemPos =
                (comicAdapter.getItemCount() - selectedComics.size()) + position;

        LibraryAdapter adapter = comicAdapter;

        // Only needed when rows show status or progress: a bound row gets a PageStatusThread for
        // its comic, an unbound one is rebound later through notifyItemChanged, which is also the
        // fallback for any failure such as a wrong holder type.
        if (adapter.showBookStatus || adapter.showBookProgress) {
            try {
                ComicOrCategoryViewHolder holder = (ComicOrCategoryViewHolder)
                        adapter.mRecyclerView.findViewHolderForAdapterPosition(itemPos);

                if (holder != null) {
                    FolderNode tmp = (FolderNode) adapter.mDataSet.get(holder.getAdapterPosition());
                    ComicBook comic = ((FolderCover) tmp).comic;
                    new PageStatusThread(adapter, holder, comic).start();

                } else
                    adapter.notifyItemChanged(itemPos);

            } catch (Exception e) {
                adapter.notifyItemChanged(itemPos);
            }
        }

        // Reads the application's pending items, set from selectedComics when the folder loaded,
        // so position picks the same comic.
        updateResumeButton(KuroReaderApp.getInstance().pendingItems.get(position));
    }

    /**
     * Scrolls the comic's row into view and installs an exit shared-element callback that maps
     * cover_transit to its cover image, using the same index translation as openItem.
     */
    public void prepareCoverTransition(int position) {
        try {
            int itemPos = comicAdapter.getItemCount() - selectedComics.size() + position;
            comicList.scrollToPosition(itemPos);

            androidx.core.app.SharedElementCallback callback = new androidx.core.app.SharedElementCallback() {
                @Override
                public void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
                    RecyclerView.ViewHolder holder = comicList.findViewHolderForAdapterPosition(itemPos);
                    // Clearing first leaves the cover as the only shared element; when no
                    // ComicViewHolder is bound at that position, nothing is shared.
                    map.clear();

                    if (holder instanceof ComicViewHolder)
                        map.put("cover_transit", ((ComicViewHolder) holder).coverImage);
                }
            };

            mainActivity.setExitSharedElementCallback(callback);
        } catch (Exception e) {
            // the transition is optional
        }
    }

    /**
     * Popup of actions for one comic; item must be a FolderCover, which FragmentHost checks before
     * building it, and each button routed to onClick dismisses the popup once its action has run.
     */
    public final class ComicPopupMenu extends AnimatedPopup implements View.OnClickListener {

        public final FolderNode item;

        public final int position;

        /**
         * Taken from the cover at construction; the favorite icon and tooltip reflect its state at
         * that moment.
         */
        public ComicBook comic;

        public final View popupView;

        public final LibraryFragment2 fragment = LibraryFragment2.this;

        public ComicPopupMenu(Context context, FolderNode item, int position) {
            super(context);

            this.item = item;
            this.position = position;
            this.comic = ((FolderCover) item).comic;

            View view = View.inflate(context, R.layout.popup_menu_comics, null);
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setClipToOutline(true);
            popupView = view;

            setFocusable(true);

            Resources res = LibraryFragment2.this.getResources();
            Resources.Theme theme = mainActivity.getTheme();
            Drawable bg = androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.popup_window_bg, theme);
            setBackgroundDrawable(bg);

            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            int paddingPx = Utils.dpToPixels(context, 12);

            // The height is set explicitly rather than wrapped, so the content is measured
            // unconstrained and 12 dp is added on top.
            popupView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            setHeight(popupView.getMeasuredHeight() + paddingPx);

            setElevation(4);

            // Guarded to API level M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                setOverlapAnchor(true);

            int[] ids = new int[]{
                    R.id.btn_info,
                    R.id.btn_remove,
                    R.id.popup_collection,
                    R.id.popup_change_cover,
                    R.id.popup_edit,
                    R.id.popup_share,
                    R.id.popup_multi_select
            };

            // These buttons all route to onClick; the favorite button has its own toggle listener
            // below.
            for (int id : ids)
                popupView.findViewById(id).setOnClickListener(this);

            CircleButton favoriteButton = popupView.findViewById(R.id.btn_favorite);
            favoriteButton.setIcon(comic.favorite ?
                    R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
            favoriteButton.setTooltip(comic.favorite ?
                    R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);

            favoriteButton.setOnClickListener(new SwitchClickListener(this, favoriteButton, 6));
        }

        private void removeComic() {
            DeleteComicsDialog
                    .newInstance(new ArrayList<>(Collections.singletonList(comic)))
                    .show(LibraryFragment2.this.getParentFragmentManager(), "batch_delete");
        }

        @Override
        public void onClick(View view) {
            BaseDialogFragment dialog;

            switch (view.getId()) {
                // Editing shows the pro dialog.
                case R.id.popup_edit: {
                    dialog = BeAProDialog.newInstance();
                    dialog.show(mainActivity.getSupportFragmentManager(), "dialog_pro");
                    break;
                }

                // Shows a loading dialog whose callback builds a page preview sheet for choosing
                // the new cover; if that fails, an alert shows the message ArchiveError derives
                // from the exception.
                case R.id.popup_change_cover: {
                    dialog = LoadingDialog.newInstance();

                    LoadingDialog.LoadingCallback callback =
                            new LoadingDialog.LoadingCallback() {

                                @Override
                                public void doWork() {
                                    PagesPreviewSheet tmp = PagesPreviewSheet.newInstance();
                                    tmp.titleRes = R.string.choose_page;
                                    tmp.setup(comic,
                                            KuroReaderApp.getInstance().prefs, LibraryFragment2.this.getContext());

                                    tmp.adapter.clickListener = new MultiActionListener(ComicPopupMenu.this, tmp, 4);

                                    tmp.show(LibraryFragment2.this.getChildFragmentManager(), "dialog_cnt");
                                }

                                @Override
                                public void onError(Exception exception) {
                                    super.onError(exception);

                                    AlertDialogFragment dlg = AlertDialogFragment.newInstance();
                                    dlg.configure(R.string.error_opening_file,
                                            new ArchiveError(exception).getErrorStringRes(),
                                            false, false, new AlertDialogFragment.DialogCallback() {

                                                @Override
                                                public void onConfirm() {
                                                    dlg.dismiss();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onDismiss() {

                                                }
                                            });

                                    dlg.show(LibraryFragment2.this.getChildFragmentManager(), "dialog_error");
                                }

                            };

                    // The callback gets its dialog before configure hands the callback over.
                    callback.fragment = dialog;
                    ((LoadingDialog) dialog).configure(R.string.loading_comic, callback);
                    dialog.show(LibraryFragment2.this.getChildFragmentManager(), "loading_fragment");
                    break;
                }

                case R.id.popup_collection: {
                    dialog = CollectionListDialog.newInstance(comic);
                    dialog.show(mainActivity.getSupportFragmentManager(), "manage_collection_dialog");
                    break;
                }

                // Deletion goes through DeleteComicsDialog with a mutable one-element list holding
                // this comic.
                case R.id.btn_remove: {
                    removeComic();
                    break;
                }

                // Adds the info fragment into fragment_expand and puts it on the back stack so
                // Back removes it; the same animation is used for enter and exit.
                case R.id.btn_info: {
                    ComicInfoFragment fragment = ComicInfoFragment.newInstance(this.comic);
                    androidx.fragment.app.FragmentManager mFragmentManager = mainActivity.getSupportFragmentManager();

                    androidx.fragment.app.FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.translate_to_right, R.anim.translate_to_right);
                    transaction.add(R.id.fragment_expand, fragment, null);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                }

                case R.id.popup_multi_select: {
                    setActionMode(true);
                    break;
                }

                case R.id.popup_share: {
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("application/*");
                        Uri fileUri;

                        if (Build.VERSION.SDK_INT >= 24) {
                            fileUri = FileProvider.getUriForFile(mainActivity,
                                    mainActivity.getPackageName() + ".provider", comic.getFile());

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // allow read for all apps
                            for (ResolveInfo resolve :
                                    mainActivity.getPackageManager().queryIntentActivities(intent,
                                            PackageManager.MATCH_DEFAULT_ONLY))
                                    mainActivity.getApplicationContext().grantUriPermission(
                                            resolve.activityInfo.packageName, fileUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        } else
                            fileUri = Uri.fromFile(comic.getFile());

                        intent.putExtra("android.intent.extra.STREAM", fileUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LibraryFragment2.this.startActivity(intent, null);

                    } catch (ActivityNotFoundException e) {
                        AlertToast.showToastText(mainActivity, R.drawable.ic_warning,
                                mainActivity.getString(R.string.share_error),
                                mainActivity.getString(R.string.share_error_noapp));

                    } catch (Exception e) {
                        AlertToast.showToastText(mainActivity, R.drawable.ic_warning,
                                mainActivity.getString(R.string.share_error),
                                mainActivity.getString(R.string.share_error_unknown));
                    }

                    break;
                }
            }

            // Runs after every branch, so the popup closes whichever action was chosen.
            dismiss();
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    /**
     * Maps cover_transit to the cover of the row at position, which must already be an adapter
     * position; unlike prepareCoverTransition it keeps any existing mappings.
     */
    public static final class CoverTransitCallback extends androidx.core.app.SharedElementCallback {

        public final LibraryFragment2 fragment;

        public final int position;

        public CoverTransitCallback(LibraryFragment2 fragment, int position) {
            super();
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void onMapSharedElements(java.util.List<String> names, Map<String, View> transits) {
            RecyclerView.ViewHolder holder = fragment.comicList.findViewHolderForAdapterPosition(position);

            if (holder instanceof ComicViewHolder)
                transits.put("cover_transit", ((ComicViewHolder) holder).coverImage);
        }
    }

    /**
     * Scrolls the list to an adapter position when run; the list's layout manager must be set by
     * then.
     */
    public static final class ScrollToPositionRunnable implements Runnable {

        public final LibraryFragment2 fragment;

        public final int position;

        public ScrollToPositionRunnable(LibraryFragment2 fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void run() {
            fragment.comicList.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * The adapter's host: gives the list listeners this fragment and its per-comic menu.
     */
    public final class FragmentHost implements LibraryAdapter.Host {
        public final LibraryFragment2 fragment = LibraryFragment2.this;

        /**
         * Only comic covers get a menu, folder entries are ignored, and layout is passed on as the
         * popup's position.
         */
        public void showItemMenu(View view, FolderNode item, int layout) {
            if (item instanceof FolderCover)
                new ComicPopupMenu(mainActivity, item, layout).showAsDropDown(view);
        }
    }
}
