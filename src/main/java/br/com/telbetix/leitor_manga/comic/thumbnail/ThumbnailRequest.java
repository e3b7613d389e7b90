/*
 * Loads a thumbnail bitmap for a comic file, a comic item or a single page, and delivers it to a
 * ViewTarget. A Builder collects the inputs. execute() chooses cache file paths with
 * resolveFiles(), builds a missing cache image in createThumbnail(), decodes and crops it in
 * loadBitmap(), then posts start, success or error callbacks to the main looper or the pool's
 * handler. The state field orders the lifecycle, and recycle() and destroy() either cancel a
 * queued request or free its bitmap. Requests run on the pool's queue through its worker thread,
 * or on a fresh thread through executeAsync().
 */
package br.com.telbetix.leitor_manga.comic.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import androidx.annotation.Keep;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.ComicBook;

import app.archive.ComicLoader;
import app.archive.ComicReader;

import thumbnails.ThumbnailConfig;
import thumbnails.ViewTarget;

/**
 * Comparable so requests can be ordered by their item, as compareTo shows at the end.
 */
public class ThumbnailRequest implements Comparable {
    /**
     * Largest byteCount seen by any request in the process; execute() raises it only when a newly
     * loaded bitmap is larger.
     */
    public static int peakBytes;
    /**
     * Direct comic builder: isComicSource is true and there is no pool, so callbacks go to a
     * main-looper Handler and width, height and config fall back to defaults.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Pool-backed builder: resolveFiles() picks files from the pool's flags, and callbacks post to
     * the pool's handler.
     */
    public static Builder newBuilderFor (ThumbnailConfig poolConfig) {
        return new Builder(poolConfig);
    }

    /**
     * Mutable inputs filled in by the caller; the request stores this same object as params, so
     * destroy() clears fields the caller still sees.
     */
    public static final class Builder {
        /**
         * Used by mode 3 to read page bytes and by pool flag 0x10 to pick a temporary thumbnail
         * file.
         */
        public int pageIndex = 0;

        public ThumbnailConfig pool;

        /**
         * Chooses between the comic/source file logic and the pool-flag logic in resolveFiles(),
         * and decides where runOnUi() posts.
         */
        public boolean isComicSource;
        public ComicBook source;
        public FileItem comic;

        /**
         * Zero means unset: loadBitmap() then takes the pool setting, or a default of 100dp wide
         * and 150dp tall.
         */
        public int width = 0;
        public int height = 0;
        public ViewTarget callback;
        /**
         * Checked first by loadBitmap(), but only for comic-source builders.
         */
        public File cachedFile;
        /**
         * In createThumbnail(), 2 decodes the image through a storage driver and 1 renders a
         * blurred cover through ComicLoader; in loadBitmap(), 3 reads page data from the pool's
         * reader. Other values trigger none of these.
         */
        public int mode;


        public Builder() {
            isComicSource = true;
        }
        public Builder(ThumbnailConfig poolConfig) {
            isComicSource = false;
            pool = poolConfig;
        }


        public final ThumbnailRequest build() {
            return new ThumbnailRequest(this);
        }


        /**
         * RGB_565 keeps the default at two bytes per pixel when there is no pool to say otherwise.
         */
        public final Bitmap.Config getConfig() {
            if (pool != null) return pool.settings.config;
            else return Bitmap.Config.RGB_565;
        }
    }

    /**
     * Builds a new FileManagerHome on every call, connects it to the driver named in the item's
     * serialized path, and returns whatever driver the manager ends up holding.
     */
    public static StorageDriver<?> openSource (FileItem comic) {
        FileManagerHome fileManager = new FileManagerHome(KuroReaderApp.getInstance().getApplicationContext());
        fileManager.registerDrivers();

        String _path = comic.serialize();

        // A prefix such as "ABC(3):/dir/book.cbz" gives driver key "ABC", connection id "3" and
        // path "/dir/book.cbz"; without a match, the LOCAL driver with id "0" and the full path
        // are used.
        Matcher m = Pattern.compile("([A-z]+)\\(([0-9]+)\\):").matcher(_path);
        String driver;
        String driverID;
        if (m.find()) {
            driver = m.group(1);
            driverID = m.group(2);
            // Drops everything up to and including the first colon, so the driver sees only the
            // path.
            _path = _path.substring(_path.indexOf(":") + 1);
        } else {
            driver = "LOCAL";
            driverID = "0";
        }

        // If no driver is registered under the key, connect is skipped and the manager's current
        // driver is returned unchanged.
        StorageDriver fpd = fileManager.findDriverByKey(driver);
        if (fpd != null) {
            fileManager.connect(fpd.loadConnection(driverID), fpd, _path, KuroReaderApp.getInstance().prefs.getLastProviderHomePath());
        }

        return fileManager.driver;
    }

    /**
     * The builder itself, not a copy.
     */
    public Builder params;
    /**
     * Bytes of the loaded bitmap (row bytes times height), set in execute() and reset to 0 when
     * the bitmap is freed.
     */
    public int byteCount = 0;
    /**
     * Holds one of the STATE_ constants; the numeric order is what the checks rely on.
     */
    public int state = 0;
    public Bitmap bitmap;
    /**
     * cacheFile and fallbackFile are chosen by resolveFiles(); lowQuality makes saveToCache()
     * write JPEG at 70 instead of 90.
     */
    public File cacheFile;
    public File fallbackFile;
    public boolean lowQuality = false;

    /**
     * Runs on a worker thread, blocking it.
     */
    public final Bitmap decodeFile (File file, int maxWidth, int maxHeight, Bitmap.Config pref) {
        // Reads the whole file into memory, then decodes it; any exception, such as a missing
        // file, is printed and gives null.
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] b = Utils.readAllBytes(fis);
            return decodeBitmap(b, maxWidth, maxHeight, pref);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a
     * power-of-two sample size plus density scaling toward the requested height.
     */
    public final Bitmap decodeBitmap(byte[] input, int width, int height, Bitmap.Config conf) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(input, 0, input.length, opts);

        int oHeight = opts.outHeight;
        int oWidth = opts.outWidth;

        // With width 0, the width bound is height times oHeight/oWidth; an image 1000 wide and
        // 1500 tall at height 800 gives fitWidth 1200.
        int fitWidth = width;
        if (width == 0) {
            float p = (float)oHeight / oWidth;
            fitWidth = (int)(height * p);
        }

        // Guess the inSampleSize from the image bounds
        int inSampleSize = 1;
        // For a 3000x4500 image, height 800 and fitWidth 533: halves are 1500 and 2250, the loop
        // doubles 1 to 2 to 4, and stops since 2250/4 = 562 < 800.
        if (oHeight > height || oWidth > fitWidth) {
            final int halfHeight = oHeight / 2;
            final int halfWidth = oWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= height
                    && (halfWidth / inSampleSize) >= fitWidth) {
                inSampleSize *= 2;
            }
        }

        // Decode scaled to the requested height
        opts.inSampleSize = inSampleSize;
        opts.inPreferredConfig = conf;
        opts.inJustDecodeBounds = false;
        // BitmapFactory scales by inTargetDensity/inDensity; in the example above, the
        // 1125-pixel-tall sampled image becomes 4*800/4500 of the source height, which is 800
        // pixels. This test uses width, not fitWidth, so with width 0 it holds for any image that
        // has a width.
        if (oHeight > height || oWidth > width) {
            opts.inDensity = opts.outHeight;
            opts.inTargetDensity = height * inSampleSize;
        }

        return BitmapFactory.decodeByteArray(input, 0, input.length, opts);
    }

    /**
     * Returns true when bitmap ends up non-null. The size comes from view bounds, then params,
     * then pool settings, then dp defaults; the source is tried from cache files first, then the
     * pool's page reader; a bitmap that was already set is center-cropped.
     */
    public final boolean loadBitmap () {
        // Recycled or errored requests are never loaded again.
        if (state >= STATE_RECYCLED) return false;

        int width = params.width;
        if (width == 0) {
            if (params.pool != null)
                width = params.pool.settings.width;
            else
                width = Utils.dpToPixels(100);
        }

        int height = params.height;
        if (height == 0) {
            if (params.pool != null)
                height = params.pool.settings.height;
            else
                height = Utils.dpToPixels(150);
        }

        // Non-empty view bounds override every other size source.
        ViewTarget vt = params.callback;
        if (vt != null) {
            Rect rect = vt.getBounds();
            if (rect != null && rect.width() > 0 && rect.height() > 0){
                width = (int)(rect.width() * 1f);
                height = (int)(rect.height() * 1f);
            }
        }

        // A bitmap already produced by createThumbnail() skips this file decode; fallbackFile is
        // only tried when cacheFile is set but is not a regular file.
        if (bitmap == null) {
            if (cacheFile != null) {
                if (cacheFile.isFile()) {
                    bitmap = decodeFile(cacheFile, width, height, params.getConfig());
                    return bitmap != null;
                } else if (fallbackFile != null && fallbackFile.isFile()) {
                    bitmap = decodeFile(fallbackFile, width, height, params.getConfig());
                    return bitmap != null;
                }
            }
        }

        // Comic-source builders try the explicit cachedFile, then cacheFile, then fallbackFile,
        // even if bitmap was already set.
        if (params.isComicSource) {
            if (params.cachedFile != null && params.cachedFile.isFile()) {
                bitmap = decodeFile(params.cachedFile, width, height, params.getConfig());
                return bitmap != null;
            } else if (cacheFile != null && cacheFile.isFile()) {
                bitmap = decodeFile(cacheFile, width, height, params.getConfig());
                return bitmap != null;
            } else if (fallbackFile != null && fallbackFile.isFile()) {
                bitmap = decodeFile(fallbackFile, width, height, params.getConfig());
                return bitmap != null;
            }
        }

        // Any exception here, including one from a missing pool, is swallowed, and the method
        // falls through to the crop step.
        if (params.mode == 3) {
            try {
                if (params.pool.settings.reader != null) {
                    byte[] d = params.pool.settings.reader.readPageData(params.pageIndex);
                    bitmap = decodeBitmap(d, width, height, params.getConfig());
                    return bitmap != null;
                }
            } catch (Exception e) {

            }
        }



        // Crop and scale the image to the thumbnail size
        final Bitmap rawImage = bitmap;
        // Reached with a non-null bitmap only when it was set before this call, since every decode
        // above returns early.
        if (rawImage != null) {
            int w = rawImage.getWidth();
            int h = rawImage.getHeight();

            // Center-crops to the thumbnail's aspect ratio and scales in one createBitmap call;
            // for a 1000x2000 image and a 200x300 target, the ratios are 0.5 < 0.667, so scale is
            // 0.2, the crop height is 1500 and offsetY is 250, which gives 200x300.
            if (w > width || h > height) {
                // get image info
                float rawImageProportion = (float) w / (float) h;
                float thumbnailProportion = (float) width / (float) height;

                // setup offsets
                int cropWidth = w;
                int cropHeight = h;
                int offsetX = 0;
                int offsetY = 0;

                try {
                    // calculate scale
                    float scale = 1f;
                    Matrix m = new Matrix();

                    if (rawImageProportion >= thumbnailProportion) {
                        scale = ((float) height)
                                / (float) h;
                        cropWidth = (int) (((float) h) * thumbnailProportion);
                        offsetX = (w - cropWidth) / 2;
                        m.postScale(scale, scale);
                    } else {
                        scale = ((float)width)
                                / (float) w;
                        cropHeight = (int) (((float) w) / thumbnailProportion);
                        offsetY = (h - cropHeight) / 2;
                        m.postScale(scale, scale);
                    }

                    Bitmap.Config p = rawImage.getConfig();
                    // Converts to the requested config first and frees the original, so the crop
                    // works on a bitmap of the final config.
                    if (p != params.getConfig()) {
                        bitmap = rawImage.copy(params.getConfig(), false);
                        rawImage.recycle();
                    }

                    Bitmap croped = Bitmap.createBitmap(bitmap, offsetX, offsetY, cropWidth, cropHeight, m, true);
                    // The uncropped source is freed once the scaled crop exists.
                    bitmap.recycle();
                    bitmap = croped;
                } catch (Exception e) {
                    // On failure, bitmap keeps whatever it last pointed to, uncropped.
                    KuroReaderApp.getInstance().broadcastLog("ThumbnailRequest -> loadBitmap() -> Resizing : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return bitmap != null;
    }

    /**
     * Sets cacheFile, fallbackFile and lowQuality. Any chosen file that exists but is empty is
     * deleted, so later isFile() checks treat it as missing and createThumbnail() rebuilds it.
     */
    public final void resolveFiles () {
        if (params.isComicSource) {
            if (params.comic != null) {
                cacheFile = Utils.getThumbFile(params.comic.serialize());
                fallbackFile = Utils.getCoverCacheFile(params.comic.path);
                lowQuality = true;

                if (cacheFile.length() == 0 && cacheFile.exists()) {
                    cacheFile.delete();
                }

                if (fallbackFile.length() == 0 && fallbackFile.exists()) {
                    fallbackFile.delete();
                }
            }

            // A source item's cover path replaces the comic thumbnail as cacheFile; fallbackFile
            // is left as set above.
            if (params.source != null) {
                cacheFile = new File(params.source.cover);
                if (cacheFile.length() == 0 && cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        } else {
            // Pool flags are applied in this order, 0x10, 2, 4 and then 8, and each later set bit
            // overwrites cacheFile.
            if ((params.pool.settings.flags & 0x10) == 0x10) {
                cacheFile = Utils.getThumbTmpFile(params.pageIndex);
                if (cacheFile.length() == 0 && cacheFile.exists()) {
                    cacheFile.delete();
                }
            }

            // Needs params.comic to be non-null; flag 4 below needs params.source to be non-null.
            if ((params.pool.settings.flags & 2) == 2) {
                cacheFile = Utils.getThumbFile(params.comic.serialize());
                fallbackFile = Utils.getCoverCacheFile(params.comic.path);
                lowQuality = true;

                if (cacheFile.length() == 0 && cacheFile.exists()) {
                    cacheFile.delete();
                }

                if (fallbackFile.length() == 0 && fallbackFile.exists()) {
                    fallbackFile.delete();
                }
            }

            if ((params.pool.settings.flags & 4) == 4) {
                cacheFile = new File(params.source.cover);
                if (cacheFile.length() == 0 && cacheFile.exists()) {
                    cacheFile.delete();
                }
            }

            // Prefers the source's cover; without a source it falls back to the comic thumbnail at
            // low quality.
            if ((params.pool.settings.flags & 8) == 8) {
                if (params.source != null) {
                    cacheFile = new File(params.source.cover);
                    if (cacheFile.length() == 0 && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                } else {
                    cacheFile = Utils.getThumbFile(params.comic.serialize());
                    lowQuality = true;

                    if (cacheFile.length() == 0 && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Acts only when neither cacheFile nor fallbackFile is a usable file. It builds a bitmap with
     * mode 2 or mode 1 and writes it to cacheFile through saveToCache(); loadBitmap() later reuses
     * the in-memory bitmap.
     */
    public final void createThumbnail () {
        if (cacheFile == null || !cacheFile.isFile()) { // no bitmap
            if (fallbackFile == null || !fallbackFile.isFile()) { // no bitmap + no secondary bitmap

                // Decodes at height 800 with width 0, so decodeBitmap derives the width bound from
                // the image's own proportions.
                if (params.mode == 2 && cacheFile != null && !cacheFile.isFile()) { // decode the image from the comic's source
                    try {
                        StorageDriver f = openSource(params.comic);
                        InputStream imgStream = f.openStream(params.comic, false);

                        try {
                            Bitmap.Config p = params.getConfig();

                            try {
                                bitmap = decodeBitmap(Utils.readAllBytes(imgStream), 0, 800, p);
                            } catch (IOException e) {
                                e.printStackTrace();
                                bitmap = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (params.mode == 1 && cacheFile != null && !cacheFile.isFile()) { // we need to create a file for a comic
                    try {
                        // A comic file uses cover page 0; a source item supplies its own
                        // coverPage.
                        ComicReader t = null;
                        int coverPage = 0;

                        if (params.comic != null) {
                            t = ComicLoader.tryLoadComic(KuroReaderApp.getInstance().getApplicationContext(), params.comic);
                        } else if (params.source != null) {
                            t = ComicLoader.tryLoadItem(KuroReaderApp.getInstance().getApplicationContext(), params.source);
                            coverPage = params.source.coverPage;
                        }

                        // Without a reader nothing is built or saved.
                        if (t == null)
                            return;

                        Bitmap src = t.decodePage(coverPage, true);

                        if (src != null) {
                            // blurBitmap() takes ownership of this context and destroys it on each
                            // of its return paths.
                            RenderScript context = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                            bitmap = blurBitmap(context, src);
                        }

                        t.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Any other mode, or a null cacheFile, leaves nothing to build or save.
                    return;
                }

                // Errors while saving, including those from a builder without a pool, are printed;
                // the bitmap stays in memory for loadBitmap().
                try {
                    saveToCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Crops the image to a 2:3 proportion, blurs it and resizes it to 533x800.
     */
    public static Bitmap blurBitmap (RenderScript context, Bitmap src) {
        // Keeps the source config so the resized output matches it.
        Bitmap.Config config = src.getConfig();

        int bW = src.getWidth();
        int bH = src.getHeight();

        // Images that already fit 533x800 come back unblurred and uncropped.
        if (bW <= 533 && bH <= 800) {
            context.destroy();
            return src;
        }

        float bP = (float) bW / (float) bH;

         final int width = 533;
         final int height = 800;

         // 2:3 cover proportion
         float p = 2f / 3f;

         // setup offsets
         int w = bW;
         int h = bH;
         int offsetX = 0;
         int offsetY = 0;

        Bitmap bitmap = null;

         try {
             // Exact float equality rarely holds, so nearly every image is cropped; a 1200x1500
             // image (ratio 0.8 ≥ 0.667) keeps height 1500, becomes 1000 wide and is offset by 100
             // on x.
             if (p == bP) {
                 bitmap = src;
             } else if (bP >= p) {
                 h = bH;
                 w = (int) (h * p);
                 offsetX = (bW - w) / 2;
                 bitmap = Bitmap.createBitmap(src, offsetX, offsetY, w, h, null, false);
                 src.recycle();
             } else {
                 w = bW;
                 h = (int) (w / p);
                 offsetY = (bH - h) / 2;
                 bitmap = Bitmap.createBitmap(src, offsetX, offsetY, w, h, null, false);
                 src.recycle();
             }
         } catch (Exception e) {
             // If cropping fails, the uncropped source is blurred instead; src is still intact
             // because createBitmap throws before the recycle.
             if (bitmap == null) {
                 bitmap = src;
             }
         }


        float rs;
        { // to keep radius consistent in all resolutions
            // The radius grows with the cropped height: 1500 tall gives 1.875/π*2.5-1.5 ≈ -0.008,
            // clamped up to 0.0001; 3000 tall gives about 1.48.
            rs = (float) bitmap.getHeight() / height / 3.1415927f * 2.5f - 1.5f;

            // ScriptIntrinsicBlur accepts radii only in (0, 25], hence the clamp.
            rs = Math.min(25f, Math.max(0.0001f, rs));
        }


        // Blur using android blur provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RGBA_F16 bitmaps on Android O and above are only scaled to 533x800, without any
            // blur.
            if (config == Bitmap.Config.RGBA_F16) {
                context.destroy();
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }
        context.setPriority(RenderScript.Priority.NORMAL);

        // The blur writes into a second allocation of the same type, because the output must not
        // be the input.
        final Allocation input = Allocation.createFromBitmap(context, bitmap);
        final Allocation output = Allocation.createTyped(context, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(context, input.getElement());

        script.setRadius(rs);
        script.setInput(input);
        script.forEach(output);
        input.destroy();
        script.destroy();

         // resize to output fixed size
         Bitmap async = Bitmap.createBitmap(width, height, config);
         Type t = Type.createXY(context, output.getElement(), width, height);
         Allocation alloc = Allocation.createTyped(context, t);
         ScriptIntrinsicResize resize = ScriptIntrinsicResize.create(context);
         resize.setInput(output);
         resize.forEach_bicubic(alloc);
         alloc.copyTo(async);
         t.destroy();
         output.destroy();
         alloc.destroy();
         resize.destroy();
         // Frees the cropped bitmap, which is src itself when no crop was made.
         bitmap.recycle();

        context.destroy();
        return async;
    }

    public final void saveToCache () {
        // Dereferences params.pool, so only pool-backed requests whose pool has more than one page
        // write a cache file; compression errors are swallowed, and an empty file left behind is
        // deleted by the next resolveFiles().
        if (params.pool.settings.pageCount > 1 && cacheFile != null) {
            try (FileOutputStream fout = new FileOutputStream(cacheFile)) {
                int quality = 90;

                if (lowQuality)
                    quality = 70;

                // compress
                bitmap.compress( Bitmap.CompressFormat.JPEG, quality, fout);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only pool requests still in CREATED are cancelled; marking them ERROR makes enqueue(),
     * execute() and loadBitmap() refuse them.
     */
    public final void removeFromQueue () {
        if (!params.isComicSource && state == STATE_CREATED) {
            state = STATE_ERROR;
            ThumbnailConfig pool = params.pool;
            synchronized (pool.queue) {
                pool.queue.remove(this);
            }
        }
    }

    /**
     * Pushes onto the shared queue and wakes one waiting worker under the queue's lock, then
     * lazily creates the pool's worker thread.
     */
    public final void enqueue () {
        if (state >= STATE_RECYCLED)
            return;

        ThumbnailConfig pool = params.pool;

        synchronized (pool.queue) {
            pool.queue.push(this);
            pool.queue.notify();
        }

        if (pool.worker == null) {
            pool.worker = pool.new Worker();
            pool.worker.setPriority(Thread.NORM_PRIORITY);
        }

        // The worker is started only while it is still NEW; a thread that has already finished is
        // not restarted here.
        if (pool.worker.getState() == Thread.State.NEW) {
            pool.worker.start();
        }
    }

    /**
     * One new thread per call; execute()'s result is discarded.
     */
    public final void executeAsync () {
       Thread t = new Thread() {
           @Override
           public void run() {
               execute();
           }
       };

       t.start();
    }

    /**
     * Every state from RECYCLED upward is terminal: execute(), enqueue() and loadBitmap() refuse
     * to run.
     */
    private final static int STATE_CREATED = 0;
    /**
     * The checks rely on this order: <= STATE_READY means the request can be cancelled, and >=
     * STATE_RECYCLED means it is terminal.
     */
    private final static int STATE_READY = 2;
    private final static int STATE_SHOWED = 3;
    private final static int STATE_RECYCLED = 4;
    private final static int STATE_ERROR = 5;

    /**
     * Stores the builder by reference.
     */
    public ThumbnailRequest (Builder builder) {
        params = builder;
    }

    @Keep
    public void destroy () {
        if (state <= STATE_READY) { // can be cancelled
            removeFromQueue();
        } else {
            if (params != null) {
                params.comic = null;
                params.source = null;
                params.mode = 0;
                params.callback = null;
                params.pageIndex = 0;
            }

            params = null;
            cacheFile = null;
            fallbackFile = null;

            // destroy
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                byteCount = 0;
            }
            state = STATE_ERROR;
        }
    }

    @Keep
    public synchronized void recycle () {
        if (state <= STATE_READY) { // can be cancelled
            removeFromQueue();
        } else {
            cacheFile = null;
            fallbackFile = null;

            // destroy
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                byteCount = 0;
            }
            state = STATE_RECYCLED;
        }
    }

    /**
     * Posts onStart, returns at once with success if a live bitmap is already held, and otherwise
     * resolves, builds and loads the image before posting success or error. A comic builder with
     * neither comic nor source skips file resolution and goes straight to loadBitmap().
     */
    public final synchronized boolean execute () {
        if (state >= STATE_RECYCLED)
            return false;

        // Call start callback
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    ViewTarget vt = params.callback;

                    if (vt != null) {
                        vt.onStart();
                    }
                }
            }
        });

        if (bitmap != null && !bitmap.isRecycled()) {
            // Call success callback
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        ViewTarget vt = params.callback;
                        if (vt != null) {
                            vt.onSuccess(bitmap);
                        }
                    }

                    if (state >= STATE_RECYCLED) {
                        recycle();
                    }
                }
            });

            return true;
        }

        if (!params.isComicSource || (params.comic != null || params.source != null)) {
            // Resolve the cache files and create the thumbnail if needed
            resolveFiles();
            createThumbnail();
        }

        if (!loadBitmap()) {
            // Call error callback
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        ViewTarget vt = params.callback;
                        if (vt != null) {
                            vt.onError();
                        }
                    }

                    if (state >= STATE_RECYCLED) {
                        recycle();
                    }
                }
            });

            return false;
        }

        if (state >= STATE_RECYCLED) {
            recycle();
            return false;
        }

        state = STATE_SHOWED;
        // A 200x300 RGB_565 bitmap has 400 row bytes, which gives 120000.
        byteCount = bitmap.getRowBytes() * bitmap.getHeight();

        if (byteCount > peakBytes) {
            peakBytes = byteCount;
        }

        // Call success callback
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    ViewTarget vt = params.callback;
                    if (vt != null) {
                        vt.onSuccess(bitmap);
                    }
                }

                // Once delivered, the bitmap belongs to the view, so a later recycle() won't free
                // it.
                bitmap = null;
                if (state >= STATE_RECYCLED) {
                    recycle();
                }
            }
        });

        // Re-checks so a request made terminal during loading frees its resources.
        if (state >= STATE_RECYCLED) {
            recycle();
        }

        return true;
    }

    /**
     * Comic builders post to a new main-looper Handler; pool builders post to the pool's handler.
     */
    public final void runOnUi (Runnable callback) {
        if (params.isComicSource) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(callback);
        } else {
            params.pool.handler.post(callback);
        }
    }

    @Override
    public final int compareTo(Object o) {
        ThumbnailRequest src = (ThumbnailRequest) o;

        if (params.comic != null && params.comic.serialize() != null) {
            return params.comic.serialize().compareTo(src.params.comic.serialize());
        } else if (params.source != null) {
            if (src.params.source != null) {
                return params.source.compareTo(src.params.source);
            }
        }

        throw new IllegalArgumentException();
    }
}
