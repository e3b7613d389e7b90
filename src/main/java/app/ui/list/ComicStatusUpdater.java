/*
 * A Thread whose run only posts one update onto the progress bar's view. The update refreshes a
 * book card's bound progress, its status badge and its percentage read, following the controller's
 * display flags.
 */
package app.ui.list;

import app.adapter.ComicViewHolder;
import app.model.ComicBook;

public final class ComicStatusUpdater extends Thread {

    public final LibraryAdapter2 controller;
    public final ComicViewHolder holder;
    public final ComicBook comic;

    public ComicStatusUpdater(LibraryAdapter2 controller, ComicViewHolder comicViewHolder, ComicBook comic) {
        this.controller = controller;
        holder = comicViewHolder;
        this.comic = comic;
    }

    @Override
    public final void run() {
         this.holder.progressBar.post(new Runnable() {
                  @Override
                  public final void run() {
                      holder.bindProgress(comic);
                      if (controller.showBookStatus) {
                          holder.statusBadge.setStatus(comic);
                      }
                      // The zero-page check avoids dividing by zero. The percentage uses integer
                      // division and truncates: 30 of 120 pages gives 25, and 1 of 3 gives 33.
                      if (controller.showBookProgress && comic.numPages != 0) {
                          holder.progressBar.setProgress((comic.savedPage * 100) / comic.numPages);
                      }
                  }
        });}

}
