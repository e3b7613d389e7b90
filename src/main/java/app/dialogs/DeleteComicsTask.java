/*
 * Applies the favorite change asked for by a FavoriteDialog on a background thread. It posts
 * progress and list refreshes to the dialog activity's UI thread, then dismisses the dialog and
 * calls its onComplete.
 */
package app.dialogs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.library.ui.ComicCategoryFragment;

import app.library.ui.LibraryFragment;

import app.model.ComicBook;

public final class DeleteComicsTask extends Thread {

    public final FavoriteDialog dialog;

    @Override
    public final void run() {
        FragmentManager fm = this.dialog.activity.getSupportFragmentManager();

        for (int i = 0; i < this.dialog.comics.size(); i++) {
            ComicBook book = this.dialog.comics.get(i);

            if (this.dialog.activity != null) {
                // Progress counts from one, so with three comics the bar is set to 1, 2, then 3.
                this.dialog.activity.runOnUiThread(new DeleteProgressUpdate(this.dialog, i + 1));
            }

            // Adding marks the book as a favorite and removing clears the mark; lastRead is
            // stamped in seconds.
            book.favorite = !this.dialog.removing;
            book.lastRead = System.currentTimeMillis() / 1000;

            KuroReaderApp.getInstance().database.updateFavorite(book);
            KuroReaderApp.getInstance().applyItemUpdate(book);
        }

        // Open category and library fragments are refreshed only after a removal.
        if (this.dialog.removing && fm != null) {
            for (Fragment f : fm.getFragments()) {
                if (f instanceof ComicCategoryFragment) {
                    this.dialog.activity.runOnUiThread(new app.ui.listeners.UiRefreshRunnable(f, 10));
                } else if (f instanceof LibraryFragment) {
                    this.dialog.activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(f, 14));
                }
            }
        }

        this.dialog.dismiss();
        this.dialog.onComplete();
    }

    public DeleteComicsTask(FavoriteDialog dialog) {
        this.dialog = dialog;
    }
}
