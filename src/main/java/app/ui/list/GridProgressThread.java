/*
 * Thread that posts one progress-bar update for a grid comic to the bar's UI handler.
 */
package app.ui.list;

import app.adapter.ComicViewHolder;
import app.model.ComicBook;

public final class GridProgressThread extends Thread {
    public final ComicViewHolder holder;
    public final ComicBook task;

    public GridProgressThread(ComicViewHolder holder, ComicBook task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public final void run() {
        holder.progressBar.post(new Runnable() {
            @Override
            public void run() {
                int numpages = task.numPages;
                if (numpages != 0) {
                    int showPage = task.savedPage;
                    // Percent is 100 times savedPage divided by numPages in integer math, e.g. 7
                    // of 9 gives 77; zero pages skip the update.
                    holder.progressBar.setProgress((100 * showPage) / numpages);
                }
            }
        });
    }
}
