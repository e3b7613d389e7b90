/*
 * UI-thread step that shows file-processing progress in the sync dialog. A SyncProgressThread
 * builds it from one worker callback and posts it with runOnUiThread. It reads and sets the
 * worker's filesDone flag, so once the end status has been handled, every later file update is
 * ignored.
 */
package app.folders;

import android.view.View;

import app.folders.SyncSetupDialog.SyncProgressThread;

import br.com.telbetix.leitor_manga.R;

public final class FilesProgressUpdate implements Runnable{
    public final SyncProgressThread owner;
    public final int index;
    public final int totalFiles;
    public final int status;

    public FilesProgressUpdate(SyncProgressThread owner, int index, int totalFiles, int status) {
        this.owner=owner;
        this.index = index;
        this.totalFiles = totalFiles;
        this.status = status;
    }
public void run() {
        SyncProgressThread syncProgressThread=this.owner;
        int index = this.index;
        int totalFiles = this.totalFiles;
        int status = this.status;
        // Any exception, such as from a view that is gone after the dialog closed, is dropped so a
        // late update can't crash the UI thread.
        try {
            if (!syncProgressThread.worker.filesDone) {
                syncProgressThread.worker.dialog.getView().findViewById(R.id.circle_progress_indicator2).setVisibility(View.VISIBLE);
                // The index is zero-based, so index 4 of 12 files shows "5/12".
                syncProgressThread.worker.dialog.filesText.setText(String.format("%s/%s", new Object[]{Integer.valueOf(index + 1), Integer.valueOf(totalFiles)}));
                syncProgressThread.worker.dialog.filesText.setAlpha(1.0f);
                syncProgressThread.worker.dialog.getView().findViewById(R.id.process_files_text).setAlpha(1.0f);
                // On the end status the spinner made visible above is hidden again and the done
                // icon takes its place.
                if (status == 2004) {
                    syncProgressThread.worker.filesDone = true;
                    syncProgressThread.worker.dialog.getView().findViewById(R.id.circle_progress_indicator2).setVisibility(View.INVISIBLE);
                    syncProgressThread.worker.dialog.getView().findViewById(R.id.icon_done_proc_files).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception unused) {
        }
    }
    }
