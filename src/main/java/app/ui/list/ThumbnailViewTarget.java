/*
 * Target for the thumbnail loader that reports into a ComicOrCategoryViewHolder. onStart posts a
 * placeholder task and onSuccess posts the bitmap in a UiUpdateTask, both through the view's
 * handler so the UI changes run on the main thread. Errors do nothing, leaving whatever the
 * placeholder step set.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.adapter.ComicOrCategoryViewHolder;
import thumbnails.ViewTarget;
import app.ui.listeners.UiUpdateTask;

import java.util.Objects;

public final class ThumbnailViewTarget extends ViewTarget {
    public final LibraryAdapter adapter;
    public final ComicOrCategoryViewHolder holder;

    @Override
    public void onStart() {
        view.post(new app.ui.listeners.CoverPlaceholderRunnable(holder, 7));
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        this.view.post(new UiUpdateTask(holder, bitmap, 1));
    }

    public ThumbnailViewTarget(LibraryAdapter adapter, View view, ComicOrCategoryViewHolder holder) {
        super(view);
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onError() {
    }

    @Override
    public Rect getBounds() {
        // Bounds are the cover image's current width and height at the origin, so before layout
        // the rect is empty; if reading them throws, the trace is printed and null is returned.
        try {
            int w = holder.coverImage.getWidth();
            int h = holder.coverImage.getHeight();
            if (w == 0) {
                Objects.requireNonNull(adapter);
                w = 0;
            }
            if (h == 0) {
                Objects.requireNonNull(adapter);
                h = 0;
            }
            return new Rect(0, 0, w, h);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
