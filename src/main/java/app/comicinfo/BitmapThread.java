/*
 * Runs page loading and page-metadata generation on one urgent-display HandlerThread, whose
 * handler exists only after its looper is prepared. Message 1 loads a thumbnail for a
 * BitmapRequest. Message 2 loads a full page or a two-page spread and returns either a Bitmap or a
 * BitmapRegionDecoder, chosen by the bitmap-mode preference. Message 3 writes an XML file
 * describing each page's size and dimensions. Requests are checked for state 6 between steps, so a
 * cancelled load stops early and recycles what it allocated; a request not cancelled ends in state
 * 4.
 */
package app.comicinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import androidx.core.util.Pair;

import app.library.ui.RegionDecoderCallback;
import app.library.ui.HideProgressRunnable;
import app.library.ui.ImageLoadCallback;


public final class BitmapThread extends HandlerThread {
    public BitmapHandler handler;

    public BitmapThread() {

        super("BitmapHandlerThread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
    }

    @Override
    public final void onLooperPrepared() {

        // Created here so the Handler binds to this thread's looper. Until this runs, handler is
        // null and BitmapRequest.enqueue cannot post.
        handler = new BitmapHandler();
    }

    public final class BitmapHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {

            switch (msg.what) {

                // Thumbnail branch: calls getThumbnail with resolution 0 and ARGB off, and reports
                // to resultListener, which must be an ImageLoadCallback or the cast throws.
                case 1: {

                    BitmapRequest request = (BitmapRequest) msg.obj;

                    if (!request.isCancelled()) {

                        // State 2 marks the request as in progress. The cancel check is repeated
                        // just before the load because the public state field can become 6 between
                        // steps.
                        request.state = 2;

                        try {

                            if (!request.isCancelled())
                                ((ImageLoadCallback) request.resultListener).onImageLoaded(request
                                        .comic.getThumbnail(request.pageIndex, 0, false));
                        } catch (Exception e) {

                            ((ImageLoadCallback) request.resultListener).onLoadFailed();
                        }
                    }

                    // A cancelled request keeps state 6. Any other request ends at 4, whether its
                    // load succeeded or failed.
                    if (!request.isCancelled())
                        request.state = 4;

                } break;

                // Full-page branch. Outside spread mode, pageIndex is one page. In spread mode,
                // pageIndex indexes spreadPairs, and each pair names one or two pages to show
                // together.
                case 2: {

                    BitmapRequest request = (BitmapRequest) msg.obj;

                    if (!request.isCancelled()) {

                        request.state = 2;

                        try {

                            BitmapFactory.Options opt = new BitmapFactory.Options();

                            opt.inPreferredConfig = request.useArgb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                            // Every callback inside this try is covered by the catch below, so an
                            // exception from any reader call ends up in the same failure handling.
                            if (!request.comic.spreadMode) {

                                if (!request.isCancelled()) {

                                    // Region mode hands a decoder to decoderListener, which must
                                    // be a RegionDecoderCallback. Bitmap mode hands a whole Bitmap
                                    // to resultListener, which must be an ImageLoadCallback.
                                    if (!KuroReaderApp.getInstance().prefs.useBitmapMode()) {

                                        ((RegionDecoderCallback) request.decoderListener).onRegionDecoderReady(request
                                                .comic.decodeRegion(request.pageIndex));

                                    } else {

                                        // A nonzero max resolution together with scaled loading
                                        // uses getScaledBitmap. Otherwise getThumbnail receives
                                        // the max resolution, possibly 0, and the request's ARGB
                                        // flag.
                                        if (KuroReaderApp.getInstance().prefs.getMaxResolution() != 0 && KuroReaderApp.getInstance().prefs.useScaledLoading()) {

                                            ((ImageLoadCallback) request.resultListener).onImageLoaded(request
                                                    .comic.getScaledBitmap(request.pageIndex, KuroReaderApp.getInstance().prefs.getMaxResolution()));

                                        } else {

                                            ((ImageLoadCallback) request.resultListener).onImageLoaded(request
                                                    .comic.getThumbnail(request.pageIndex, KuroReaderApp.getInstance().prefs.getMaxResolution(), request.useArgb));
                                        }
                                    }
                                }

                            } else {

                                // pair.first and pair.second are indices into pageInfos. Equal
                                // values mean the spread holds one page, which is loaded like a
                                // normal page.
                                Pair pair = request.comic.spreadPairs.get(request.pageIndex);

                                PageInfo firstPage = request.comic.pageInfos.get((Integer) pair.first);
                                PageInfo secondPage = request.comic.pageInfos.get((Integer) pair.second);

                                if (!request.isCancelled()) {

                                    if (Objects.equals(pair.first, pair.second)) {

                                        // Single-page spread in region mode: same as the
                                        // non-spread path, with the pair's page index in place of
                                        // pageIndex.
                                        if (!KuroReaderApp.getInstance().prefs.useBitmapMode()) {

                                            if (!request.isCancelled())
                                                ((RegionDecoderCallback) request.decoderListener).onRegionDecoderReady(request.comic.
                                                        decodeRegion((Integer) pair.first));

                                        } else if (KuroReaderApp.getInstance().prefs.getMaxResolution() != 0 && KuroReaderApp.getInstance().prefs.useScaledLoading()) {

                                            // Single page with scaled loading: a null result
                                            // reports failure, a result that arrives after
                                            // cancellation is recycled, and otherwise the bitmap
                                            // is converted to RGB_565 unless the 32-bit preference
                                            // is on.
                                            Bitmap tempBitmap = request.comic.
                                                    getScaledBitmap((Integer) pair.first, KuroReaderApp.getInstance().prefs.getMaxResolution());

                                            if (tempBitmap == null) {

                                                ((ImageLoadCallback) request.resultListener).onLoadFailed();

                                            } else if (request.isCancelled()) {

                                                // Nothing is delivered for a cancelled request;
                                                // recycling frees the pixels at once.
                                                tempBitmap.recycle();

                                            } else if (!KuroReaderApp.getInstance().prefs.is32Bits()) {

                                                // copy allocates a separate RGB_565 bitmap, so the
                                                // source can be recycled straight away without
                                                // affecting the copy.
                                                Bitmap tempBitmap2 = tempBitmap.copy(Bitmap.Config.RGB_565, false);

                                                tempBitmap.recycle();

                                                ((ImageLoadCallback) request.resultListener).onImageLoaded(tempBitmap2);

                                            } else {

                                                ((ImageLoadCallback) request.resultListener).onImageLoaded(tempBitmap);
                                            }

                                        } else if (!request.isCancelled()) {

                                            ((ImageLoadCallback) request.resultListener).onImageLoaded(request.comic
                                                    .getThumbnail((Integer) pair.first, KuroReaderApp.getInstance().prefs.getMaxResolution(), request.useArgb));
                                        }

                                    } else {

                                        // Bring both pages to the same height before joining them side by side
                                        if (!KuroReaderApp.getInstance().prefs.useBitmapMode() || KuroReaderApp.getInstance().prefs.getMaxResolution() == 0) {

                                            // Region mode, or bitmap mode with no max resolution:
                                            // the shorter page is scaled to the taller page's
                                            // height, keeping its aspect ratio. For example, first
                                            // 1000x1500 and second 800x1000 give ratio 0.8, so
                                            // second becomes 1200x1500 and the spread is
                                            // 2200x1500. These writes change the PageInfo entries
                                            // in pageInfos themselves, so later requests see the
                                            // adjusted sizes.
                                            if (firstPage.height != secondPage.height) {

                                                if (firstPage.height > secondPage.height) {

                                                    float ratio = (float) secondPage.width / (float) secondPage.height;

                                                    secondPage.height = firstPage.height;
                                                    secondPage.width = (int) (firstPage.height * ratio);

                                                } else {

                                                    float ratio = (float) firstPage.width / (float) firstPage.height;

                                                    firstPage.height = secondPage.height;
                                                    firstPage.width = (int) (secondPage.height * ratio);
                                                }
                                            }

                                        } else {

                                            // Bitmap mode with a max resolution: both pages get
                                            // the resolution as their height, and each width
                                            // follows from that page's own ratio. For example,
                                            // resolution 2000 with pages 1000x1500 and 800x1000
                                            // gives widths 1333 and 1600, so the spread is
                                            // 2933x2000.
                                            float ratio1 = (float) firstPage.width / (float) firstPage.height;
                                            float ratio2 = (float) secondPage.width / (float) secondPage.height;

                                            final int resolution = KuroReaderApp.getInstance().prefs.getMaxResolution();

                                            firstPage.width = (int) (resolution * ratio1);
                                            secondPage.width = (int) (resolution * ratio2);

                                            firstPage.height = resolution;
                                            secondPage.height = resolution;
                                        }

                                        // From here on, resultBitmap is allocated, so every exit
                                        // below recycles it unless it is handed to a callback.
                                        if (!request.isCancelled()) {

                                            // The canvas spans both widths and the first page's
                                            // height; both branches above made that height equal
                                            // to the second page's.
                                            Bitmap resultBitmap = Bitmap.createBitmap(firstPage.width + secondPage.width, firstPage.height, request.useArgb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

                                            Canvas canvas = new Canvas(resultBitmap);

                                            if (!request.isCancelled()) {

                                                // Region mode passes resolution 0 here. Both halves
                                                // are always fetched with ARGB on, whatever useArgb
                                                // says, and converted to the spread's config when
                                                // drawn.
                                                final int resolution = KuroReaderApp.getInstance().prefs.useBitmapMode() ? KuroReaderApp.getInstance().prefs.getMaxResolution() : 0;

                                                // With reversed set, the pair's second page is drawn
                                                // on the left at x 0 and the first page on the
                                                // right.
                                                Bitmap NewPageBitmap = request.comic.getThumbnail((Integer) (request.reversed ? pair.second : pair.first), resolution, true);

                                                if (NewPageBitmap != null) {

                                                    // A cancellation that arrives while the left page
                                                    // loads discards both the canvas bitmap and the
                                                    // loaded page.
                                                    if (request.isCancelled()) {

                                                        resultBitmap.recycle();
                                                        NewPageBitmap.recycle();

                                                    } else {

                                                        // Scales the left page to its slot size from the
                                                        // adjusted PageInfo. createScaledBitmap returns its
                                                        // input unchanged when the size already matches, so
                                                        // the source is recycled only when a new bitmap came
                                                        // back.
                                                        Bitmap newBitmap = Bitmap.createScaledBitmap(NewPageBitmap, request.reversed ? secondPage.width : firstPage.width, request.reversed ? secondPage.height : firstPage.height, true);

                                                        if (newBitmap != null) {

                                                            if (newBitmap != NewPageBitmap) {

                                                                NewPageBitmap.recycle();
                                                            }

                                                            canvas.drawBitmap(newBitmap, 0, 0, null);

                                                            // The scaled bitmap can be recycled once drawn,
                                                            // because drawBitmap has already copied its pixels
                                                            // into resultBitmap.
                                                            newBitmap.recycle();

                                                            if (!request.isCancelled()) {

                                                                // Loads the right-hand page the same way. The
                                                                // branches below recycle resultBitmap on a null page
                                                                // or on cancellation, so no half-built spread is
                                                                // delivered.
                                                                NewPageBitmap = request.comic.getThumbnail((Integer) (request.reversed ? pair.first : pair.second), KuroReaderApp.getInstance().prefs.useBitmapMode() ? KuroReaderApp.getInstance().prefs.getMaxResolution() : 0, true);

                                                                if (NewPageBitmap == null) {

                                                                    resultBitmap.recycle();
                                                                    newBitmap.recycle();

                                                                } else if (request.isCancelled()) {

                                                                    resultBitmap.recycle();
                                                                    NewPageBitmap.recycle();

                                                                } else {

                                                                    newBitmap = Bitmap.createScaledBitmap(NewPageBitmap, request.reversed ? firstPage.width : secondPage.width, request.reversed ? firstPage.height : secondPage.height, true);

                                                                    if (newBitmap != null) {

                                                                        if (newBitmap != NewPageBitmap) {

                                                                            NewPageBitmap.recycle();
                                                                        }

                                                                        // Drawn at the left slot's width so the pages sit
                                                                        // edge to edge. In the first example that is x 1000,
                                                                        // or x 1200 when reversed.
                                                                        canvas.drawBitmap(newBitmap, request.reversed ? secondPage.width : firstPage.width, 0, null);

                                                                        newBitmap.recycle();

                                                                        // Region mode has no bitmap callback, so the spread
                                                                        // is encoded as JPEG at quality 100 and a region
                                                                        // decoder is built over those bytes. resultBitmap is
                                                                        // recycled first, because only the bytes are used.
                                                                        if (!KuroReaderApp.getInstance().prefs.useBitmapMode()) {

                                                                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                                                                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                                                                            resultBitmap.recycle();

                                                                            ((RegionDecoderCallback) request.decoderListener).onRegionDecoderReady(BitmapRegionDecoder.newInstance(outStream.toByteArray(), 0, outStream.size(), false));

                                                                        } else {

                                                                            ((ImageLoadCallback) request.resultListener).onImageLoaded(resultBitmap);
                                                                        }
                                                                    }
                                                                }

                                                            } else {

                                                                // Cancelled after the left page was drawn: the
                                                                // partial spread is dropped.
                                                                resultBitmap.recycle();
                                                            }
                                                        }
                                                    }

                                                } else {

                                                    // The left page came back null, so the spread is
                                                    // abandoned without notifying either listener.
                                                    resultBitmap.recycle();
                                                }

                                            } else {

                                                resultBitmap.recycle();
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {

                            // Any exception in this branch lands here. Bitmap mode reports
                            // onLoadFailed.
                            if (KuroReaderApp.getInstance().prefs.useBitmapMode()) {

                                ((ImageLoadCallback) request.resultListener).onLoadFailed();

                            } else {

                                RegionDecoderCallback decoderCallback = (RegionDecoderCallback) request.decoderListener;

                                // Region mode has no failure callback. It posts
                                // HideProgressRunnable to the progress bar, so it runs on that
                                // view's UI thread rather than on this worker.
                                decoderCallback.binding.progressBar.post(new HideProgressRunnable(decoderCallback));
                            }

                            e.printStackTrace();
                        }
                    }

                    // Same end-state rule as the thumbnail branch.
                    if (!request.isCancelled())
                        request.state = 4;

                } break;

                // Writes page metadata for a ComicInfoTask. Unlike ComicInfoThread's handler, this
                // branch never checks the task's state or whether the output file exists, and it
                // always calls onFinished.
                case 3: {

                    ComicInfoTask task = (ComicInfoTask) msg.obj;

                    final int totalCount = task.comic.getPageCount();

                    StringBuilder comicInfo = new StringBuilder("<?xml version=\"1.0\"?>\n" +
                            "<ComicInfo xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                            "  <Pages>");

                    for (int i = 0; i < task.comic.getPageCount(); i++) {

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // With bounds only, decodeStream fills outWidth and outHeight without
                        // allocating pixels and returns null, so the recycle below is only a
                        // guard.
                        options.inJustDecodeBounds = true;

                        try {

                            InputStream stream = task.comic.openPageStream(i);

                            // A page whose stream is null, or whose read throws, gets no Page
                            // element, so Image numbers in the file can skip values.
                            if (stream != null) {

                                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);

                                stream.close();

                                String attrs = "";

                                // bookmarks is null when the archive had no ComicInfo text. An
                                // empty bookmark or type adds no attribute, and htmlEncode escapes
                                // quotes, ampersands and angle brackets so the value stays a valid
                                // XML attribute.
                                if (task.bookmarks != null && task.bookmarks.get(i) != null) {

                                    if (!((PageInfo) task.bookmarks.get(i)).bookmark.equals("")) {

                                        attrs += " Bookmark=\"" + TextUtils.htmlEncode(((PageInfo) task.bookmarks.get(i)).bookmark) + "\"";
                                    }

                                    if (!((PageInfo) task.bookmarks.get(i)).type.equals("")) {

                                        attrs += " Type=\"" + TextUtils.htmlEncode(((PageInfo) task.bookmarks.get(i)).type) + "\"";
                                    }
                                }

                                // ImageSize is the page entry's size, while the dimensions come
                                // from the bounds-only decode above.
                                comicInfo.append("\n    <Page Image=\"" + i + "\" ImageSize=\"" + task.comic.pages.get(i).size + "\" ImageWidth=\"" + options.outWidth + "\" ImageHeight=\"" + options.outHeight + "\"" + attrs + " />");

                                // Integer percent of pages handled so far, using the page index.
                                // With 10 pages the last call reports 90; onFinished marks the
                                // end.
                                task.listener.onProgress(i * 100 / totalCount);

                                if (bitmap != null) {

                                    bitmap.recycle();
                                }
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    comicInfo.append("\n  </Pages>\n" +
                            "</ComicInfo>");

                    // The file is named by the task's hash inside its directory, so hash must be
                    // set before the message is posted.
                    File resultFile = new File(task.directory, task.hash);

                    try {

                        FileOutputStream outStream = new FileOutputStream(resultFile);

                        // getBytes uses the platform's default charset for the XML text.
                        outStream.write(comicInfo.toString().getBytes());
                        outStream.close();

                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    // Runs even when the write failed, because that exception is only printed.
                    task.listener.onFinished();
                }
            }
        }
    }
}
