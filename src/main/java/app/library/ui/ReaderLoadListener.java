/*
 * Called when a ReaderLoadTask's page model finishes scanning. When the model has no pages, it
 * shows an error dialog whose confirm action backs out of the reader. Otherwise it queues a
 * sequence of UI runnables on the reader's activity. The reader's ready flag chooses between a
 * splash reveal and a normal refresh.
 */
package app.library.ui;

import android.widget.ProgressBar;

import app.archive.ComicReader;
import app.ui.AlertDialogFragment;
import br.com.telbetix.leitor_manga.R;

public final class ReaderLoadListener implements ComicReader.ReaderListener {

    public ProgressBar progressBar;
    public final ReaderLoadTask task;

    public ReaderLoadListener(ReaderLoadTask task) {
        this.task = task;
    }

    @Override
    public void onReady() {
        int startPage = task.reader.pageModel.currentPage;
        // A nonzero model page is stored one-based in both currentPage and the comic's savedPage,
        // e.g. model page 4 becomes 5. Page 0 leaves both unchanged.
        if (startPage != 0) {
            task.reader.currentPage = task.reader.currentComic.savedPage = startPage + 1;
        }
        if (task.reader.pageModel.getPageCount() == 0) {
            AlertDialogFragment alert = AlertDialogFragment.newInstance();
            alert.configure(R.string.error_opening_file, R.string.error_opening_file_no_images, false, false, new AlertDialogFragment.DialogCallback() {
                @Override
                public void onConfirm() {
                    // Confirming the error sends a back press to the activity, leaving the reader.
                    task.reader.activity.onBackPressed();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDismiss() {
                }
            });
            alert.show(task.reader.fragmentManager, "dialog_error");
        } else {
            task.reader.activity.runOnUiThread(new app.ui.listeners.UiRefreshRunnable(this, 7));
            // A reader that is not yet ready gets the splash reveal; a ready one gets a plain
            // posted refresh.
            if (!task.reader.ready) {
                task.reader.activity.runOnUiThread(new SplashRevealRunnable(task.reader, 2));
            } else {
                task.reader.activity.runOnUiThread(new app.ui.listeners.PostedUiRunnable(this, 18));
            }

            // The remaining two steps are skipped when getActivity() returns null.
            if (task.reader.getActivity() == null) return;

            task.reader.activity.runOnUiThread(new PollingTask(task.reader, 1));

            task.reader.activity.runOnUiThread(new app.ui.listeners.UiRefreshRunnable(task.reader, 8));
        }
    }
}
