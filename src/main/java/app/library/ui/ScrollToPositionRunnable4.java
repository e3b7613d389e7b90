/*
 * When run, scrolls the library list's layout manager to the stored position; comicList and its
 * layout manager must both be set by then.
 */
package app.library.ui;

public final class ScrollToPositionRunnable4
implements Runnable {
    public final LibraryFragment owner;
    public final int position;

    public ScrollToPositionRunnable4(LibraryFragment libraryFragment, int position) {
        this.owner = libraryFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        this.owner.comicList.getLayoutManager().scrollToPosition(this.position);
    }
}
