/*
 * UI-thread step that shows a sync status message, rendered from HTML, and moves the main progress
 * bar. It changes nothing once the worker has finished both folders and files.
 */
package app.folders;

import android.text.Html;

import app.folders.SyncSetupDialog.SyncProgressThread;

public final class MessageProgressUpdate implements Runnable {
    public final SyncProgressThread owner;
    public final String message;
    public final int total;
    public final int index;

    public MessageProgressUpdate(SyncProgressThread owner, String message, int total, int index) {
        this.owner=owner;
        this.message = message;
        this.total = total;
        this.index = index;
    }
public void run() {
    SyncProgressThread syncProgressThread=this.owner;
    String message = this.message;
    int total = this.total;
    int index = this.index;
    try {
        if (!syncProgressThread.worker.foldersDone || !syncProgressThread.worker.filesDone) {
            syncProgressThread.worker.dialog.progressText.setText(Html.fromHtml(message));
            syncProgressThread.worker.dialog.progressBar.setMax(total);
            // Progress is index + 1 against total, so index 9 of 10 fills the bar.
            syncProgressThread.worker.dialog.progressBar.setProgress(index + 1);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}
}
