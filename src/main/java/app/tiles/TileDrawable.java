/*
 * Shows a large image as a pyramid of tiles decoded on demand by a TileLoader. initTiles builds
 * the levels from the image size and the view size, then requests one whole-image tile at the
 * coarsest sample size. Each draw schedules a visibility pass 50 ms later; that pass picks the
 * level matching the view's zoom, loads that level's tiles that overlap the view and releases
 * tiles elsewhere. TileLoader.deliverTile sets delivered bitmaps on Tile objects, and draw paints
 * every loaded tile from the coarsest level to the finest, with Tile.state as the handshake
 * between these parts.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

public final class TileDrawable extends Drawable
{
    public interface TileReadyListener{}

    public static final class Tile
    {

        public Bitmap bitmap;
        /**
         * Region in full-resolution image pixels; draw stretches the decoded bitmap back over it.
         */
        public Rect bounds;
        /**
         * Power of two the region is decoded at; TileDrawable.log2 of it is the tile's level
         * index.
         */
        public int sampleSize;
        // 0 = not loaded, 1 = loading, 2 = loaded
        public int state;

        public Tile(int i, Rect rect)
        {
            sampleSize = i;
            bounds = rect;
        }
    }

    public TileReadyListener readyListener;
    // One array per detail level; the last level holds the whole image at the coarsest sample size.
    public Tile tiles[][];
    public TileDrawableListener tileCallback;
    public Paint paint;
    public boolean laidOut;
    public Point viewSize;
    public boolean readyNotified;
    public TileLoader loader;
    public Handler visibilityHandler;
    public boolean visible;

    public TileDrawable()
    {
        tileCallback = new TileDrawableListener(this);
        // Runs one visibility pass. draw removes any pending message 0 and posts a new one, so a
        // burst of redraws yields a single pass 50 ms after the last.
        visibilityHandler = new Handler(new Handler.Callback() {

            @Override
            public final boolean handleMessage(Message message) {

                if (getCallback() == null)
                    return true;
                if (!(getCallback() instanceof PinchImageView))
                    return true;
                TileDrawable tiledrawable = TileDrawable.this;
                PinchImageView pinchimageview = (PinchImageView)getCallback();
                if (tiledrawable.tiles == null || pinchimageview.getWidth() <= 0 || pinchimageview.getHeight() <= 0)
                    return true;
                Matrix matrix = pinchimageview.getDisplayMatrix(null);
                RectF rectf = new RectF(0.0F, 0.0F, pinchimageview.getWidth(), pinchimageview.getHeight());
                // The first value of the display matrix is taken as the zoom, and sampleSizeFor
                // turns it into the level to show: zoom 0.3 gives sample 4, which is level 2.
                float f = PinchImageView.PinchMatrixUtil.getMatrixValues(matrix)[0];
                int i = TileDrawable.sampleSizeFor(f);
                int j = 0;
                int k = log2(i);
                // Clamped to the last level. The loop below stops before that level, so the
                // whole-image tile is never loaded or released here, and when k is clamped every
                // detail level is released.
                if (k > -1 + tiledrawable.tiles.length)
                    k = -1 + tiledrawable.tiles.length;
                do
                {
                    if (j >= -1 + tiledrawable.tiles.length)
                        return true;
                    TileDrawable.Tile atile[] = tiledrawable.tiles[j];
                    // Only the chosen level keeps tiles, and only those whose bounds, mapped by
                    // the display matrix, overlap the view.
                    if (j == k)
                    {
                        int l = 0;
                        while (l < atile.length)
                        {
                            TileDrawable.Tile tile = atile[l];
                            RectF rectf1 = new RectF(tile.bounds);
                            matrix.mapRect(rectf1);
                            // intersect overwrites its receiver, so a fresh copy of the view rect
                            // is used for each tile.
                            if (new RectF(rectf).intersect(rectf1))
                            {
                                // The state goes to loading before the request, so a synchronous
                                // delivery from the loader's cache is accepted.
                                if (tile.state == 0)
                                {
                                    tile.state = 1;
                                    tiledrawable.loader.loadTile(l, tile.sampleSize, tile.bounds);
                                }
                            } else
                            if (tile.state != 0)
                            {
                                tile.state = 0;
                                tiledrawable.loader.releaseTile(l, tile.sampleSize);
                                tiledrawable.invalidateSelf();
                            }
                            l++;
                        }
                    } else
                    {
                        // Every other detail level is emptied, so at most one detail level plus
                        // the whole-image tile is held at a time.
                        for (int i1 = 0; i1 < atile.length; i1++)
                        {
                            TileDrawable.Tile tile1 = atile[i1];
                            if (tile1.state != 0)
                            {
                                tile1.state = 0;
                                tiledrawable.loader.releaseTile(i1, tile1.sampleSize);
                                tiledrawable.invalidateSelf();
                            }
                        }

                    }
                    j++;
                } while(true);
            }
        });
    }

    /**
     * Splits a length i into about i / j equal segments and returns their end positions. The last
     * segment takes the rounding remainder, so the last end is always i. For example, i = 1000 and
     * j = 300 give 3 segments of 333 with ends 333, 666, 1000; i = 100 and j = 300 give one
     * segment ending at 100.
     */
    public static int[] splitRange(int i, int j)
    {
        int k = Math.round((float)i / (float)j);
        if (k == 0)
            k = 1;
        int l = Math.round((float)i / (float)k);
        int i1 = l + (i - l * k);
        int ai[] = new int[k];
        for (int k1 = 0; k1 < k; k1++)
        {
            int j1;
            if (k1 != 0)
                j1 = ai[k1 - 1];
            else
                j1 = 0;
            if (k1 == k - 1)
                ai[k1] = j1 + i1;
            else
                ai[k1] = l + j1;
        }

        return ai;
    }

    /**
     * Rounds log2(1 / zoom) to a whole power of two, never below 1. Zoom 0.3 gives log2(3.33) =
     * 1.74, rounded to 2, so sample 4; zoom 0.5 gives sample 2; zoom 1.5 gives a negative exponent
     * that is clamped to 0, so sample 1.
     */
    public static int sampleSizeFor(float f)
    {
        double d = Math.log(1.0F / f) / Math.log(2D);
        int i = (int)Math.round(d);
        if (i < 0)
            i = 0;
        return 1 << i;
    }

    /**
     * Exact for powers of two up to 1024; otherwise returns the rounded base-2 logarithm, e.g. 3
     * gives 2.
     */
    public static int log2(int i)
    {
        switch (i)
        {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            case 1024:
                return 10;
            default:
                return (int)Math.round(Math.log(i) / Math.log(2D));
        }
    }

    @Override
    public final int getIntrinsicHeight()
    {
        // The image size comes from the loader, which must be a RegionTileLoader; with no loader
        // the size is 0.
        if (loader != null)
        {
            TileLoader tileloader = loader;
            return ((RegionTileLoader)tileloader).height;
        } else
        {
            return 0;
        }
    }

    @Override
    public final int getIntrinsicWidth()
    {
        if (loader != null)
        {
            TileLoader tileloader = loader;
            return ((RegionTileLoader)tileloader).width;
        } else
        {
            return 0;
        }
    }

    @Override
    public final int getOpacity()
    {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    /**
     * The alpha, color filter, dither and filter setters are ignored; draw uses its own paint with
     * filtering and dithering on.
     */
    @Override
    public final void setAlpha(int i)
    {
    }

    @Override
    public final void setColorFilter(ColorFilter colorfilter)
    {
    }

    @Override
    public final void setDither(boolean flag)
    {
    }

    @Override
    public final void setFilterBitmap(boolean flag)
    {
    }

    /**
     * Builds the tile grid once, then requests the whole-image tile. Nothing happens while the
     * drawable has been released (laidOut). viewSize must be set before the grid is built.
     */
    public final void initTiles()
    {
        if (laidOut)
        {
            return;
        }
        Point point = viewSize;
        if (tiles == null)
        {
            int i = getIntrinsicWidth();
            int j = getIntrinsicHeight();
            int k = point.x;
            int l = point.y;
            // With FIT_CENTER selected, the fitted rect is the image scaled uniformly to fit
            // inside the view and centered. For example, 2000x3000 in a 500x800 view scales by
            // 0.25 to 500x750.
            ImageView.ScaleType scaletype = ImageView.ScaleType.FIT_CENTER;
            RectF rectf = new RectF(0.0F, 0.0F, k, l);
            RectF rectf1 = new RectF();
            PinchImageView.PinchScaleType pinchscaletype = PinchImageView.PinchMatrixUtil.defaultScaleType;
            // Computes where the whole image would be shown when fitted into the view.
            layout:
            if (i != 0F && j != 0F)
            {
                if (scaletype == null)
                    scaletype = ImageView.ScaleType.FIT_CENTER;
                rectf1.setEmpty();
                RectF rectf2;
                if (ImageView.ScaleType.FIT_XY.equals(scaletype))
                {
                    rectf1.set(rectf);
                } else
                {
                    Matrix matrix1;
                    if (ImageView.ScaleType.CENTER.equals(scaletype))
                    {
                        Matrix matrix6 = PinchImageView.PinchMatrixUtil.newMatrix();
                        RectF rectf8 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                        matrix6.setTranslate((rectf.width() - i) * 0.5F, (rectf.height() - j) * 0.5F);
                        matrix6.mapRect(rectf1, rectf8);
                        matrix1 = matrix6;
                        rectf2 = rectf8;
                    } else
                    if (ImageView.ScaleType.CENTER_CROP.equals(scaletype))
                    {
                        Matrix matrix5 = PinchImageView.PinchMatrixUtil.newMatrix();
                        RectF rectf7 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                        float f = 0.0F;
                        float f1 = 0.0F;
                        float f3;
                        // Scales by the ratio that fills the view on both axes and centers the
                        // overflow on the other axis.
                        if (rectf.height() * (float)i > rectf.width() * (float)j)
                        {
                            f1 = rectf.height() / (float)j;
                            f = (rectf.width() - f1 * (float)i) * 0.5F;
                            f3 = 0.0F;
                        } else
                        {
                            f1 = rectf.width() / (float)i;
                            f = 0.0F;
                            f3 = (rectf.height() - f1 * (float)j) * 0.5F;
                        }
                        matrix5.setScale(f1, f1);
                        matrix5.postTranslate(f, f3);
                        matrix5.mapRect(rectf1, rectf7);
                        matrix1 = matrix5;
                        rectf2 = rectf7;
                    } else
                    if (ImageView.ScaleType.CENTER_INSIDE.equals(scaletype))
                    {
                        Matrix matrix4 = PinchImageView.PinchMatrixUtil.newMatrix();
                        RectF rectf6 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                        float f2;
                        // Scales down only when the image exceeds the view; an image that fits
                        // keeps scale 1.
                        if ((float)i <= rectf.width() && (float)j <= rectf.height())
                            f2 = 1.0F;
                        else
                            f2 = Math.min(rectf.width() / (float)i, rectf.height() / (float)j);
                        matrix4.setScale(f2, f2);
                        matrix4.postTranslate((rectf.width() - (float)i * f2) * 0.5F, (rectf.height() - (float)j * f2) * 0.5F);
                        matrix4.mapRect(rectf1, rectf6);
                        matrix1 = matrix4;
                        rectf2 = rectf6;
                    } else
                    {
                        Matrix matrix2;
                        RectF rectf3;
                        RectF rectf5;
                        Matrix.ScaleToFit scaletofit;
                        if (ImageView.ScaleType.FIT_CENTER.equals(scaletype))
                        {
                            matrix2 = PinchImageView.PinchMatrixUtil.newMatrix();
                            rectf3 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                            rectf5 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                            RectF rectf9 = PinchImageView.PinchMatrixUtil.newRect(rectf.width(), rectf.height());
                            scaletofit = Matrix.ScaleToFit.CENTER;
                            matrix2.setRectToRect(rectf5, rectf9, scaletofit);
                            matrix2.mapRect(rectf1, rectf3);
                            PinchImageView.PinchMatrixUtil.recycleRect(rectf9);
                        } else
                        if (ImageView.ScaleType.FIT_START.equals(scaletype))
                        {
                            matrix2 = PinchImageView.PinchMatrixUtil.newMatrix();
                            rectf3 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                            rectf5 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                            RectF rectf10 = PinchImageView.PinchMatrixUtil.newRect(rectf.width(), rectf.height());
                            scaletofit = Matrix.ScaleToFit.START;
                            matrix2.setRectToRect(rectf5, rectf10, scaletofit);
                            matrix2.mapRect(rectf1, rectf3);
                            PinchImageView.PinchMatrixUtil.recycleRect(rectf10);
                        } else
                        if (ImageView.ScaleType.FIT_END.equals(scaletype))
                        {
                            matrix2 = PinchImageView.PinchMatrixUtil.newMatrix();
                            rectf3 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                            rectf5 = PinchImageView.PinchMatrixUtil.newRect(i, j);
                            RectF rectf11 = PinchImageView.PinchMatrixUtil.newRect(rectf.width(), rectf.height());
                            scaletofit = Matrix.ScaleToFit.END;
                            matrix2.setRectToRect(rectf5, rectf11, scaletofit);
                            matrix2.mapRect(rectf1, rectf3);
                            PinchImageView.PinchMatrixUtil.recycleRect(rectf11);
                        } else
                        {
                            rectf1.set(rectf);
                            break layout;
                        }
                        PinchImageView.PinchMatrixUtil.recycleRect(rectf5);
                        matrix1 = matrix2;
                        rectf2 = rectf3;
                    }
                    // Temporary rects and the matrix are handed back to PinchMatrixUtil's recycle
                    // methods once the fitted rect is known.
                    PinchImageView.PinchMatrixUtil.recycleRect(rectf2);
                    PinchImageView.PinchMatrixUtil.recycleMatrix(matrix1);
                    // Shifts the result by the view rect's origin, which is 0,0 here.
                    rectf1.left = rectf.left + rectf1.left;
                    rectf1.right = rectf.left + rectf1.right;
                    rectf1.top = rectf.top + rectf1.top;
                    rectf1.bottom = rectf.top + rectf1.bottom;
                }
            }
            // The fit scale picks the coarsest sample size: 500 / 2000 = 0.25 gives sample 4. That
            // makes 3 levels with samples 1, 2 and 4, the last being the whole image.
            int i2 = sampleSizeFor(rectf1.width() / (float)i);
            int j2 = 1 + log2(i2);
            tiles = new Tile[j2][];
            Tile atile[] = new Tile[1];
            Tile tile1 = new Tile(i2, new Rect(0, 0, i, j));
            atile[0] = tile1;
            tiles[j2 - 1] = atile;
            // Level k2 decodes at sample 2^k2 and splits the image into pieces about the view size
            // times that sample, so each decoded tile is roughly one view in pixels. For a
            // 2000x3000 image in a 500x800 view, level 0 has 4x4 tiles and level 1 has 2x2.
            for (int k2 = 0; k2 < j2 - 1; k2++)
            {
                int l2 = 1 << k2;
                int ai[] = splitRange(i, l2 * k);
                int ai1[] = splitRange(j, l2 * l);
                Tile atile1[] = new Tile[ai1.length * ai.length];
                // Tiles are stored row by row at index row * columns + column, and that index is
                // what the loader later receives.
                for (int i3 = 0; i3 < ai1.length; i3++)
                {
                    for (int j3 = 0; j3 < ai.length; j3++)
                    {
                        int k3;
                        // Each tile starts where the previous segment ended, or at 0 for the
                        // first.
                        if (j3 != 0)
                            k3 = ai[j3 - 1];
                        else
                            k3 = 0;
                        int l3;
                        if (i3 != 0)
                            l3 = ai1[i3 - 1];
                        else
                            l3 = 0;
                        Tile tile = new Tile(l2, new Rect(k3, l3, ai[j3], ai1[i3]));
                        int i4 = ai.length * i3;
                        int j4 = j3 + i4;
                        atile1[j4] = tile;
                    }

                }

                tiles[k2] = atile1;
            }
        }
        if (tiles == null)
            return;
        // Only the whole-image tile is requested here; the visibility pass loads the detail tiles.
        int k1 = tiles.length - 1;
        Tile atile3[][] = tiles;
        Tile atile2[] = atile3[k1];
        Tile tile = atile2[0];
        // If the tile is already loading or loaded, a second call does not request it again.
        if (tile.state != 0) {
            return;
        }

        tile.state = 1;
        TileLoader tileloader = loader;
        int l1 = tile.sampleSize;
        Rect rect = tile.bounds;
        ((RegionTileLoader)tileloader).loadTile(0, l1, rect);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        Rect rect = getBounds();
        canvas.save();
        canvas.clipRect(rect);
        visibilityHandler.removeMessages(0);
        visibilityHandler.sendEmptyMessageDelayed(0, 50L);
        // The paint is created on the first draw and reused after that.
        if (paint == null)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
        Paint paint1 = paint;
        if (tiles == null) {
            canvas.restore();
            return;
        }
        // Levels are painted from the coarsest to the finest, so sharper tiles cover the
        // whole-image tile where both are loaded.
        for (int i = tiles.length; --i >= 0;) {
            Tile atile[] = tiles[i];
            for (int j = 0; j < atile.length; j++)
            {
                Tile tile = atile[j];
                // Only tiles in the loaded state are painted; released tiles have state 0 even if
                // their bitmap field is still set.
                if (tile.state == 2 && tile.bitmap != null)
                {
                    Matrix matrix = new Matrix();
                    RectF rectf = new RectF(0.0F, 0.0F, tile.bitmap.getWidth(), tile.bitmap.getHeight());
                    RectF rectf1 = new RectF(tile.bounds);
                    PinchImageView.PinchScaleType pinchscaletype = PinchImageView.PinchMatrixUtil.defaultScaleType;
                    // Maps the decoded bitmap onto tile.bounds, undoing the sample size: a
                    // 500-pixel-wide region decoded at sample 2 is a 250-pixel bitmap and is
                    // scaled by 2. A zero-size bitmap is drawn with the identity matrix.
                    if (rectf.width() != 0.0F && rectf.height() != 0.0F)
                    {
                        matrix.reset();
                        matrix.postTranslate(-rectf.left, -rectf.top);
                        float f = rectf1.width() / rectf.width();
                        float f1 = rectf1.height() / rectf.height();
                        matrix.postScale(f, f1);
                        matrix.postTranslate(rectf1.left, rectf1.top);
                    }
                    canvas.drawBitmap(tile.bitmap, matrix, paint1);
                }
            }

        }

        canvas.restore();
    }
}
