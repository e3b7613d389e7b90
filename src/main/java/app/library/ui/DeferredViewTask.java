/*
 * Performs one of two deferred UI steps, chosen by kind, on objects stored untyped. Kind 0 opens a
 * file in a new ReaderFragment after an import: it resets the app's type registry, hides the
 * import text and shows the reader through the host activity. Any other kind finishes a page's
 * region-decoder load: it hides the page's progress bar and then either recycles the decoder or
 * posts a RegionDecodeRunnable to the page image.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.adapter.ReaderPageViewHolder;
import app.reader.ReaderMode;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.util.Objects;

public final class DeferredViewTask implements Runnable {

    /**
     * The three objects hold different types per kind and are cast in run, so a caller passing the
     * wrong types gets a ClassCastException.
     */
    public final Object target;
    public final Object source;
    public final Object view;
    public final int kind;

    public DeferredViewTask(Object target, Object source, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.source = source;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ImportProgressCallback progressCallback = (ImportProgressCallback) this.target;
                FileItem fileEntry = (FileItem) this.source;
                TextView importText = (TextView) this.view;
                Objects.requireNonNull(progressCallback);
                KuroReaderApp.getInstance().typeRegistry.reset();
                ReaderFragment fragment2 = ReaderFragment.forFile(fileEntry, ReaderMode.MODE_FILE);
                importText.setVisibility(View.GONE);
                progressCallback.host.activity.showFragment(fragment2);
                break;
            default:
                RegionDecoderCallback regionDecoderCallback = (RegionDecoderCallback) this.target;
                BitmapRegionDecoder decoder = (BitmapRegionDecoder) this.source;
                ReaderPageViewHolder holder = (ReaderPageViewHolder) this.view;
                Objects.requireNonNull(regionDecoderCallback);
                // A null decoder leaves the progress bar visible and does nothing else.
                if (decoder != null) {
                    holder.progressBar.setVisibility(View.GONE);
                    // The decoder is discarded instead of used when the holder is still marked
                    // loading or the decoder is already recycled.
                    if (holder.loading || decoder.isRecycled()) {
                        decoder.recycle();
                    } else {
                        holder.pageImage.post(new RegionDecodeRunnable(regionDecoderCallback, holder, decoder));
                        // The pref defaults to false; the background is only ever set to black
                        // here, never reset.
                        if (regionDecoderCallback.parent.fragment.settings.getBooleanPref("black_background", false))
                            holder.root.setBackgroundColor(Color.BLACK);
                    }
                }
        }
    }
}
