/*
 * Connects a thumbnail load to a cover in a ComicRollAdapter row. Start and success are posted to
 * the view so the PageViewHolder is updated on the UI thread, with the bitmap passed along on
 * success. Errors are ignored.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.adapter.PageViewHolder;
import tasks.CountdownTask;
import thumbnails.ViewTarget;
import java.util.Objects;

public final class ListCoverViewTarget extends ViewTarget {

    public final ComicRollAdapter owner;
    public final PageViewHolder holder;

    public ListCoverViewTarget(ComicRollAdapter owner, View view, PageViewHolder holder) {
        super(view);
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onStart() {
        view.post(new app.ui.listeners.UiTaskRunnable(holder, 10));
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        view.post(new CountdownTask(holder, bitmap, 3));
    }

    @Override
    public void onError() {

    }

    /**
     * The bounds come from the holder's coverImage, not from the target view. They are empty
     * before layout, and null comes back if reading the size throws.
     */
    @Override
    public Rect getBounds() {
        try {
            int width = holder.coverImage.getWidth(),
                    height = holder.coverImage.getHeight();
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
