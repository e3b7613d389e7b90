/*
 * Thread that posts a UI update for one ComicBook to the progress bar's handler. There it binds
 * the holder's progress, then, per the LibraryAdapter's showBookStatus and showBookProgress flags,
 * sets the status badge and the percent read.
 */
package app.ui.list;

import app.adapter.ComicOrCategoryViewHolder;
import app.model.ComicBook;

public final class PageStatusThread extends Thread {

    public final LibraryAdapter adapter;
    public final ComicOrCategoryViewHolder holder;
    public final ComicBook task;

    public PageStatusThread(LibraryAdapter adapter, ComicOrCategoryViewHolder holder, ComicBook task) {
        this.adapter = adapter;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public final void run() {
        holder.progressBar.post(new Runnable() {
            @Override public void run() {
                holder.bindProgress(task);
                if (adapter.showBookStatus) holder.statusBadge.setStatus(task);
                if (adapter.showBookProgress) {
                    int numpages = task.numPages;
                    if (numpages != 0) {
                        int showPage = task.savedPage;
                        // Integer percent, e.g. savedPage 45 of numPages 90 gives 50; with zero
                        // pages the bar is left as is.
                        holder.progressBar.setProgress((100 * showPage) / numpages);
                    }
                }
            }
        });
    }
}
