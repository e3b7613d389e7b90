/*
 * Thread that posts a single progress update for a ComicOrCategoryViewHolder to its progress bar's
 * UI handler.
 */
package app.ui.list;

import app.adapter.ComicOrCategoryViewHolder;
import app.model.ComicBook;

public final class RollProgressThread extends Thread {
    public final ComicOrCategoryViewHolder holder;
    public final ComicBook task;

    public RollProgressThread(ComicOrCategoryViewHolder holder, ComicBook task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void run() {
        holder.progressBar.post(new Runnable() {
            @Override
            public void run() {
                int numpages = task.numPages;
                if (numpages != 0) {
                    int showPage = task.savedPage;
                    // Percent read is 100 * savedPage / numPages, truncated: 2 of 3 gives 66; zero
                    // pages leave the bar untouched.
                    holder.progressBar.setProgress((100 * showPage) / numpages);
                }
            }

        });
    }
}
