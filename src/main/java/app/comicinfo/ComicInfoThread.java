/*
 * Generates a page-metadata XML file for a ComicInfoTask on a background-priority HandlerThread
 * that handles only message 3. PDF pages are measured through PdfRenderer and scaled to the
 * pdf_resolution preference. Other comics have their page bounds decoded, with bookmark and type
 * attributes added. Work runs only when the output file is missing and the comic is running, and
 * it stops without writing if the comic stops or the task is cancelled mid-loop. A task that was
 * not cancelled ends in state 4.
 */
package app.comicinfo;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.text.TextUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Objects;


import app.archive.PdfPages;


public final class ComicInfoThread extends HandlerThread {
    public ComicInfoHandler handler;

    public ComicInfoThread() {

        super("BackgroundHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public final void onLooperPrepared() {

        handler = new ComicInfoHandler();
    }

    public final class ComicInfoHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {

            if (msg.what == 3) {

                ComicInfoTask task = (ComicInfoTask) msg.obj;

                Thread thisThread = ComicInfoThread.this;

                Objects.requireNonNull(thisThread);

                // Leaving this block early skips writing the file and the completion callback
                generate:
                if (!task.isCancelled()) {

                    task.state = 2;

                    StringBuilder comicInfo = new StringBuilder("<?xml version=\"1.0\"?>\n" +
                            "<ComicInfo xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                            "  <Pages>");

                    // An existing file named by hash means nothing is generated and onFinished is
                    // not called. The task still reaches state 4 below.
                    if (!new File(task.directory, task.hash).exists() && task.comic.running) {

                        final int totalCount = task.comic.getPageCount();

                        if (task.comic instanceof PdfPages) {

                            try {

                                PdfRenderer renderer = null;

                                // A readable file path is opened directly. Otherwise, the PDF
                                // source's content URI is opened read-only through the
                                // ContentResolver.
                                if (new File(task.comic.filePath).exists() && new File(task.comic.filePath).canRead()) {

                                    renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(task.comic.filePath), ParcelFileDescriptor.MODE_READ_ONLY));

                                } else if (((PdfPages) task.comic).source != null && ((PdfPages) task.comic).source.uri != null) {

                                    renderer = new PdfRenderer(task.comic.context.getContentResolver().openFileDescriptor(((PdfPages) task.comic).source.uri, "r"));
                                }

                                // pdf_resolution is a string preference, defaulting to 2000, and
                                // becomes every page's height. A non-numeric value throws into the
                                // catch below, which still writes a file with no Page entries.
                                final int pdfResolution = Integer.parseInt(KuroReaderApp.getInstance().prefs.getStringPref("pdf_resolution", "2000"));

                                for (int i = 0; i < (task.comic != null ? task.comic.getPageCount() : 0); i++) {

                                    // Checked before each page, so a stopped comic or cancelled
                                    // task leaves through break generate, skipping both the write
                                    // and onFinished.
                                    if (task.comic.running && !task.isCancelled() && thisThread.isAlive()) {

                                        PdfRenderer.Page currentPage = renderer.openPage(i);

                                        float ratio = (float) currentPage.getWidth() / (float) currentPage.getHeight();

                                        currentPage.close();

                                        // Width keeps the page's aspect ratio at the target height
                                        // and is rounded half up. For example, a 612x792 page at
                                        // 2000 gives ratio 0.7727 and width 1545.
                                        final int imageWidth = BigDecimal.valueOf(pdfResolution * ratio).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                                        final int imageHeight = pdfResolution;

                                        // For PDFs, ImageSize carries the computed width rather
                                        // than a byte count.
                                        comicInfo.append("\n    <Page Image=\"" + i + "\" ImageSize=\"" + imageWidth + "\" ImageWidth=\"" + imageWidth + "\" ImageHeight=\"" + imageHeight + "\" />");

                                        task.listener.onProgress(i * 100 / totalCount);

                                    } else {

                                        break generate;
                                    }
                                }

                                if (renderer != null) {

                                    renderer.close();
                                }

                            } catch (Exception e) {

                                // Any failure ends the PDF loop early. The elements gathered so
                                // far are still written, and onFinished still runs.
                                KuroReaderApp.getInstance().broadcastLog("BackgroundHandlerThread -> generateInfo() -> PdfLoop : " + e.getMessage());

                                e.printStackTrace();
                            }

                        } else if (task.comic != null) {

                            for (int i = 0; i < task.comic.getPageCount(); i++) {

                                BitmapFactory.Options options = new BitmapFactory.Options();

                                options.inJustDecodeBounds = true;

                                if (task.comic.running && !task.isCancelled() && thisThread.isAlive()) {

                                    try {

                                        int size = 0;

                                        if (task.comic != null && task.comic.pages != null) {

                                            // size comes from the page entry. decodeAndRecycle
                                            // receives the bounds-only options, and their outWidth
                                            // and outHeight are written out below.
                                            size = (int) task.comic.pages.get(i).size;

                                            task.comic.decodeAndRecycle(i, options);
                                        }

                                        String attrs = "";

                                        // Same attribute rules as the bitmap thread, plus a check
                                        // that the list is not empty.
                                        if (task.bookmarks != null && task.bookmarks.size() != 0 && task.bookmarks.get(i) != null) {

                                            if (!((PageInfo) task.bookmarks.get(i)).bookmark.equals("")) {

                                                attrs += " Bookmark=\"" + TextUtils.htmlEncode(((PageInfo) task.bookmarks.get(i)).bookmark) + "\"";
                                            }

                                            if (!((PageInfo) task.bookmarks.get(i)).type.equals("")) {

                                                attrs += " Type=\"" + TextUtils.htmlEncode(((PageInfo) task.bookmarks.get(i)).type) + "\"";
                                            }
                                        }

                                        comicInfo.append("\n    <Page Image=\"" + i + "\" ImageSize=\"" + size + "\" ImageWidth=\"" + options.outWidth + "\" ImageHeight=\"" + options.outHeight + "\"" + attrs + " />");

                                        // Integer percent by page index. With 10 pages the last
                                        // report is 90.
                                        task.listener.onProgress(i * 100 / totalCount);

                                    } catch (Exception e) {

                                        // A failing page is logged and skipped, so its Page
                                        // element is missing while later pages continue.
                                        KuroReaderApp.getInstance().broadcastLog("BackgroundHandlerThread -> generateInfo() -> PagesLoop : " + e.getMessage());

                                        e.printStackTrace();
                                    }

                                } else {

                                    break generate;
                                }
                            }
                        }

                        comicInfo.append("\n  </Pages>\n" +
                                "</ComicInfo>");

                        File resultFile = new File(task.directory, task.hash);

                        try {

                            // Passing false overwrites the file. The existence check above already
                            // skipped tasks whose file was present.
                            FileWriter fileWriter = new FileWriter(resultFile, false);

                            fileWriter.append(comicInfo.toString());

                            fileWriter.close();

                        } catch (Exception e) {

                            KuroReaderApp.getInstance().broadcastLog("BackgroundHandlerThread -> generateInfo() -> FileWriter : " + e.getMessage());

                            e.printStackTrace();
                        }

                        // Called even when the write failed, since that error is only logged.
                        task.listener.onFinished();
                    }
                }

                // Cancelled tasks keep state 6. All others end in 4, including tasks skipped
                // because the file existed or the comic was not running.
                if (!task.isCancelled()) {

                    task.state = 4;
                }
            }
        }
    }
}
