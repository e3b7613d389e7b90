package app.library.ui;

/**
 * position is an adapter index. comicList must already have a layout manager when this runs.
 */
public final class ScrollToPositionRunnable implements Runnable {

    public final LibraryFragment2 fragment;

    public final int position;

    public ScrollToPositionRunnable(LibraryFragment2 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        fragment.comicList.getLayoutManager().G0(position);
    }
}
