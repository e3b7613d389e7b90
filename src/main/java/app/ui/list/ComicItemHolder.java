/*
 * Quick-info touch holder bound to one LibraryAdapter3; the qualified super call attaches it to
 * that outer adapter.
 */
package app.ui.list;

import android.view.View;

import app.model.ComicBook;

public final class ComicItemHolder extends LibraryAdapter3.QuickInfoTouchListener {
    public final LibraryAdapter3 outer;

    public ComicItemHolder(LibraryAdapter3 outer, View view, ComicBook item) {
        outer.super(view, item);
        this.outer = outer;
    }
}
