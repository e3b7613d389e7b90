/*
 * Thumbnail target bound to one ImageView. getBounds reports the view's current size and onSuccess
 * posts the bitmap to the view's thread, while onStart and onError leave the view as it is.
 */
package thumbnails;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import app.ui.listeners.UiUpdateTask;

/**
 * Shows a thumbnail in an ImageView, decoded at the view's size once it is laid out.
 */
public final class ImageViewThumbnailTarget extends ViewTarget {

    public ImageViewThumbnailTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public Rect getBounds() {
        // A view not yet laid out gives an empty rect, so the request keeps its own size.
        return new Rect(0, 0, view.getWidth(), view.getHeight());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // UiUpdateTask case 3 sets the bitmap unless it is null or recycled.
        view.post(new UiUpdateTask(this, bitmap, 3));
    }

    @Override
    public void onError() {
    }
}
