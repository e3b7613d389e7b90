/*
 * Scrolls the library list to a stored adapter position when run, so the scroll can be posted for
 * later; by then the list must have a layout manager.
 */
package app.library.ui;

public final class ScrollToPositionRunnable implements Runnable {
    public final LibraryFragment fragment;
    public final int position;

    public ScrollToPositionRunnable(LibraryFragment libraryFragment, int i) {
        this.fragment = libraryFragment;
        this.position = i;
    }

    @Override
    public final void run() {
        this.fragment.comicList.getLayoutManager().scrollToPosition(this.position);
    }
}
