package br.com.telbetix.leitor_manga.filesystem;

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
import androidx.fragment.app.m_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.z;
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
import fastscroll.ComicSourceFactory;
import fastscroll.FastScrollerBuilder;
import handlers.BrowserActionHandler;
import handlers.BrowserClickHandler;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.DispatchListener;
import app.util.TextViewStyler;
import app.ui.AlertToast;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Fragment that browses folders through a FileManagerHome. A null currentRoot shows the home view
 * with the storage providers; any other value shows that folder's list.
 */
public class AdvancedFilePickerBrowser extends m_2 {

    /**
     * Holds the last loaded folder's items. The adapter keeps its own copy, so clearing this list
     * does not empty the visible rows.
     */
    public ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    /**
     * Stamp of the newest showFolder call. Background results carrying any other stamp are
     * dropped, so only the latest navigation can change the screen.
     */
    public long lastLoadTimestamp = 0;

    public RecyclerView fileList;
    public ConstraintLayout root;
    public NestedScrollView homeScroll;
    public FileListAdapter adapter;
    public FileManagerHome picker;
    public View secondToolbar;
    public View loadingView;
    public View emptyView;
    public SelectionListener selectionListener;
    public SwipeRefreshLayout swipeRefresh;
    public View selectionActionLayout;
    public BreadcrumbLayoutView breadcrumb;
    public IconButton sortButton;

    /**
     * Wires the inflated layout. The cast requires the layout root to be a ConstraintLayout.
     */
    @Override
    public final void W(View view, Bundle savedInstanceState) {
        root = (ConstraintLayout) view;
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

        // The refresh button is optional and only exists in some layout variants, so a missing one
        // is skipped rather than dereferenced.
        if (root.findViewById(R.id.refresh_button) != null) {
            root.findViewById(R.id.refresh_button).setOnClickListener(new ButtonActionListener(this, 5));
        }

        sortButton.setOnClickListener(new BrowserClickHandler(this, 1));
        // A 180 degree icon marks the inverted sort order. It is read once here.
        sortButton.getImage().setRotation(KuroReaderApp.getInstance().preferences.isSortInverted() ? 180.0f : 0.0f);
        updateSortLabel();

        root.findViewById(R.id.close_selector_button)
            .setOnClickListener(new BrowserClickHandler(this, 0));
        adapter = new FileListAdapter(f0());
        adapter.listener = new FileListAdapter.FileActionListener() {
            @Override
            public void onItemClick(FileItem fileItem) {
            }

            @Override
            public void onItemLongPress(View view6, FileItem fileItem, int i3, int i4) {
                if (fileItem.isDirectory) {
                    picker.driver.getCapabilities().contains(FileManagerHome.Capability.FOLDER_OPTIONS);
                }
            }

            @Override
            public void onItemContextClick(View view6, FileItem fileItem) {
                // Only directories react. An unreadable folder (isSelectable false) shows a toast
                // and the browser stays where it is.
                if (fileItem.isDirectory) {
                    if (fileItem.isSelectable) {
                        showFolder(fileItem);
                        return;
                    }
                    AlertToast.showToastText(k(), R.drawable.ic_folder_lock_outline, k().getString(R.string.folder_not_read), null);
                }
            }

            @Override
            public void onPressStart() {
            }
        };
        fileList.setAdapter(adapter);
        if (fileList.getItemAnimator() instanceof z) {
            ((z) fileList.getItemAnimator()).C1 = false;
        }
        StateListDrawable stateListDrawable = (StateListDrawable) ResourcesCompat.getDrawable(
                y(),
                R.drawable.recycler_thumb_drawable,
                k().getTheme()
        );
        Drawable drawableB = ResourcesCompat.getDrawable(
                y(),
                R.drawable.recycler_line_drawable,
                k().getTheme()
        );
        y();
        // The fast scroller is built only when both drawables resolve. Otherwise the list simply
        // has no fast scroller.
        if (!(stateListDrawable == null || drawableB == null)) {
            FastScrollerBuilder fastScroller = new FastScrollerBuilder(fileList);
            fastScroller.thumbDrawable = stateListDrawable;
            fastScroller.trackDrawable = drawableB;
            fastScroller.setPadding(fileList.getPaddingTop(), fileList.getPaddingBottom());
            // The popup label for a position comes from the adapter, so it follows whatever sort
            // the adapter applied.
            fastScroller.sectionProvider = new ComicSourceFactory() {
                @Override
                public final String getSectionText(int i8) {
                    return adapter.getSectionName(i8);
                }
            };
            fastScroller.popupStyle = TextViewStyler.LIST_STYLE;
            fastScroller.build();
        }

        root.findViewById(R.id.up_button)
            .setOnClickListener(new ActionClickListener2(this, 8));

        // Drivers are added local first, then SAF. showDrivers lists them in that order.
        picker = new FileManagerHome(this, k());
        picker.fastAccessEditable  = false;
        picker.addDriver(new LocalFileSystem(picker.context));
        picker.addDriver(new SafFileSystem(picker.context));
        LinearLayoutCompat  linearLayout2 = root.findViewById(R.id.providers_view);
        // Clear first so a repeated view setup does not duplicate provider entries. The tip card
        // is added after the drivers so it stays last.
        linearLayout2.removeAllViews();

        picker.showDrivers(linearLayout2);

        TipCardView tipCardView = new TipCardView(root.getContext(), null);
        tipCardView.setIcon(R.drawable.ic_help_outline);
        tipCardView.setTitle(R.string.file_picker_not_find);
        tipCardView.setMessage(R.string.file_picker_not_find_message);
        BrowserActionHandler actionOnClickListener = new BrowserActionHandler(this, 1);
        tipCardView.actionIcon = R.drawable.ic_add;
        tipCardView.actionText = R.string.file_picker_title;
        tipCardView.actionListener = actionOnClickListener;
        tipCardView.updateAction();
        linearLayout2.addView(tipCardView);

        breadcrumb = root.findViewById(R.id.fileManagerBreadcrumb);
        breadcrumb.setListener(new BreadcrumbLayoutView.OnItemClickListener() {
            @Override public void onItemClick(Breadcrumb.Item item) {
                // Builds the target from the current driver's provider id and connection. If that
                // fails, the trace is printed and no navigation happens.
                try {
                    FileItem fileItem = FileItem.create(picker.driver.getProviderInfo().provider.id, picker.driver.connection, item.path);
                    showFolder(fileItem);
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns false only when there is no current file or root, leaving back handling to the
     * caller. In every other case it navigates and returns true.
     */
    public final boolean navigateUp() {
        if (root.findViewById(R.id.permission_frame) != null) {
            ((ViewGroup) root.findViewById(R.id.permission_frame)).removeAllViews();
        }
        if (picker.currentFile == null || picker.currentRoot == null) {
            return false;
        }
        // Go to the parent only while the current folder is still below the root
        if (!Utils.normalizeDirPath(picker.currentFile.path)
            .equals(Utils.normalizeDirPath(picker.currentRoot.path))
            && Utils.normalizeDirPath(picker.currentRoot.path)
            .startsWith(Utils.normalizeDirPath(picker.currentFile.path)))
        {
            // currentFile is the top boundary. With file "/sdcard" and root "/sdcard/Manga" this
            // shows "/sdcard". When root equals file, or lies outside it, the home view is shown
            // instead.
            showFolder(picker.currentRoot.getParent());
            return true;
        }
        showFolder(null);
        return true;
    }

    /**
     * The swipe spinner stops at once because showFolder shows the loading view instead. A null
     * root reloads the home view.
     */
    public final void onRefresh() {
        swipeRefresh.setRefreshing(false);
        showFolder(picker.currentRoot);
    }

    /**
     * Null shows the home view with no background work. Otherwise the screen switches to the
     * loading state and a thread lists the folder.
     */
    public final void showFolder(final FileItem fileItem) {
        final long loadTimestamp;
        // The stamp is set before the thread starts, so results from any earlier thread are
        // ignored from now on.
        lastLoadTimestamp = loadTimestamp = System.currentTimeMillis();
        // Kept so that errors 12 and 13 can restore the folder that was open before.
        final FileItem previousFolder = picker.currentRoot;
        picker.currentRoot = fileItem;
        if (fileItem != null) {
            TextView textView = selectionActionLayout.findViewById(R.id.current_folder_value);
            textView.setText(fileItem.name);
            homeScroll.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            secondToolbar.setVisibility(View.VISIBLE);
            root.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(true);
            // Animation is off unless the preference is set.
            if (KuroReaderApp.getInstance().preferences.getBoolean("files_animate_list", false)) {
                LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(o(), R.anim.recycler_list_animation);
                fileList.setLayoutAnimation(loadLayoutAnimation);
            } else {
                fileList.setLayoutAnimation(null);
            }
            if (breadcrumb != null) {
                BreadcrumbLayoutView bLayoutView = breadcrumb;
                bLayoutView.setData(picker.driver.getBreadcrumb(fileItem));
            }
            fileItems.clear();
            new AdvancedFilePickerBrowser$LoadFilesThread(this, loadTimestamp, previousFolder).start();
            return;
        }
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

    public interface SelectionListener {
        void onCancelled();

        void onFileSelected(FileItem fileItem);
    }

    /**
     * The view is not attached here (attachToRoot false). Its root must be a ConstraintLayout for
     * the cast in W.
     */
    @Override
    public final View K(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_advanced_file_picker_browser, viewGroup, false);
        return inflate;
    }

    /**
     * An unrecognised sort type leaves the button text unchanged.
     */
    public final void updateSortLabel() {
        switch (KuroReaderApp.getInstance().preferences.getSortType()) {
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
}
