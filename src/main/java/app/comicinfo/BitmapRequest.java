/*
 * Carries one page-image load to the bitmap worker: the reader and page index, callbacks for a
 * bitmap or a region decoder, and the reversed and ARGB flags. enqueue resets state and posts the
 * request, and state 6 means cancelled.
 */
package app.comicinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.Message;

import app.archive.ComicReader;

public final class BitmapRequest {
    public ComicReader comic;
    public int pageIndex;
    public ResultListener resultListener;
    public DecoderListener decoderListener;
    public boolean reversed = false;
    public boolean useArgb = false;
    public int state = 1;

    public BitmapRequest(ComicReader comic, int pageIndex) {

        this.comic = comic;
        this.pageIndex = pageIndex;
    }

    public final void enqueue(BitmapThread backgroundHandlerThread) {

        state = 1;

        Handler handler = backgroundHandlerThread.handler;

        Message message = Message.obtain();

        // Code 2 selects the full-page branch of the worker. The thread must already be started,
        // because its handler exists only once its looper is ready.
        message.what = 2;
        message.obj = this;

        handler.sendMessage(message);
    }

    public final boolean isCancelled() {

        return this.state == 6;
    }

    public interface ResultListener {
        void onImageLoaded(Bitmap bitmap);

        void onLoadFailed();
    }

    public interface DecoderListener {
        void onRegionDecoderReady(BitmapRegionDecoder decoder);
    }
}
