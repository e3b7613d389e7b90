/*
 * Background thread that only posts a UI update for one comic row to the progress bar's handler,
 * where the row's progress, its optional status badge and its percent read are set from the
 * ComicBook.
 */
package app.ui.list;

import app.adapter.ComicViewHolder;
import app.model.ComicBook;

public final class ComicRowUpdateThread extends Thread {

    public final LibraryAdapter3 adapter;
    public final ComicViewHolder holder;
    public final ComicBook task;

    public ComicRowUpdateThread(LibraryAdapter3 adapter, ComicViewHolder holder, ComicBook task) {
        this.adapter = adapter;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public final void run() {
        holder.progressBar.post(new Runnable() {
            @Override public void run() {
                holder.bindProgress(task);
                if (adapter.showStatus) holder.statusBadge.setStatus(task);
                if (adapter.showProgress) {
                    int total = task.numPages;
                    if (total != 0) {
                        int showPage = task.savedPage;
                        // Integer percent of savedPage over numPages, e.g. 30 of 120 gives 25; a
                        // zero page count leaves the bar unchanged and avoids dividing by zero.
                        holder.progressBar.setProgress((100 * showPage) / total);
                    }
                }
            }
        });
    }
}
