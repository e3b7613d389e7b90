/*
 * Loads the comic named by the activity's fileHeader on the AsyncTask background thread, scans its
 * pages and reads its ComicInfo stream into a string when one exists. On success the reader and
 * that text go back through ResultRunnable kind 1 on the UI thread. Any exception instead shows an
 * error dialog with the exception's message, and dismissing that dialog reaches
 * DialogDismissListener.
 */
package app.ui.listeners;

import android.os.AsyncTask;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.ui.AlertDialogFragment;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class OpenFileTask extends AsyncTask {
    public final MetadataEditActivity activity;

    public OpenFileTask(MetadataEditActivity metadataEditActivity) {
        this.activity = metadataEditActivity;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        try {
            MetadataEditActivity metadataEditActivity = this.activity;
            final ComicReader comicLoader = ComicLoader.loadComic(metadataEditActivity, metadataEditActivity.fileHeader, false);
            comicLoader.scanPages(null);
            // When there is no ComicInfo the text passed on is null, so the receiver must handle a
            // missing document.
            final String readStreamToString = comicLoader.getComicInfo() != null ? Utils.readStreamToString(comicLoader.getComicInfo()) : null;
            this.activity.runOnUiThread(new app.ui.listeners.ResultRunnable(this, comicLoader, readStreamToString, 1));
        } catch (Exception e2) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            dialog.iconResId = R.drawable.ic_error_outline;
            String message = e2.getMessage();
            DialogDismissListener dismissListener = new DialogDismissListener(this);
            dialog.titleResId = R.string.error_opening_file;
            dialog.message = message;
            dialog.nonDismissable = false;
            dialog.showCancelButton = false;
            dialog.listener = dismissListener;
            dialog.show(this.activity.getSupportFragmentManager(), "errorDialog");
        }
        // The result is true whether loading succeeded or failed, so it does not signal success.
        return true;
    }
}
