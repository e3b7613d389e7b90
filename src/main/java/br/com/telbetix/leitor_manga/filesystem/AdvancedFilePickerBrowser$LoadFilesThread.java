package br.com.telbetix.leitor_manga.filesystem;

import android.app.Activity;

import app.login.ErrorCodeException;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.ArrayList;

/**
 * Lists the children of picker.currentRoot off the UI thread. All UI changes are posted back to
 * the activity.
 */
public final class AdvancedFilePickerBrowser$LoadFilesThread extends Thread {

    public final AdvancedFilePickerBrowser browser;
    public final long loadTimestamp;
    public final FileItem previousFolder;

    @Override
    public final void run() {
        try {
            // Both refresh and listing may block, which is why they run on this thread.
            browser.picker.refresh();
            FileManagerHome fileManagerHome = browser.picker;
            StorageDriver<?> storageDriver = fileManagerHome.driver;
            // Only folders are offered for picking. Hidden ones follow the preference.
            FilterOptions filterOptions = new FilterOptions();
            filterOptions.showEbooks = false;
            filterOptions.showImages = false;
            filterOptions.showFolders = true;
            filterOptions.showPdf = false;
            filterOptions.showHidden = KuroReaderApp.getInstance().preferences.isShowHiddenFiles();
            filterOptions.showArchives = false;
            ArrayList<FileItem> files = fileManagerHome.listChildren(filterOptions);
            // A null result posts nothing, so the screen stays as showFolder left it.
            if (files != null) {
                Activity activity = browser.k();
                // A null activity means the fragment is detached, and the result is discarded.
                if (activity != null) {
                    activity.runOnUiThread(new AdvancedFilePickerBrowser$LoadFilesThread$UpdateListRunnable(this, files, activity));
                }
            }
        } catch (ErrorCodeException e5) {
            // Errors from a superseded load are ignored. Success results are checked on the UI
            // thread instead.
            if (this.loadTimestamp != browser.lastLoadTimestamp) {
                return;
            }
            Activity activity2 = browser.k();
            if (activity2 != null) {
                activity2.runOnUiThread(new AdvancedFilePickerBrowser$LoadFilesThread$ErrorRunnable(this, e5));
            }
            e5.printStackTrace();
        }
    }

    public AdvancedFilePickerBrowser$LoadFilesThread(AdvancedFilePickerBrowser advancedFilePickerBrowser, long j5, FileItem fileItem) {
        this.browser = advancedFilePickerBrowser;
        this.loadTimestamp = j5;
        this.previousFolder = fileItem;
    }
}
