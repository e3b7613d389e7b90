/*
 * Holds the TileDrawable whose tiles TileLoader.deliverTile fills with decoded bitmaps.
 */
package app.tiles;

public final class TileDrawableListener implements TileLoader.TileListener {

    public TileDrawableListener(TileDrawable tiledrawable)
    {
        owner = tiledrawable;
    }

    public final TileDrawable owner;
}
