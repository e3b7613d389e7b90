/*
 * UI-thread step that advances the folder counter in the sync dialog. A SyncProgressThread posts
 * it, and it shares the worker's foldersDone flag, which it sets on the end status so later folder
 * updates do nothing.
 */
package app.folders;

import android.view.View;
import app.folders.SyncSetupDialog.SyncProgressThread;

import br.com.telbetix.leitor_manga.R;

public final class FolderProgressUpdate implements Runnable {
    public final SyncProgressThread owner;
    public final int index;
    public final int totalFolders;
    public final int status;

    public FolderProgressUpdate(SyncProgressThread owner, int index, int totalFolders, int status) {
        this.owner=owner;
        this.index = index;
        this.totalFolders = totalFolders;
        this.status = status;
    }

public void run() {
    SyncProgressThread syncProgressThread=this.owner;
    int index = this.index;
    int totalFolders = this.totalFolders;
    int status = this.status;
    // Exceptions are dropped so an update arriving after the dialog is gone can't crash the UI
    // thread.
    try {
        if (!syncProgressThread.worker.foldersDone) {
            // The index is zero-based, so index 0 of 3 folders shows "1/3".
            syncProgressThread.worker.dialog.foldersText.setText(String.format("%s/%s", new Object[]{Integer.valueOf(index + 1), Integer.valueOf(totalFolders)}));
            if (status == 2002) {
                syncProgressThread.worker.foldersDone = true;
                syncProgressThread.worker.dialog.getView().findViewById(R.id.circle_progress_indicator).setVisibility(View.INVISIBLE);
                syncProgressThread.worker.dialog.getView().findViewById(R.id.icon_done_proc_folders).setVisibility(View.VISIBLE);
            }
        }
    } catch (Exception unused) {
    }
}
}
