/*
 * Lists a storage location's entries on a background thread, then on the UI thread finds the
 * reader's current file among them and sets its previous and next neighbours. The worker refreshes
 * storage, keeps only the non-directory entries, and publishes them with position counters in the
 * shared KuroReaderApp instance. The UI runnable reads those fields back and sets the fragment's
 * index, its file-list flag and its neighbours before refreshing the comic buttons.
 */
package app.library.ui;

import reader.ReaderFragment;
import app.codes.ErrorCodeLookup;
import app.login.ErrorCodeException;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;

import java.util.ArrayList;

public final class LoadFilesThread extends Thread {
    public final ReaderFragment fragment;
    public final FileManagerHome storage;

    public LoadFilesThread(ReaderFragment readerFragment, FileManagerHome fileManagerHome) {
        this.fragment = readerFragment;
        this.storage = fileManagerHome;
    }

    @Override
    public void run() {
        try {
            this.storage.refresh();
            // A null listing ends the run with no shared state written and no UI update.
            java.util.ArrayList<FileItem> children = this.storage.listChildren(FilterOptions.fromSettings(this.storage.driver));
            if (children != null) {
                ArrayList<FileItem> arrayList = new ArrayList<>();
                // Directories are only counted, and files keep their listing order: [dir, a, b]
                // gives folderItems [a, b] and lastPage 1.
                int folderCount = 0;
                for (FileItem fe : children) {
                    if (fe.isDirectory) {
                        folderCount++;
                    } else {
                        arrayList.add(fe);
                    }
                }
                KuroReaderApp.getInstance().folderItems = arrayList;
                // currentPage is reset to -1, so the UI step looks the file up again instead of
                // reusing an old index.
                KuroReaderApp.getInstance().currentPage = -1;
                KuroReaderApp.getInstance().lastPage = folderCount;
                this.fragment.activity.runOnUiThread(new java.lang.Runnable() {
                    public final void run() {
                        if (KuroReaderApp.getInstance().folderItems != null) {
                            LoadFilesThread.this.fragment.currentIndex = KuroReaderApp.getInstance().currentPage;
                            if (LoadFilesThread.this.fragment.currentIndex == -1) {
                                // indexOf compares with equals. A result of -1 means fileHeader is
                                // not in the list, and then useFileList and the neighbours are
                                // left untouched.
                                LoadFilesThread.this.fragment.currentIndex = KuroReaderApp.getInstance().folderItems.indexOf(LoadFilesThread.this.fragment.fileHeader);
                            }
                            KuroReaderApp.getInstance().currentPage = LoadFilesThread.this.fragment.currentIndex;
                            if (LoadFilesThread.this.fragment.currentIndex != -1) {
                                LoadFilesThread.this.fragment.useFileList = true;
                                // With [a, b, c] and index 1, prev is a and next is c. At index 0
                                // only next is set, and at index 2 only prev is set, so the
                                // missing neighbour keeps its earlier value.
                                if (LoadFilesThread.this.fragment.currentIndex != 0) {
                                    LoadFilesThread.this.fragment.prevFileHeader = KuroReaderApp.getInstance().folderItems.get(LoadFilesThread.this.fragment.currentIndex - 1);
                                }
                                if (LoadFilesThread.this.fragment.currentIndex < KuroReaderApp.getInstance().folderItems.size() - 1) {
                                    LoadFilesThread.this.fragment.nextFileHeader = KuroReaderApp.getInstance().folderItems.get(LoadFilesThread.this.fragment.currentIndex + 1);
                                }
                            }
                        }
                        // The buttons are refreshed whether or not a match was found.
                        LoadFilesThread.this.fragment.updateComicButtons();
                    }
                });
            }
        } catch (ErrorCodeException e) {
            // Only ErrorCodeException is caught here, and its code is turned into a name for the
            // log line.
            e.printStackTrace();
            KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> Thread::load_files -> run() : " + ErrorCodeLookup.errorCodeName(e.code));
        }
    }
}
