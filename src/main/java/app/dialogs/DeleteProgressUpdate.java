/*
 * Runnable posted by DeleteComicsTask to the UI thread that sets the dialog's deleteProgress bar
 * to the one-based count of comics handled so far.
 */
package app.dialogs;

import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.R;

public final class DeleteProgressUpdate implements Runnable {

    public final FavoriteDialog dialog;

    public final int progress;

    public DeleteProgressUpdate(FavoriteDialog dialog, int progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ((ProgressBar) this.dialog.findViewById(R.id.deleteProgress)).setProgress(this.progress);
    }
}
