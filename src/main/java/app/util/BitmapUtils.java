/*
 * Image helpers for the comic reader: buildSpread joins the two pages of a spread into one JPEG
 * stream, and trimWhiteMargins crops near-white borders from a bitmap. trimWhiteMargins uses
 * isNonWhite to classify each pixel.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.archive.ComicReader;
import app.login.ErrorCodeException;

import androidx.core.util.Pair;

import app.comicinfo.PageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class BitmapUtils {
    /**
     * Only spread mode produces data; otherwise, or when any thumbnail or scaling step returns
     * null, buffer stays null and an IOException names the index.
     */
    public static ByteArrayInputStream buildSpread(int index, ComicReader comic) throws IOException, ErrorCodeException {
        byte[] buffer = null;

        if (comic.spreadMode) {
            // Right-to-left comics swap the halves, so pair.second's page is drawn on the left.
            boolean invertPages = !KuroReaderApp.getInstance().prefs.isLtrComic();
            Pair pair = comic.spreadPairs.get(index);
            PageInfo infoA = comic.pageInfos.get((Integer) pair.first);
            PageInfo infoB = comic.pageInfos.get((Integer) pair.second);
            if (Objects.equals(pair.first, pair.second)) {
                // A pair holding the same page twice is a single page, returned as its raw stored
                // bytes with no re-encoding.
                buffer = comic.readPageData((Integer) pair.first);
            } else {
                // The shorter page is scaled to the taller height while keeping its aspect ratio.
                // With A 1000x1500 and B 800x1200, B becomes 1000x1500 (0.667 * 1500). These
                // writes change the PageInfo objects held in comic.pageInfos.
                if (infoA.height != infoB.height) {
                    if (infoA.height > infoB.height) {
                        final float ratio = infoB.width / (float) infoB.height;
                        infoB.width = (int) (infoA.height * ratio);
                        infoB.height = infoA.height;
                    } else {
                        final float ratio = infoA.width / (float) infoA.height;
                        infoA.width = (int) (infoB.height * ratio);
                        infoA.height = infoB.height;
                    }
                }

                // The canvas is as wide as both pages together; after the step above the two
                // heights are equal, so A's height fits both.
                Bitmap result = Bitmap.createBitmap(infoA.width + infoB.width, infoA.height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Bitmap temporaryA = comic.getThumbnail((Integer) (invertPages ? pair.second : pair.first), 0, true);
                if (temporaryA == null) {
                    result.recycle();
                } else {
                    Bitmap scaledA = Bitmap.createScaledBitmap(temporaryA, invertPages ? infoB.width : infoA.width, invertPages ? infoB.height : infoA.height, true);
                    if (scaledA != null) {
                        if (scaledA != temporaryA) {
                            temporaryA.recycle();
                        }
                        canvas.drawBitmap(scaledA, 0f, 0f, null);
                        scaledA.recycle();
                        Bitmap temporaryB = comic.getThumbnail((Integer) (invertPages ? pair.first : pair.second), 0, true);
                        if (temporaryB == null) {
                            result.recycle();
                            scaledA.recycle();
                        } else {
                            Bitmap scaledB = Bitmap.createScaledBitmap(temporaryB, invertPages ? infoA.width : infoB.width, invertPages ? infoA.height : infoB.height, true);
                            if (scaledB != null) {
                                if (scaledB != temporaryB) {
                                    temporaryB.recycle();
                                }
                                // The right half starts at the width of the page drawn on the
                                // left, which is B when the halves are swapped.
                                canvas.drawBitmap(scaledB, invertPages ? infoB.width : infoA.width, 0f, null);
                                scaledB.recycle();
                                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                                // Encoded as JPEG at quality 100; the composed bitmap is recycled
                                // once its bytes are captured.
                                result.compress(Bitmap.CompressFormat.JPEG, 100, output);
                                result.recycle();
                                buffer = output.toByteArray();
                            }
                        }
                    }
                }
            }
        }

        if (buffer == null) {
            throw new IOException("Could not build spread for index " + index);
        }
        return new ByteArrayInputStream(buffer);
    }

    /**
     * Alpha is ignored. A pixel counts as non-white only when each of red, green and blue is at or
     * below its threshold, so a pixel with any single channel above it counts as white.
     */
    public static boolean isNonWhite(final int threshold[], final int pixel) {
        int red = (pixel & 0x00FF0000) >>> 16;
        int green = (pixel & 0x0000FF00) >>> 8;
        int blue = pixel & 0x000000FF;

        if (red > threshold[0]) return false;
        if (green > threshold[1]) return false;
        return blue <= threshold[2];
    }

    public static Bitmap trimWhiteMargins(Bitmap image) {
        try {
            int w = image.getWidth();
            int h = image.getHeight();
            // Counts non-white pixels within one line, whether or not they are adjacent; it is
            // reset for each new line.
            int streak = 0;

            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;

            final int[] standard_whites = new int[]{ 251, 251, 251 };

            // Each edge stops at the first line holding more than 10 non-white pixels
            int[] column = new int[h];
            for (int c = 0; c < w; c++) {
                image.getPixels(column, 0, 1, c, 0, 1, h);
                streak = 0;
                for (int r = 0; r < h; r++) {
                    if (isNonWhite(standard_whites, column[r])) {
                        if (streak < 10) {
                            streak++;
                        } else {
                            left = c;
                            // Setting the outer index to its end together with break leaves both
                            // loops once the first qualifying column is found.
                            c = w;
                            break;
                        }
                    }
                }
            }
            for (int c = 0; c < w; c++) {
                // Scans columns from the right edge inward, so right is the rightmost qualifying
                // column.
                image.getPixels(column, 0, 1, w - c - 1, 0, 1, h);
                streak = 0;
                for (int r = 0; r < h; r++) {
                    if (isNonWhite(standard_whites, column[r])) {
                        if (streak < 10) {
                            streak++;
                        } else {
                            right = w - c - 1;
                            c = w;
                            break;
                        }
                    }
                }
            }

            int[] row = new int[w];
            for (int r = 0; r < h; r++) {
                image.getPixels(row, 0, w, 0, r, w, 1);
                streak = 0;
                for (int c = 0; c < w; c++) {
                    if (isNonWhite(standard_whites, row[c])) {
                        if (streak < 10) {
                            streak++;
                        } else {
                            top = r;
                            r = h;
                            break;
                        }
                    }
                }
            }
            for (int r = 0; r < h; r++) {
                image.getPixels(row, 0, w, 0, h - r - 1, w, 1);
                streak = 0;
                for (int c = 0; c < w; c++) {
                    if (isNonWhite(standard_whites, row[c])) {
                        if (streak < 10) {
                            streak++;
                        } else {
                            bottom = h - r - 1;
                            r = h;
                            break;
                        }
                    }
                }
            }

            // An edge that finds no qualifying line keeps 0; when right and left, or bottom and
            // top, are equal the image is returned uncropped and not recycled.
            if ((right - left) == 0 || (bottom - top) == 0) return image;
            // The crop runs from left up to but not including right. For a 100-pixel-wide page
            // with content in columns 20 to 79 the width is 59.
            final Bitmap result = Bitmap.createBitmap(image, left, top, right - left, bottom - top);
            image.recycle();
            return result;
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (Exception e) {
            // Other exceptions are rebuilt with only their message and thrown unchecked through
            // sneakyThrow, so callers need not declare them.
            throw sneakyThrow(new Exception(e.getMessage()));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the checked exception passes through untouched; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
