/*
 * Receives thumbnail loader callbacks for a book card and runs each on the UI thread by posting to
 * the card's view. A start posts a runnable built from the holder and 10; a success posts one
 * built from the holder, the bitmap and 1. getBounds reports the cover view's current size to the
 * loader, and errors are ignored.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.ui.listeners.PostedUiRunnable;

import app.adapter.ComicViewHolder;
import thumbnails.ViewTarget;
import app.ui.listeners.UiRunnable;

import java.util.Objects;

public final class CoverViewTarget extends ViewTarget {

    public final LibraryAdapter2 controller;
    public final ComicViewHolder holder;

    public CoverViewTarget(LibraryAdapter2 controller, View correspondingView, ComicViewHolder comicViewHolder) {
        super(correspondingView);
        this.controller = controller;
        holder = comicViewHolder;
    }

    @Override
    public final void onStart() {
        view.post(new PostedUiRunnable(holder, 10));
    }

    @Override
    public final void onSuccess(Bitmap bitmap){
        view.post(new UiRunnable(holder, bitmap, 1));
    }

    @Override
    public final Rect getBounds() {
        // A view that is not laid out yet reports 0 by 0. Any exception, including a null
        // controller rejected by requireNonNull, is printed and makes this return null.
        try {
            int width = holder.coverImage.getWidth();
            int height = holder.coverImage.getHeight();
            if (width == 0) {
                Objects.requireNonNull(controller);
                width = 0;
            }
            if (height == 0) {
                Objects.requireNonNull(controller);
                height = 0;
            }
            return new Rect(0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onError() {
    }

}
