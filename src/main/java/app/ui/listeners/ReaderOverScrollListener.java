/*
 * Follows over-scroll at the reader's pager edges through armed and side, which persist between
 * callbacks: drag updates set them, and the bounce-back update consumes them. The preload panel's
 * alpha grows with the drag distance. Letting go opens a comic only when the last drag update
 * crossed the threshold on a side that has a neighbour.
 */
package app.ui.listeners;

import android.view.View;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;

import reader.ReaderFragment;

/**
 * Over-scroll past the first or last page of the reader (it replaces R8's merged lambda class
 * a0.c_2). Dragging far enough shows the preload panel, and letting go there opens the previous
 * or the next comic.
 */
public final class ReaderOverScrollListener implements IOverScrollUpdateListener {

    public final Object target;
    public final int kind;
    /** True while the drag is past the threshold on a side that has a comic to open. */
    public boolean armed;
    /** The side of the last drag: STATE_DRAG_START_SIDE (1) or STATE_DRAG_END_SIDE (2). */
    public int side;

    public ReaderOverScrollListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
        // kind 6 is the only one in use.
        ReaderFragment reader = (ReaderFragment) target;
        View preload = reader.preloadLayout;
        // 100 dp of drag opens the neighbour comic.
        float threshold = 100 * decor.getView().getResources().getDisplayMetrics().density;
        if (state == 1 || state == 2) {
            side = state;
            // The start side (1) checks the previous comic and the end side (2) the next one;
            // either loaded data or a file header counts as a neighbour.
            boolean hasComic = state == 1
                    ? reader.prevComicData != null || reader.prevFileHeader != null
                    : reader.nextComicData != null || reader.nextFileHeader != null;
            // The sign of the offset depends on the side, so its absolute value is compared.
            armed = hasComic && Math.abs(offset) >= threshold;
            if (preload != null) {
                // An offset of 0 keeps the panel hidden, and a side without a neighbour never
                // shows it.
                preload.setVisibility(hasComic && offset != 0 ? View.VISIBLE : View.GONE);
                preload.setAlpha(Math.min(1f, Math.abs(offset) / threshold));
            }
        } else if (state == 3) {
            // STATE_BOUNCE_BACK: the finger was lifted.
            if (preload != null) {
                // The panel hides on every release, whether or not a comic is opened.
                preload.setVisibility(View.GONE);
            }
            if (armed) {
                // Cleared before opening, so a second bounce-back update without a new drag cannot
                // open another comic.
                armed = false;
                if (side == 1) {
                    reader.openPrevComic();
                } else {
                    reader.openNextComic();
                }
            }
        }
    }
}
