/*
 * Loads one folder's listing off the UI thread for FileListFragment.openFolder and hands the
 * result back on the UI thread. run refreshes the fragment's file manager, lists children with
 * filters from the driver's settings, saves the folder and current path as prefs, then posts
 * LoadedFilesRunnable; that runnable, not this thread, drops stale results. An ErrorCodeException
 * is posted as LoadErrorRunnable only while requestTime still matches the fragment's latest stamp.
 */
package app.library.ui;

import app.login.ErrorCodeException;
import app.util.AppPreferences;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;

import java.util.ArrayList;

public final class FileLoadThread extends Thread {
    public final FileItem folder;
    public final long requestTime;
    public final FileListFragment fragment;
    public final FileItem previousRoot;
    
    public FileLoadThread(FileListFragment fragment, FileItem folder, long requestTime, FileItem previousRoot) {
        this.fragment = fragment;
        this.folder = folder;
        this.requestTime = requestTime;
        this.previousRoot = previousRoot;
    }
    
    @Override
    public void run() {
        try {
            fragment.fileManager.refresh();
            ArrayList<FileItem> files = fragment.fileManager.listChildren(FilterOptions.fromSettings(fragment.fileManager.driver));
            
            AppPreferences prefs = KuroReaderApp.getInstance().prefs;
            prefs.editor.putString("last_provider_path", folder.serialize());
            prefs.editor.apply();
            AppPreferences homePrefs = KuroReaderApp.getInstance().prefs;
            homePrefs.editor.putString("last_provider_home_path", fragment.fileManager.currentFile.path);
            homePrefs.editor.apply();
            
            // A null listing posts nothing, so the loading state stays as openFolder left it.
            if (files != null) {
                fragment.activity.runOnUiThread(new LoadedFilesRunnable(this, files));
            }
        } catch (ErrorCodeException e) {
            if (requestTime != fragment.lastRequestTime) {
                return;
            }
            
            fragment.getHostActivity().runOnUiThread(new LoadErrorRunnable(this, e));
            e.printStackTrace();
        }
    }
}
