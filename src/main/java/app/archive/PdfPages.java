/*
 * Serves the pages of a PDF as comic pages by rendering them with PdfRenderer. openEntry or
 * openFile opens the renderer, and scanPages creates one entry per page. Each page request renders
 * that page on demand into a bitmap, which is copied, JPEG-encoded or handed to a region decoder
 * as the caller needs. renderPage and close share the instance lock, so closing waits for a render
 * in progress.
 */
package app.archive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import app.codes.ErrorCodeLookup;
import app.comic.ComicArchiveEntry;
import app.library.ui.ReaderLoadListener;

public final class PdfPages extends ComicReader {
  public PdfRenderer renderer;
  public FileItem source;

  public PdfPages() {}

  @Override
  public final void scanPages(ReaderListener listener) {
    // A null renderer, because it was never opened or has been closed, gives an empty page list;
    // entries carry fixed size and date values because nothing is read from disk for them.
    ArrayList<ArchiveEntry> title = new ArrayList<>();
    PdfRenderer pdfRendererCl = renderer;
    if (pdfRendererCl != null) {
      if (pdfRendererCl.getPageCount() != 0) {
        for (int i = 0; i < renderer.getPageCount(); i++) {
          ArchiveEntry archiveEntry = new ComicArchiveEntry();
          archiveEntry.name = ErrorCodeLookup.concatWithInt("PDF_Page_", i, ".jpg");
          archiveEntry.date = 0L;
          archiveEntry.size = 4L;
          archiveEntry.type = 1;
          title.add(archiveEntry);
        }
      }
    }
    pages = title;
    Collections.sort(pages, new PdfPageComparator());

    if (listener != null) ((ReaderLoadListener) listener).onReady();
  }

  @Override
  public final InputStream openPageStream(int index) {
    return new ByteArrayInputStream(readPageData(index));
  }

  /**
   * Renders at the pdf_resolution height and copies into the requested config, recycling the ARGB
   * render.
   */
  @Override
  public final Bitmap decodePage(int index, boolean includeAlpha) {
    Bitmap scaledBitmap = renderPage(index, 0);
    Bitmap bitmapFinal =
        scaledBitmap.copy(
            (includeAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565), false);
    scaledBitmap.recycle();
    return bitmapFinal;
  }

  /**
   * Each call renders the page again and encodes it as full-quality JPEG; nothing is cached.
   */
  @Override
  public final byte[] readPageData(int index) {
    byte[] dataArray = null;
    Bitmap bitmap = renderPage(index, 0);
    if (bitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      dataArray = stream.toByteArray();
    }
    return dataArray;
  }

  /**
   * Gives null once the reader has stopped running or when rendering throws.
   */
  @Override
  public final Bitmap getScaledBitmap(int index, int height) {
    if (!running) return null;
    else {
      try {
        return getThumbnail(index, height, false);
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * Height 0 means full resolution; a thumbnail is always copied to RGB_565, so includeAlpha only
   * applies to full pages.
   */
  @Override
  public final Bitmap getThumbnail(int index, int height, boolean includeAlpha) {
    if (height == 0) return decodePage(index, includeAlpha);
    else {
      Bitmap sourceBitmap = renderPage(index, height);
      Bitmap bitmapFinal = sourceBitmap.copy(Bitmap.Config.RGB_565, false);
      sourceBitmap.recycle();
      return bitmapFinal;
    }
  }

  /**
   * PdfRenderer allows only one open page at a time, hence the lock and closing the page before
   * returning. Height 0 takes the pdf_resolution preference, default 2000, and the width follows
   * the page's aspect ratio: a 612x792 page at 2000 high is 0.7727 x 2000 = 1545 wide. A
   * non-numeric preference throws NumberFormatException.
   */
  public final synchronized Bitmap renderPage(int page, int bitmapHeight) {
    PdfRenderer.Page mPdfPage = renderer.openPage(page);
    final int w = mPdfPage.getWidth();
    final int h = mPdfPage.getHeight();
    if (bitmapHeight == 0)
      bitmapHeight =
          Integer.parseInt(
              KuroReaderApp.getInstance().prefs.getStringPref("pdf_resolution", "2000"));
    float scaleRatio = (float) w / (float) h;
    int bitmapWidth = (int) (scaleRatio * bitmapHeight);
    Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bm);

    // The new bitmap starts transparent, so white is painted first to keep transparent areas out
    // of the JPEG and RGB_565 copies.
    Paint paint = new Paint();
    paint.setColor(Color.parseColor("#ffffff"));
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);
    // Mode 1 is PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY; the null clip and transform fit the
    // whole page to the bitmap.
    mPdfPage.render(bm, null, null, 1);
    mPdfPage.close();
    return bm;
  }

  @Override
  public final void openEntry(FileItem file, Context context) throws IOException {
    this.context = context;
    entries = new ArrayList<>();
    pages = new ArrayList<>();
    filePath = file.path;
    extension = "pdf";
    fileSize = file.size;
    source = file;
    // A readable file path is opened directly, otherwise the content URI is used; with neither,
    // the renderer stays null and scanPages lists no pages. The renderer owns the descriptor and
    // closes it when it is closed.
    if (source.getFile().exists() && source.getFile().canRead()) {
      renderer =
          new PdfRenderer(ParcelFileDescriptor.open(new File(file.path), ParcelFileDescriptor.MODE_READ_ONLY));
    } else if (source.uri != null) {
      ParcelFileDescriptor mFileDescriptor =
          context.getContentResolver().openFileDescriptor(source.uri, "r");
      renderer = new PdfRenderer(mFileDescriptor);
    }
  }

  @Override
  public final void openFile(File file, Context context) throws IOException {
    this.context = context;
    entries = new ArrayList<>();
    pages = new ArrayList<>();
    filePath = file.getAbsolutePath();
    extension = "pdf";
    fileSize = file.length();
    renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY));
  }

  @Override
  public final void close() {
    // Uses the same lock as renderPage, so a render in progress finishes before the renderer is
    // closed and cleared.
    synchronized (this) {
      if (renderer != null) {
        renderer.close();
        renderer = null;
      }
    }
  }

  @Override
  public final ArchiveReader getArchive() {
    return null;
  }

  @Override
  public final InputStream getComicInfo() {
    return null;
  }

  @Override
  public final boolean usesPageCache() {
    return false;
  }

  @Override
  public final BitmapRegionDecoder decodeRegion(int index) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Region decoding works on a JPEG of the full-resolution render, because BitmapRegionDecoder
    // needs encoded image bytes, not a PDF.
    renderPage(index, 0).compress(Bitmap.CompressFormat.JPEG, 100, os);
    byte[] array = os.toByteArray();
    return BitmapRegionDecoder.newInstance(new ByteArrayInputStream(array), false);
  }
}
