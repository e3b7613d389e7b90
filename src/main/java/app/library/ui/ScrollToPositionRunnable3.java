/*
 * Scrolls the library's comic list to a fixed position when run, which lets the scroll be posted;
 * comicList must have a layout manager by that time.
 */
package app.library.ui;

public final class ScrollToPositionRunnable3 implements java.lang.Runnable {
    public final LibraryFragment owner;
    public final int position;

    public ScrollToPositionRunnable3(LibraryFragment f, int i) {
        this.owner = f;
        this.position = i;
    }

    @Override
    public void run() {
        this.owner.comicList.getLayoutManager().scrollToPosition(this.position);
    }
}
