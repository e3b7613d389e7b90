/*
 * Decodes regions of one image in background tasks and passes each bitmap to
 * TileLoader.deliverTile. loadTile delivers a cached bitmap at once or starts a RegionDecodeTask,
 * whose onPostExecute caches and delivers the result. releaseTile recycles a cached bitmap or,
 * when none exists yet, records the key in cancelledKeys so that a pending result is dropped. Both
 * maps use tileKey.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.HashMap;

public final class RegionTileLoader extends TileLoader {
    public int height;
    public BitmapRegionDecoder decoder;
    public boolean failed;

    /**
     * Keys of tiles released before their bitmap was cached; a new loadTile for the same key
     * clears the entry again.
     */
    public HashMap cancelledKeys;
    public HashMap bitmapCache;
    public boolean sizeKnown;
    public int width;

    public RegionTileLoader(BitmapRegionDecoder bitmapregiondecoder) {
        failed = false;
        sizeKnown = false;
        cancelledKeys = new HashMap();
        bitmapCache = new HashMap();
        decoder = bitmapregiondecoder;
    }

    @Override
    public final void loadTile(int i, int j, Rect rect) {
        if (decoder == null)
            return;
        String s = tileKey(i, j);
        // A new request clears an earlier release, so a decode started now is delivered again.
        cancelledKeys.remove(s);
        // A cached hit is delivered synchronously; the caller has already set the tile to loading,
        // so deliverTile accepts it.
        if (bitmapCache.containsKey(s)) {
            deliverTile(i, j, (Bitmap) bitmapCache.get(s));
            return;
        } else {

            (new RegionDecodeTask(i, j, rect)).execute(new Void[0]);
            return;
        }
    }

    @Override
    public final void releaseTile(int i, int j) {
        if (decoder == null)
            return;
        String s = tileKey(i, j);
        Bitmap bitmap = (Bitmap) bitmapCache.get(s);
        if (bitmap != null) {
            bitmapCache.remove(s);
            bitmap.recycle();
            return;
        } else {
            // Remember the release so a decode still in flight is not delivered.
            cancelledKeys.put(s, Boolean.valueOf(true));
            return;
        }
    }

    /**
     * The key is sample size then index, e.g. index 3 at sample 2 gives "2:3". The sample size
     * keeps equal indexes on different levels apart.
     */
    public final String tileKey(int i, int j) {
        return (new StringBuilder()).append(j).append(":").append(i).toString();
    }

    public final class RegionDecodeTask extends AsyncTask {
        public int column;
        /**
         * Passed as inSampleSize, so the decoded bitmap is this many times smaller per side than
         * tileBounds; it is also the first part of the cache key.
         */
        public int sampleSize;
        public Rect tileBounds;

        @Override
        public final Object doInBackground(Object aobj[]) {
            Void avoid[] = (Void[]) aobj;
            Bitmap bitmap = null;
            try {
                if (decoder != null && !decoder.isRecycled()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    // RGB_565 uses two bytes per pixel against four for ARGB_8888; the app's
                    // 32-bit preference picks between them.
                    options.inPreferredConfig = !KuroReaderApp.getInstance().prefs.is32Bits() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                    bitmap = decoder.decodeRegion(tileBounds, options);
                }
                // Null when the decoder is missing or recycled; onPostExecute ignores null
                // results.
                return bitmap;
            } catch (Exception exception) {
                exception.printStackTrace();
                KuroReaderApp.getInstance().broadcastLog((new StringBuilder()).append("AdvancedImageRegionLoader -> LoadTask -> doInBackground() : ").append(exception.getMessage()).toString());

                return bitmap;
            }
        }

        @Override
        public final void onPostExecute(Object obj) {
            Bitmap bitmap = (Bitmap) obj;
            if (bitmap == null)
                return;
            if (decoder == null)
                return;
            String s = tileKey(column, sampleSize);
            // A tile released while decoding: the result is neither cached nor delivered.
            if (cancelledKeys.containsKey(s))
                return;
            // A bitmap already cached under this key is recycled before being replaced.
            if (bitmapCache.containsKey(s))
                ((Bitmap) bitmapCache.get(s)).recycle();
            bitmapCache.put(s, bitmap);
            deliverTile(column, sampleSize, bitmap);
        }

        public RegionDecodeTask(int i, int j, Rect rect) {
            column = i;
            sampleSize = j;
            tileBounds = rect;
        }
    }
}
