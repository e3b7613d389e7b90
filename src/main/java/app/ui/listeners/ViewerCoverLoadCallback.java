/*
 * Image target that puts the viewer's cover into its ImageView and hides the splash whether
 * loading succeeds or fails. Unless the viewer holds a temporary file, each outcome then posts its
 * own follow-up step 500 ms later, on a Handler bound to the calling thread's looper.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.ImageView;

import thumbnails.ViewTarget;

import br.com.telbetix.leitor_manga.ViewerActivity;

public final class ViewerCoverLoadCallback extends ViewTarget {

    public final ViewerActivity viewer;

    public ViewerCoverLoadCallback(final ViewerActivity viewer, final ImageView iv) {
        super(iv);
        this.viewer = viewer;
    }

    /** null keeps the size the request asks for. */
    @Override
    public final Rect getBounds() {
        return null;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onError() {
        viewer.hideSplash();
        if (!viewer.isTempFile) {
            Handler handler = new Handler();
            handler.postDelayed(new app.ui.listeners.UiStepRunnable(this, 6), 500);
        }
    }

    @Override
    public final void onSuccess(final Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
        // The bitmap is set before the splash hides, so the cover is already in place when the
        // splash disappears.
        viewer.hideSplash();
        if (!viewer.isTempFile) {
            Handler handler = new Handler();
            handler.postDelayed(new app.ui.listeners.PostedUiRunnable(this, 9), 500);
        }
    }
}
