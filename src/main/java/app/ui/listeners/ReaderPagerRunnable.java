/*
 * Reselects the reader's current page in the thumbnail strip when run. target must be a
 * ReaderFragment, and kind is not consulted.
 */
package app.ui.listeners;

import reader.ReaderFragment;

/**
 * Posted to the reader's pager after a rotation (it replaces R8's merged lambda class j2_2): once
 * the new layout has its size, the reader redraws around the current page.
 */
public final class ReaderPagerRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public ReaderPagerRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind 0 is the only one in use. The thumbnail strip is centred again on the current page.
        ReaderFragment reader = (ReaderFragment) target;
        reader.selectThumbnail(reader.currentPage, false);
    }
}
