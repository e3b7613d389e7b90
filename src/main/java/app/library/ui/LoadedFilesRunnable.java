/*
 * Applies a loaded listing on the UI thread when its request is still the latest. It stores the
 * list as the fragment's entries, builds a layout manager for the saved list mode, copies the
 * entries into the adapter, toggles the no-files view, shows the summary and plays the layout
 * animation.
 */
package app.library.ui;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;

public final class LoadedFilesRunnable implements Runnable {
    
    public final ArrayList<FileItem> files;
    public final FileLoadThread loader;
    
    public LoadedFilesRunnable(FileLoadThread loader, ArrayList<FileItem> result) {
        this.loader = loader;
        this.files = result;
    }
    
    @Override
    public void run() {
        // Ignore results of an outdated request
        if (loader.requestTime != loader.fragment.lastRequestTime) {
            return;
        }
        // The thread's list becomes entries itself, and the adapter gets the same references
        // through addAll below.
        loader.fragment.entries = files;
        
        RecyclerView fileList = loader.fragment.fileList;
        switch (loader.fragment.app.prefs.getFileListMode()) {
            // List and compact modes share a linear layout; the adapter's viewMode set below tells
            // them apart.
            case MODE_LIST:
            case MODE_COMPACT:
                fileList.setLayoutManager(new LinearLayoutManager(loader.fragment.activity));
                loader.fragment.adapter.isGridMode = false;
                fileList.setItemViewCacheSize(3);
                break;
            case MODE_GRID:
                // Column formulas must match onConfigurationChanged. Plain layout: dp width / 130,
                // with at least 3 columns; for example, 411 dp gives 3. Wide layout: (dp width -
                // infoWidth in dp) / 140, with at least 4 columns.
                if (loader.fragment.isWideLayout() && loader.fragment.infoFragment != null) {
                    int columnas = 0;
                    int infoWidth = loader.fragment.infoFragment.isHidden() ? Utils.getDimenPixelSize(loader.fragment.activity, R.dimen.files_storage_panel_width)
                            : Utils.getDimenPixelSize(loader.fragment.activity, R.dimen.files_storage_panel_width)
                                    + Utils.getDimenPixelSize(loader.fragment.activity, R.dimen.files_info_panel_width);
                    // Example in wide layout: 2560 px at density 2 is 1280 dp; with infoWidth 800
                    // px, that is 400 dp, (1280 - 400) / 140 = 6.28, giving 6 columns.
                    columnas = (int) ((Utils.getDisplayMetricsSafe(loader.fragment.activity).widthPixels / Utils
                                    .getDisplayMetricsSafe(loader.fragment.activity).density)
                                    - infoWidth / Utils.getDisplayMetricsSafe(loader.fragment.activity).density)
                            / 140;
                    fileList.setLayoutManager(
                            new GridLayoutManager(loader.fragment.activity, Math.max(4, columnas)));
                } else {
                    int columnas = 0;
                    columnas = (int) (Utils.getDisplayMetricsSafe(loader.fragment.activity).widthPixels
                            / Utils.getDisplayMetricsSafe(loader.fragment.activity).density)
                            / 130;
                    fileList.setLayoutManager(
                            new GridLayoutManager(loader.fragment.activity, Math.max(3, columnas)));
                }
                loader.fragment.adapter.isGridMode = true;
                fileList.setItemViewCacheSize(3);
                break;
        }
        loader.fragment.adapter.viewMode = loader.fragment.app.prefs.getFileListMode();
        loader.fragment.adapter.items.clear();
        loader.fragment.adapter.items.addAll(loader.fragment.entries);
        // The adapter rows are replaced in bulk without notifying, and setting the adapter again
        // makes the list rebind every row against the new layout manager.
        loader.fragment.fileList.setAdapter(loader.fragment.adapter);
        // The list container is shown either way; an empty folder also shows the no-files view
        // over it.
        if (loader.fragment.entries.isEmpty()) {
            loader.fragment.swipeRefresh.setVisibility(View.VISIBLE);
            loader.fragment.noFiles.setVisibility(View.VISIBLE);
        } else {
            loader.fragment.swipeRefresh.setVisibility(View.VISIBLE);
            loader.fragment.noFiles.setVisibility(View.GONE);
        }
        
        // Counts and sizes come from entries set above, and the app-wide file list is republished
        // from it.
        loader.fragment.updateFileSummary(true);
        loader.fragment.connectionErrorLayout.setVisibility(View.GONE);
        loader.fragment.loadingView.setVisibility(View.GONE);
        // Plays the animation openFolder set, or none when it was cleared.
        loader.fragment.fileList.scheduleLayoutAnimation();
    }
}
