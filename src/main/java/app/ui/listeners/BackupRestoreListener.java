/*
 * Receives activity results for the backup and restore screen, and the mode given at construction
 * picks one of two handlers. Mode 0 treats the result as a picked backup: it loads a preview,
 * shows a toast and scrolls the data view down. Any other mode starts an export thread for the
 * returned document. Both handlers act only when the result code is -1, the platform's RESULT_OK.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.core.widget.NestedScrollView;

import app.ui.AlertToast;
import app.util.LauncherWrapper;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.R;

import java.util.Objects;

/**
 * The mode is fixed at construction, so one instance always runs the same branch.
 */
public final class BackupRestoreListener implements LauncherWrapper.ResultCallback {
    public final int mode;
    public final BackupRestoreActivity activity;

    public BackupRestoreListener(BackupRestoreActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0: {
                BackupRestoreActivity backupRestoreActivity = this.activity;
                ActivityResult result = (ActivityResult) obj;
                int i = BackupRestoreActivity.NONE;
                Objects.requireNonNull(backupRestoreActivity);
                // A cancelled picker returns a code other than -1, so the screen is left
                // untouched.
                if (result.getResultCode() == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            backupRestoreActivity.loadBackupPreview(data);
                            AlertToast.showToast(backupRestoreActivity, R.drawable.ic_error_outline, R.string.backup_data_restore_message_accept_error, 0);
                            NestedScrollView nestedScrollView = (NestedScrollView) backupRestoreActivity.findViewById(R.id.backup_restore_data_view);
                            // Posting queues the scroll to run after the current work on the UI
                            // thread instead of running it immediately.
                            nestedScrollView.post(new br.com.telbetix.leitor_manga.ScrollDownRunnable(nestedScrollView));
                        }
                    }
                }
                return;
            }
            default: {
                BackupRestoreActivity backupRestoreActivity = this.activity;
                ActivityResult result = (ActivityResult) obj;
                int i = BackupRestoreActivity.NONE;
                Objects.requireNonNull(backupRestoreActivity);
                if (result.getResultCode() == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri data = intent.getData();
                        // The export runs on its own thread, so this callback returns at once
                        // without waiting for it.
                        new br.com.telbetix.leitor_manga.ExportThread(backupRestoreActivity, data).start();
                    }
                }
                return;
            }
        }
    }
}
