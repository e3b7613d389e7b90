/*
 * Keeps a final reference to its HistoryFragment, set once in the constructor and never replaced.
 */
package app.library.ui;

import app.ui.list.ComicListAdapter;

/**
 * Holds the history fragment for ComicListAdapter clicks: a recent comic opens in the viewer.
 */
public final class LibraryCallbacks
implements ComicListAdapter.ComicListCallbacks {
    public final HistoryFragment outer;

    public LibraryCallbacks(HistoryFragment historyFragment) {
        this.outer = historyFragment;
    }
}
