/*
 * Receives thumbnail load callbacks for one list row: onStart posts visibility 0 (View.VISIBLE)
 * and both onSuccess and onError post 8 (View.GONE) through a DeferredLayoutRunnable on the target
 * view, while a loaded bitmap is either recycled or handed to a UiRunnable on that view. getBounds
 * reports the row's coverImage size.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.util.Objects;

import app.adapter.FileViewHolder;
import thumbnails.ViewTarget;
import app.ui.listeners.UiRunnable;

public final class BitmapViewTarget extends ViewTarget {
    public final FileListAdapter owner;
    public final FileViewHolder holder;

    public BitmapViewTarget(final FileListAdapter owner, FileViewHolder viewHolder, final View view) {
        super(view);
        this.owner = owner;
        this.holder = viewHolder;
    }

    public final void postVisibility(int visibility) {
        // Nothing is posted when the target has no view.
        final View view = this.view;
        if (view != null) {
            view.post(new DeferredLayoutRunnable(this, 0, visibility, 0));
        }
    }

    @Override
    public final Rect getBounds() {
        Rect r2;
        try {
            int w = holder.coverImage.getWidth();
            int h = holder.coverImage.getHeight();

            // A zero dimension stays zero; the requireNonNull only throws, and so yields null
            // bounds, when owner is null.
            if (w == 0) {
                Objects.requireNonNull(owner);
                w = 0;
            }
            if (h == 0) {
                Objects.requireNonNull(owner);
                h = 0;
            }
            r2 = new Rect(0, 0, w, h);
        } catch (Exception e) {
            r2 = null;
            e.printStackTrace();
        }
        return r2;
    }

    @Override
    public final void onError() {
        postVisibility(8);
    }

    @Override
    public final void onSuccess(Bitmap bitmap2) {
        postVisibility(8);
        // A recycled holder no longer shows the bitmap, so free it right away.
        if (bitmap2 != null && holder.selected) {
            bitmap2.recycle();
        } else if (this.view != null) {
            this.view.post(new UiRunnable(this, bitmap2, 3));
        }
    }

    @Override
    public final void onStart() {
        postVisibility(0);
    }
}
