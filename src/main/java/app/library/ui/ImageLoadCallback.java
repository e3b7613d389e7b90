/*
 * Receives the result of a bitmap request for one reader page holder and updates that page's
 * views. Both outcomes switch to the UI thread, because the callback may arrive on another thread
 * and views can only be changed on the UI thread. On success the spinner is hidden and the image
 * is shown; on failure the spinner is hidden and a reload button is shown.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.adapter.ReaderPageViewHolder;
import app.comicinfo.BitmapRequest;
import app.util.BitmapWorker;

public final class ImageLoadCallback implements BitmapRequest.ResultListener {
    public final ReaderFragment.PageAdapter outer;
    public final ReaderPageViewHolder holder;

    public ImageLoadCallback(ReaderFragment.PageAdapter readerCallbacks, ReaderPageViewHolder readerPageViewHolder) {
        this.outer = readerCallbacks;
        this.holder = readerPageViewHolder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        Activity activity = this.outer.fragment.activity;
        ReaderPageViewHolder pageHolder = this.holder;
        // On the UI thread the page shows the bitmap, and the bitmap and page holder are handed
        // over together for the page's border colour.
        activity.runOnUiThread(() -> {
            pageHolder.progressBar.setVisibility(View.GONE);
            pageHolder.pageImage.setImageBitmap(bitmap);
            new BitmapHolder(bitmap, pageHolder);
        });
    }

    @Override
    public void onLoadFailed() {
        outer.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                holder.progressBar.setVisibility(View.GONE);
                holder.reloadButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pairs the loaded bitmap with its page holder: the bitmap goes to the BitmapWorker
     * constructor and the holder is kept in a field.
     */
    public static final class BitmapHolder extends BitmapWorker {
        public final ReaderPageViewHolder holder;

        public BitmapHolder(Bitmap bitmap, ReaderPageViewHolder breader) {
            super(bitmap);
            holder = breader;
        }
    }
}
