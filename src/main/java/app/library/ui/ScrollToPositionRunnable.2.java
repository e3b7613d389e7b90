package app.library.ui;

public final class ScrollToPositionRunnable implements Runnable{
    private final ComicCategoryFragment fragment;
    private final int position;

    public ScrollToPositionRunnable(final ComicCategoryFragment fragment, final int position){
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        fragment.comicList.getLayoutManager().G0(position);
    }
}
