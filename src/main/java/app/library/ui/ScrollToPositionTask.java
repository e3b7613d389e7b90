/*
 * Jumps the fragment's comicList to a fixed adapter position through its layout manager, without
 * smooth scrolling.
 */
package app.library.ui;

public final class ScrollToPositionTask implements Runnable {

    public final LibraryFragment fragment;
    public final int position;

    public ScrollToPositionTask(LibraryFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        fragment.comicList.getLayoutManager().scrollToPosition(position);
    }
}
