package app.ui.listeners;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import imageloader.ViewTarget;

import br.com.telbetix.leitor_manga.ViewerActivity;

/**
 * Both load outcomes notify the viewer. A follow-up runs after 500 ms only when the viewer is not
 * showing a temp file.
 */
public final class ViewerCoverLoadCallback extends ViewTarget.CoverLoadCallback {

    public final ViewerActivity viewer;

    public ViewerCoverLoadCallback(final ViewerActivity viewer, final ImageView iv) {
        super(iv);
        this.viewer = viewer;
    }

    @Override
    public final void onLoadFailed() {
        super.onLoadFailed();

        // This also runs on failure, so the viewer is not left waiting for a cover.
        viewer.onCoverLoaded();
        if (!viewer.isTempFile) {
            Handler handler = new Handler();
            handler.postDelayed(new app.ui.listeners.UiStepRunnable(this, 6), 500);
        }
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap) {
        super.onBitmapLoaded(bitmap);
        viewer.onCoverLoaded();
        if (!viewer.isTempFile) {
            Handler handler = new Handler();
            handler.postDelayed(new app.ui.listeners.PostedUiRunnable(this, 9), 500);
        }
    }
}
