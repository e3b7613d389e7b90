/*
 * Connects a thumbnail load to a library grid cell. Start and success are posted to the cell's
 * view, so the holder is updated on the UI thread through runnables that take the holder (and the
 * bitmap on success). Errors are ignored.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.adapter.ComicOrCategoryViewHolder;
import app.ui.listeners.UiRunnable;
import thumbnails.ViewTarget;
import java.util.Objects;

public final class CoverViewTarget2 extends ViewTarget {

    public final LibraryAdapter owner;
    public final ComicOrCategoryViewHolder holder;

    public CoverViewTarget2(LibraryAdapter owner, View view, ComicOrCategoryViewHolder holder) {
        super(view);
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onStart() {
        view.post(new app.ui.listeners.PostedUiRunnable(holder, 11));
    }

    @Override
    public void onSuccess(final Bitmap bitmap) {
        view.post(new UiRunnable(holder, bitmap, 2));
    }

    @Override
    public void onError() { /* Do nothing. */ }

    /**
     * The bounds come from the view's current size. Before layout that size is zero, so the rect
     * is empty. Any exception is printed and null is returned instead of a rect.
     */
    @Override
    public Rect getBounds() {
        try {
            int width = view.getWidth(),
                    height = view.getHeight();
            if (width == 0) {
                Objects.requireNonNull(owner);
                width = 0;
            }
            if (height == 0) {
                Objects.requireNonNull(owner);
                height = 0;
            }
            return new Rect(0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
