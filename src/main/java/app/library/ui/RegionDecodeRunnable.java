/*
 * Prepares a reader page to show a large image through a BitmapRegionDecoder. It sizes the page
 * views for the current view mode, then builds a TileDrawable around a RegionTileLoader that wraps
 * the decoder. The loader is linked to the drawable's tile callback, and tile setup starts as soon
 * as the image size is known. The loader reads the size from the decoder at most once, guarded by
 * its sizeKnown flag.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import app.adapter.ReaderPageViewHolder;
import app.tiles.RegionTileLoader;
import app.tiles.TileDrawable;

public final class RegionDecodeRunnable implements Runnable {
    public final RegionDecoderCallback callback;
    public final BitmapRegionDecoder decoder;
    public final ReaderPageViewHolder holder;

    public RegionDecodeRunnable(RegionDecoderCallback regionDecoderCallback, ReaderPageViewHolder readerPageViewHolder, BitmapRegionDecoder bitmapRegionDecoder) {
        this.callback = regionDecoderCallback;
        this.holder = readerPageViewHolder;
        this.decoder = bitmapRegionDecoder;
    }

    @Override
    public final void run() {
        BitmapRegionDecoder bitmapRegionDecoder = this.decoder;
        ReaderPageViewHolder readerPageViewHolder = this.holder;
        RegionDecoderCallback regionDecoderCallback = this.callback;
        ReaderFragment readerFragment = regionDecoderCallback.parent.fragment;
        if (readerFragment.viewMode == 4) {
            readerPageViewHolder.pageImage.setImageFitMode(PinchImageView.ImageFitMode.WEBTOON);
            // The row width is used and the image's aspect ratio is kept: an 800x2400 image in a
            // 1080-pixel row gets 2400 / 800 * 1080 = 3240; the float cast keeps the ratio from
            // being truncated to a whole number.
            int height = Math.round((float) bitmapRegionDecoder.getHeight() / bitmapRegionDecoder.getWidth() * readerPageViewHolder.root.getWidth());
            regionDecoderCallback.parent.fragment.webtoonView.computeVerticalScrollRange();
            readerPageViewHolder.root.getMeasuredHeight();
            readerPageViewHolder.root.getLayoutParams().height = height;
            readerPageViewHolder.pageImage.getLayoutParams().width = readerPageViewHolder.root.getWidth();
            readerPageViewHolder.pageImage.getLayoutParams().height = height;
        } else {
            readerPageViewHolder.pageImage.setImageFitMode(readerFragment.settings.getImageFitMode());
        }
        TileDrawable tileDrawable = new TileDrawable();
        tileDrawable.readyListener = new PageChooserListener(readerPageViewHolder, tileDrawable);
        RegionTileLoader regionTileLoader = new RegionTileLoader(bitmapRegionDecoder);
        // getWidth and getHeight report the size from the last layout pass, so the layout params
        // changed above are not yet included.
        Point point = new Point(readerPageViewHolder.pageImage.getWidth(), readerPageViewHolder.pageImage.getHeight());
        if (tileDrawable.visible || tileDrawable.laidOut) {
            return;
        }
        tileDrawable.visible = true;
        tileDrawable.loader = regionTileLoader;
        regionTileLoader.listener = tileDrawable.tileCallback;
        tileDrawable.viewSize = point;
        int i = regionTileLoader.width;
        boolean z = false;
        // When the loader already has a positive width and height, tiles are built straight away.
        if (i > 0 && regionTileLoader.height > 0) {
            tileDrawable.initTiles();
            return;
        }
        if (regionTileLoader.sizeKnown) {
            return;
        }
        // The flag is set before reading, so a failed read is not tried again on this loader.
        regionTileLoader.sizeKnown = true;
        try {
            // The size is read only when the loader has not failed and holds a decoder.
            if (!regionTileLoader.failed && regionTileLoader.decoder != null) {
                z = true;
            }
            if (z) {
                regionTileLoader.width = regionTileLoader.decoder.getWidth();
                int height2 = regionTileLoader.decoder.getHeight();
                regionTileLoader.height = height2;
                // The listener must be a TileDrawableListener; its owner builds the tiles once
                // width and height are stored.
                if (regionTileLoader.listener != null) {
                    ((app.tiles.TileDrawableListener) regionTileLoader.listener).owner.initTiles();
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, which can leave the size unset.
            e.printStackTrace();
        }
    }
}
