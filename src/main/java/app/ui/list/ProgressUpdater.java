/*
 * Thread whose only work is posting a Runnable to the progress bar, so the bar is set on the UI
 * thread; progress is savedPage as a whole percentage of numPages.
 */
package app.ui.list;

import app.adapter.ComicViewHolder;
import app.model.ComicBook;

public final class ProgressUpdater extends Thread {
    public final ComicViewHolder holder;
    public final ComicBook comic;

    public ProgressUpdater(ComicViewHolder holder, ComicBook comic) {
        this.holder = holder;
        this.comic = comic;
    }

    @Override
    public final void run() {
        holder.progressBar.post(new Runnable() {
            @Override
            public final void run() {
                var comic = ProgressUpdater.this.comic;
                // Comics with zero pages are skipped to avoid division by zero; 25 of 200 pages
                // gives 12, since integer division truncates 12.5.
                if (comic.numPages != 0) {
                    holder.progressBar.setProgress((comic.savedPage * 100) / comic.numPages);
                }
            }
        });
    }
}
