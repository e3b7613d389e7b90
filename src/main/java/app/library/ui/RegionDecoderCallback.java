/*
 * Receives the region decoder for a reader page and hands it, with the page's view holder, to a
 * DeferredViewTask with code 1 on the UI thread; runOnUiThread runs the task at once when already
 * on that thread and otherwise queues it.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.app.Activity;
import android.graphics.BitmapRegionDecoder;

import app.comicinfo.BitmapRequest;
import app.adapter.ReaderPageViewHolder;

public final class RegionDecoderCallback implements BitmapRequest.DecoderListener {
    public final ReaderFragment.PageAdapter parent;
    public final ReaderPageViewHolder binding;

    public RegionDecoderCallback(ReaderFragment.PageAdapter pageAdapter, ReaderPageViewHolder readerPageViewHolder) {
        this.parent = pageAdapter;
        this.binding = readerPageViewHolder;
    }

    @Override
    public final void onRegionDecoderReady(BitmapRegionDecoder bitmapRegionDecoder) {
        Activity activity = this.parent.fragment.activity;
        ReaderPageViewHolder binding = this.binding;
        activity.runOnUiThread(new DeferredViewTask(this, bitmapRegionDecoder, binding, 1));
    }
}
