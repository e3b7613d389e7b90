/*
 * Abstract receiver tied to one View. A ThumbnailRequest reads getBounds() before decoding, then
 * reports through the three on-methods on the pool's handler.
 */
package thumbnails;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Receives the result of a ThumbnailRequest. ThumbnailRequest asks getBounds() for the size to
 * decode at, and calls onStart, then onSuccess or onError, on the pool's handler.
 */
public abstract class ViewTarget {
    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    /** The size to decode at, or null (or an empty rect) to keep the request's own size. */
    public abstract Rect getBounds();

    public abstract void onStart();

    public abstract void onSuccess(Bitmap bitmap);

    public abstract void onError();
}
