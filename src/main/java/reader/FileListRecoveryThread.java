/*
 * Background thread given the reader and the browser of its last folder. run fills the app and
 * fragment state from a fresh listing, then refreshes the comic buttons on the UI thread.
 */
package reader;

import java.util.ArrayList;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;

/**
 * Rebuilds the file list the reader was opened from after the process was killed: lists the
 * last browsed folder again, stores it as the app's folder list and gives the reader its
 * previous and next files.
 */
public final class FileListRecoveryThread extends Thread {
    public final ReaderFragment fragment;
    public final FileManagerHome browser;

    public FileListRecoveryThread(ReaderFragment fragment, FileManagerHome browser) {
        this.fragment = fragment;
        this.browser = browser;
    }

    @Override
    public void run() {
        try {
            // Refreshes the browser before listing so the list reflects the folder's present
            // contents.
            browser.refresh();
            ArrayList<FileItem> files = browser.listChildren(FilterOptions.fromSettings(browser.driver));
            if (files == null) {
                // Without a list, no state is touched.
                return;
            }
            KuroReaderApp app = KuroReaderApp.getInstance();
            app.setFolderItems(files);
            int index = files.indexOf(fragment.fileHeader);
            // Stored even when the file is not found, so in that case both the app and the
            // fragment hold -1.
            app.currentPage = index;
            fragment.currentIndex = index;
            if (index == -1) {
                return;
            }
            fragment.useFileList = true;
            // Neighbours come from the list. With three files and index 2, the previous is
            // files[1] and the next is null; at index 0 there is no previous.
            fragment.prevFileHeader = index != 0 ? files.get(index - 1) : null;
            fragment.nextFileHeader = index < files.size() - 1 ? files.get(index + 1) : null;
            if (fragment.activity != null) {
                // Views may only be changed on the UI thread, so the button update is posted
                // there.
                fragment.activity.runOnUiThread(() -> {
                    // The buttons exist only once the reader's views are bound.
                    if (fragment.nextComicButton != null && fragment.prevComicButton != null) {
                        fragment.updateComicButtons();
                    }
                });
            }
        } catch (Exception e) {
            // A failure only logs its message, and the fragment keeps whatever state was set
            // before it.
            KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> recoverFileListFromKill() : " + e.getMessage());
        }
    }
}
