package app.library.ui;

public final class HideProgressRunnable implements Runnable {
    public final RegionDecoderCallback callback;

    public HideProgressRunnable(RegionDecoderCallback regionDecoderCallback) {
        this.callback = regionDecoderCallback;
    }

    @Override
    public final void run() {
        // This touches views, so it must run on the UI thread. 8 hides the progress bar and 0
        // shows the reload button.
        this.callback.binding.progressBar.setVisibility(8);
        this.callback.binding.reloadButton.setVisibility(0);
    }
}
