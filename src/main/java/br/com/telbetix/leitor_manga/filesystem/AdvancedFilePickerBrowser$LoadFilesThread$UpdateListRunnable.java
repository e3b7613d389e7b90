package br.com.telbetix.leitor_manga.filesystem;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.list.FileListAdapter;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;

/**
 * Applies a finished listing on the UI thread.
 */
public final class AdvancedFilePickerBrowser$LoadFilesThread$UpdateListRunnable implements Runnable {
    public final AdvancedFilePickerBrowser$LoadFilesThread loadThread;
    public final ArrayList<FileItem> items;
    public final Activity activity;

    @Override
    public final void run() {
        // Checked here, on the thread that writes lastLoadTimestamp, so a navigation made after
        // posting still wins.
        if (loadThread.loadTimestamp != loadThread.browser.lastLoadTimestamp) {
            return;
        }
        loadThread.browser.fileItems = items;
        // Ordinals 0 and 2 use a list and 1 uses a grid. Any other ordinal keeps the current
        // layout manager.
        switch (KuroReaderApp.getInstance().preferences.getViewMode().ordinal()) {
        case 0:
        case 2:
            loadThread.browser.fileList.setLayoutManager(new LinearLayoutManager(1));
            loadThread.browser.adapter.isGridMode = false;
            loadThread.browser.fileList.setItemViewCacheSize(3);
            break;
        case 1:
            Activity activity = this.activity;
            // Columns are the screen width in dp divided by 130, never fewer than 3. For example,
            // 1600 px at density 2.0 is 800 dp, giving 6 columns, and 1080 px at 2.625 gives 3.
            loadThread.browser.fileList.setLayoutManager(new GridLayoutManager(activity, Math.max(3, (int) (Utils.getDisplayMetricsSafe(activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density / 130.0f))));
            loadThread.browser.adapter.isGridMode = true;
            loadThread.browser.fileList.setItemViewCacheSize(3);
            break;
        }
        loadThread.browser.adapter.viewMode = KuroReaderApp.getInstance().preferences.getViewMode();
        AdvancedFilePickerBrowser advancedFilePickerBrowser2 = loadThread.browser;
        FileListAdapter fileListAdapter = advancedFilePickerBrowser2.adapter;
        ArrayList<FileItem> arrayList = advancedFilePickerBrowser2.fileItems;
        // The adapter gets a copy, so showFolder clearing fileItems later leaves these rows
        // intact.
        fileListAdapter.items.clear();
        fileListAdapter.items.addAll(arrayList);
        AdvancedFilePickerBrowser advancedFilePickerBrowser3 = loadThread.browser;
        // Setting the adapter again rebinds every row for the new layout manager and grid flag.
        advancedFilePickerBrowser3.fileList.setAdapter(advancedFilePickerBrowser3.adapter);
        // The swipe layout is shown even for an empty folder so pull-to-refresh still works there.
        if (loadThread.browser.fileItems.isEmpty()) {
            loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
            loadThread.browser.emptyView.setVisibility(View.VISIBLE);
        } else {
            loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
            loadThread.browser.emptyView.setVisibility(View.GONE);
        }
        loadThread.browser.selectionActionLayout.setVisibility(View.VISIBLE);
        loadThread.browser.loadingView.setVisibility(View.GONE);
        // Plays the animation chosen in showFolder, or none when it was cleared.
        loadThread.browser.fileList.scheduleLayoutAnimation();
    }

    public AdvancedFilePickerBrowser$LoadFilesThread$UpdateListRunnable(AdvancedFilePickerBrowser$LoadFilesThread advancedFileManagerHome$LoadFilesThread, ArrayList<FileItem> arrayList, Activity activity) {
        this.loadThread = advancedFileManagerHome$LoadFilesThread;
        this.items = arrayList;
        this.activity = activity;
    }
}
