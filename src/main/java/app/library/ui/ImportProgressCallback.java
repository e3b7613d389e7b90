/*
 * Connects a download task to the reader's import screen. Each DownloadTask hook (prepare,
 * progress, status, success, error) wraps its data in a small runnable and posts it to the host
 * activity's UI thread, so the status text, detail text and progress bar change only there.
 * DialogBackListener reaches the host activity through this object's host field.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.listeners.ActionRunnable;
import app.ui.listeners.DominantColorTask;
import app.ui.listeners.ProgressUpdateTask;
import app.ui.listeners.UiRunnable;
import app.util.DownloadTask;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

public final class ImportProgressCallback extends DownloadTask {
   public final ReaderFragment host;
   public final TextView statusText;
   public final TextView detailText;
   public final ProgressBar progressBar;
   /**
    * File handed to DeferredViewTask together with the status text when the download succeeds.
    */
   public final FileItem sourceFile;

   public ImportProgressCallback(final ReaderFragment host, final Context context, final FileItem downloadLink, final String targetPath, final TextView statusText, final TextView detailText, final ProgressBar progressBar, final FileItem sourceFile) {
      super(context, downloadLink, targetPath);
      this.host = host;
      this.statusText = statusText;
      this.detailText = detailText;
      this.progressBar = progressBar;
      this.sourceFile = sourceFile;
   }

   @Override
   public final void prepare() {
      this.host.activity.runOnUiThread(new DominantColorTask(this.statusText, this.detailText, 4));
   }

   @Override
   public final void onProgress(final int percent) {
      // Each percent value becomes its own posted update for the progress bar.
      this.host.activity.runOnUiThread(new ProgressUpdateTask(this.progressBar, percent, 2));
   }

   @Override
   public final void onStatus(final String message) {
      this.host.activity.runOnUiThread(new UiRunnable(this.statusText, message, 7));
   }

   @Override
   public final void onSuccess() {
      this.host.activity.runOnUiThread(new DeferredViewTask(this, this.sourceFile, this.statusText, 0));
   }

   @Override
   public final void onError(final int errorCode) {
      // The numeric error code goes to ActionRunnable together with this task, to be handled on
      // the UI thread.
      this.host.activity.runOnUiThread(new ActionRunnable(this, errorCode, 3));
   }
}
