/*
 * Runs BackupRestoreActivity.exportBackup for a single URI on a new thread, keeping the XML
 * building and file writing off the caller's thread.
 */
package br.com.telbetix.leitor_manga;

import android.net.Uri;

public final class ExportThread extends Thread {

    public final BackupRestoreActivity activity;
    public final Uri uri;

    public ExportThread(BackupRestoreActivity activity, Uri uri) {
        super();
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        super.run();
        activity.exportBackup(uri);
    }

}
