/*
 * Base for tile sources that hand decoded bitmaps back to a TileDrawable through deliverTile.
 * Subclasses implement loadTile and releaseTile, and deliverTile finds the target tile by sample
 * size and index.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.adapter.ReaderPageViewHolder;
import app.library.ui.PageChooserListener;

public abstract class TileLoader {
    public interface TileListener {
    }

    /**
     * Must be a TileDrawableListener when set; while it is null, delivered bitmaps are dropped.
     */
    public TileListener listener;

    public abstract void loadTile(int i, int j, Rect rect);

    public abstract void releaseTile(int i, int j);

    public final void deliverTile(int column, int sampleSize, Bitmap bitmap)
    {
        if (listener == null)
            return;
        TileDrawableListener tiledrawablelistener = (TileDrawableListener)listener;
        TileDrawable tiledrawable = tiledrawablelistener.owner;
        if (tiledrawable.tiles == null)
            return;
        // The level index is log2 of the sample size, so sample 4 is level 2, and column indexes
        // that level's row-major array.
        int i = TileDrawable.log2(sampleSize);
        TileDrawable tiledrawable1 = tiledrawablelistener.owner;
        TileDrawable.Tile atile[][] = tiledrawable1.tiles;
        // Only a tile still marked loading takes the bitmap; a tile released meanwhile stays at
        // state 0.
        if (atile[i][column].state == 1)
        {
            TileDrawable tiledrawable2 = tiledrawablelistener.owner;
            TileDrawable.Tile atile1[][] = tiledrawable2.tiles;
            atile1[i][column].bitmap = bitmap;
            TileDrawable tiledrawable3 = tiledrawablelistener.owner;
            TileDrawable.Tile atile2[][] = tiledrawable3.tiles;
            atile2[i][column].state = 2;
            // The first delivery of the whole-image tile, if the drawable is not released, shows
            // the drawable once through the ready listener, which must be a PageChooserListener.
            if (i == -1 + tiledrawablelistener.owner.tiles.length && !tiledrawablelistener.owner.laidOut && !tiledrawablelistener.owner.readyNotified)
            {
                tiledrawablelistener.owner.readyNotified = true;
                TileDrawable tiledrawable4 = tiledrawablelistener.owner;
                TileDrawable.TileReadyListener tilereadylistener = tiledrawable4.readyListener;
                if (tilereadylistener != null) {
                    PageChooserListener l = (PageChooserListener) tilereadylistener;
                    ReaderPageViewHolder h = (ReaderPageViewHolder)l.holder;
                    TileDrawable d = (TileDrawable)l.drawable;
                    h.pageImage.setImageDrawable(d);
                }
            }
        }
        // Invalidates even when the bitmap was not stored.
        TileDrawable tiledrawable5 = tiledrawablelistener.owner;
        tiledrawable5.invalidateSelf();
    }
}
