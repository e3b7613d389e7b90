package app.library.ui;

import android.view.View;

public final class HideProgressRunnable implements Runnable {
    public final RegionDecoderCallback callback;

    public HideProgressRunnable(RegionDecoderCallback regionDecoderCallback) {
        this.callback = regionDecoderCallback;
    }

    @Override
    public final void run() {
        // This touches views, so it must run on the UI thread. It hides the progress bar and
        // shows the reload button.
        this.callback.binding.progressBar.setVisibility(View.GONE);
        this.callback.binding.reloadButton.setVisibility(View.VISIBLE);
    }
}
