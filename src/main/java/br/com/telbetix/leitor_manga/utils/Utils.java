/*
 * Static helpers for the reader: path string handling, cache-file locations, hex and CSV
 * conversion, screen and inset measurement, stream reading, title and size formatting, bitmap
 * blur-and-scale, and AES decryption of stored strings. The methods with no Context argument, and
 * those given a null Context, reach the application through the KuroReaderApp singleton for
 * resources and preferences. So they work only once that singleton exists. The cover and thumbnail
 * cache files live under getCacheDirPath() and are named by the MD5 hex of the book path.
 * decryptAes depends on getOrCreateAesKey, which creates one AES key on first use and keeps it in
 * preferences for later calls.
 */
package br.com.telbetix.leitor_manga.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Rect;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.RenderScript.Priority;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import app.model.ComicBook;
import app.model.FileNameParser;
import app.util.RunnableAnimatorListener;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Utils {
    /**
     * Extension lists without dots. The three image lists grow by API level, and
     * getSupportedImageExtensions picks among them: heif is added for API 29 and up, and avif as
     * well for API 31 and up.
     */
    public static String[] archiveExtensions = {"cbz", "cbr", "cbt", "cb7", "epub"};
    public static String[] compressedExtensions = {"zip", "rar", "tar", "7z"};
    public static String[] imageExtensions = {"jpg", "jpeg", "png", "webp", "bmp", "gif"};
    public static String[] heifImageExtensions = {"jpg", "jpeg", "png", "webp", "bmp", "gif", "heif"};
    public static String[] avifImageExtensions = {"jpg", "jpeg", "png", "webp", "bmp", "gif", "heif", "avif"};

    public static int dpToPixels(int size_dp) {
        // Converts with the application context's metrics, so it needs the app singleton. Like the
        // overload below, it truncates toward zero: 1 dp at density 2.625 gives 2.625, which
        // becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size_dp, getDisplayMetricsSafe(KuroReaderApp.getInstance().getApplicationContext()));
    }

    public static int dpToPixels(Context context, int size_dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size_dp, getDisplayMetricsSafe(context));
    }

    /**
     * Returns null for null, a one-character path (so "/" has no parent) or a path with no slash.
     * For example, "/a/b/" loses its trailing slash and gives "/a", and "/a" gives "/" because its
     * only slash is at index 0.
     */
    public static String getParentPath(String path) {
        if (path == null || path.length() < 2)
            return null;

        if (path.charAt(path.length() - 1) == '/')
            path = path.substring(0, path.length() - 1);

        String parent = null;
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash != -1) {
            if (lastSlash == 0)
                parent = Character.toString('/');
            else
                parent = path.substring(0, lastSlash);
        }

        return parent;
    }

    /**
     * Replaces only the last occurrence of oldPart, e.g. the final segment of "/x/One/One"; text
     * without oldPart comes back unchanged.
     */
    public static String replaceLast(String text, String oldPart, String newPart) {
        int index = text.lastIndexOf(oldPart);
        if (index < 0) {
            return text;
        }
        return text.substring(0, index) + newPart + text.substring(index + oldPart.length());
    }

    /**
     * Counterpart of getParentPath: "/a/b/" gives "b", "abc" gives "abc", and null or a
     * one-character path gives "".
     */
    public static String getLastPathSegment(String path) {
        if (path == null || path.length() < 2)
            return "";

        if (path.charAt(path.length() - 1) == '/')
            path = path.substring(0, path.length() - 1);

        String parent = "";
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash == -1)
            parent = path;
        else
            parent = path.substring(lastSlash + 1);
        return parent;
    }

    // Ensures the path starts and ends with a single slash
    public static String normalizeDirectoryPath(String path) {
        if (!path.endsWith("/"))
            path = path + "/";

        // Adds the slashes, then collapses doubled slashes: "a//b" becomes "a//b/", then "/a//b/",
        // then "/a/b/".
        return (!path.startsWith("/") ? "/" + path : path).replace("//", "/");
    }

    /**
     * Creates the cover directory on demand. The file name is the MD5 hex of the path, so the same
     * book path always maps to the same cover file, and the file itself is not created here.
     */
    public static File getCoverCacheFile(String path) {
        if ((new File(getCacheDirPath() + "/cover/")).exists() == false)
            (new File(getCacheDirPath() + "/cover/")).mkdirs();

        File file = new File(getCacheDirPath() + "/cover/", Utils.MD5(path));
        return file;
    }

    public static String getCacheDirPath() {
        File cacheDir = KuroReaderApp.getInstance().getExternalCacheDir();
        // Uses the external cache directory and falls back to the internal cache directory when
        // external storage gives null.
        if (cacheDir == null || cacheDir.getAbsolutePath().equals("null"))
            return KuroReaderApp.getInstance().getCacheDir().getAbsolutePath();
        else
            return cacheDir.getAbsolutePath();
    }

    /**
     * Temporary thumbnails are keyed by a numeric id, while getThumbFile keys lasting thumbnails
     * by the path's MD5.
     */
    public static File getThumbTmpFile(int id) {
        if ((new File(getCacheDirPath() + "/tmp/thumb/")).exists() == false)
            (new File(getCacheDirPath() + "/tmp/thumb/")).mkdirs();

        File file = new File(getCacheDirPath() + "/tmp/thumb/", String.valueOf(id));
        return file;
    }

    public static File getThumbFile(String path) {
        if ((new File(getCacheDirPath() + "/thumb/")).exists() == false)
            (new File(getCacheDirPath() + "/thumb/")).mkdirs();

        File file = new File(getCacheDirPath() + "/thumb/", Utils.MD5(path));
        return file;
    }

    /**
     * Deletes files directly and recurses into subdirectories with true, so nested folders are
     * removed whole. The return value reports only the deletion of fileOrDirectory itself, so it
     * is false whenever deleteParentAndSelf is false, even if all contents were removed.
     */
    public static boolean deleteRecursively(File fileOrDirectory, boolean deleteParentAndSelf) {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return false;

        if (fileOrDirectory.listFiles() != null) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile())
                    child.delete();
                else
                    deleteRecursively(child, true);
            }
        }

        if (deleteParentAndSelf)
            return fileOrDirectory.delete();
        else
            return false;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder buff = new StringBuilder();
        for (byte b : bytes) {
            // OR-ing 0x100 forces a three-digit hex string whose first digit is dropped, which
            // keeps leading zeros: byte 0x0A gives "10a", then "0a", and byte -1 gives "1ff", then
            // "ff".
            buff.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
        }
        return buff.toString();
    }

    /**
     * idx is used only in the error message. It locates the bad character in the source string.
     */
    public static int hexDigitValue(char c, int idx) throws Exception {
        int result = Character.digit(c, 16);
        if (result == -1)
            throw new Exception("Illegal hexadecimal character " + c + " at index " + idx);
        return result;
    }

    /**
     * Inverse of toHex: "0aff" gives {0x0A, 0xFF}. Input of odd length or with a non-hex character
     * throws instead of being truncated.
     */
    public static byte[] hexToBytes(String data) throws Exception {
        char[] chars = data.toCharArray();
        int len = chars.length;

        if ((len & 1) != 0)
            throw new Exception("Odd number of characters.");

        byte[] out = new byte[len >> 1];

        // j moves two characters per output byte, high digit first, so i always equals j / 2 at
        // the top of the loop.
        for (int i = 0, j = 0; j < len; i++) {
            int index = hexDigitValue(chars[j], j) << 4;
            j++;
            index |= hexDigitValue(chars[j], j);
            j++;
            out[i] = (byte) (index & 0xFF);
        }

        return out;
    }

    /**
     * Null gives an empty array. Parts are trimmed only when a comma is present, so "a, b" gives
     * ["a","b"] but " a " comes back untrimmed. String.split drops trailing empty parts, so "a,b,"
     * gives two parts.
     */
    public static String[] splitCsv(String data) {
        if (data == null)
            return new String[0];
        else if (data.contains(",")) {
            String[] parts = data.split(",");
            for (int i = 0; i < parts.length; i++)
                parts[i] = parts[i].trim();
            return parts;
        } else
            return new String[]{data};
    }

    /**
     * ["a","b"] gives "a, b". Null or empty input gives null, not "". The loop ends only through
     * the return after the last element.
     */
    public static String joinWithComma(String[] csv) {
        if (csv == null || csv.length == 0)
            return null;

        int lastIndex = csv.length - 1;

        if (lastIndex == -1) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; ; i++) {
            builder.append(csv[i]);
            if (i == lastIndex) {
                return builder.toString();
            }
            builder.append(", ");
        }
    }

    /**
     * Looks the name up among the platform's own "android" dimension resources. It returns 0 when
     * no such resource exists, so callers add nothing for an unknown name.
     */
    public static int getDimensionByName(String name, Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0)
            return resources.getDimensionPixelSize(resourceId);
        else
            return 0;
    }

    /**
     * Builds insets in pixels. top starts as the visible frame's top edge, and one of the other
     * sides gets the navigation bar size, chosen by screen class and rotation.
     */
    public static Rect getNavigationBarInsets(Activity activity) {
        Rect rect = new Rect(0, 0, 0, 0);

        Rect appUsableScreenSize = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(appUsableScreenSize);
        rect.top = appUsableScreenSize.top;

        // In multi-window mode only the top inset is reported, because the real display size says
        // nothing about this window.
        if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode())
            return rect;

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A navigation bar is assumed when the full display is larger than the area the app
        // reports in either dimension.
        boolean hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        if (hasNavigationBar) {
            // On tablets and mid-size screens a 180° rotation (value 2) adds the bar height to the
            // top. Rotations 0, 1 and 3 fall through to the bottom inset below.
            if (isTablet(activity) || isMidSizeScreen(activity)) {
                int display_axis = windowManager.getDefaultDisplay().getRotation();
                switch (display_axis) {
                    case 1:
                        break;
                    case 2:
                        rect.top += getDimensionByName("navigation_bar_height", activity);
                        return rect;
                    case 3:
                        break;
                }
            } else {
                // On phones, rotation 1 (90°) puts the bar width on the right, 3 (270°) on the
                // left, and 2 on top. Only rotation 0 reaches the bottom inset.
                int display_axis = windowManager.getDefaultDisplay().getRotation();
                switch (display_axis) {
                    case 1:
                        rect.right += getDimensionByName("navigation_bar_width", activity);
                        return rect;
                    case 2:
                        rect.top += getDimensionByName("navigation_bar_height", activity);
                        return rect;
                    case 3:
                        rect.left += getDimensionByName("navigation_bar_width", activity);
                        return rect;
                }
            }

            rect.bottom += getDimensionByName("navigation_bar_height", activity);
        }

        return rect;
    }

    public static String[] getSupportedImageExtensions() {
        if (Build.VERSION.SDK_INT >= 31)
            return avifImageExtensions;
        else if (Build.VERSION.SDK_INT >= 29)
            return heifImageExtensions;
        return imageExtensions;
    }

    /**
     * Reads in 8 KiB chunks until end of stream and closes the caller's stream before returning,
     * so the stream cannot be reused afterwards.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int readCount = 0;
            while ((readCount = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, readCount);
            }
            inputStream.close();
            bos.close();
            return bos.toByteArray();
        }
    }

    /**
     * Null input gives null. Each line, including the last, gets the system line separator
     * appended, so "a" becomes "a\n" on Android. On a read error the failure is logged and the
     * text read so far is returned. Bytes are decoded with the platform default charset.
     */
    public static String readStreamToString(InputStream ips) {
        if (ips == null)
            return null;

        StringBuilder result = new StringBuilder();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(ips));
            String line;
            while ((line = r.readLine()) != null)
                result.append(line).append(System.getProperty("line.separator"));
            ips.close();
            r.close();
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("Utils -> static::getStringFromStream() : " + e.getMessage());
        }
        return result.toString();
    }

    /**
     * Resolves references (the true argument) and returns the raw data word, such as a color
     * value. Any exception gives 0.
     */
    public static int resolveThemeAttr(Context context, int attrId) {
        TypedValue typedvalueattr = new TypedValue();
        try {
            context.getTheme().resolveAttribute(attrId, typedvalueattr, true);
            return typedvalueattr.data;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Tablet means a smallest width of 800 dp or more. isMidSizeScreen covers 600 to 799 dp, so
     * the two never both hold. Failures through the app singleton give false.
     */
    public static boolean isTablet() {
        try {
            return KuroReaderApp.getInstance().getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 800;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isTablet(Context context) {
        if (context == null)
            return isTablet();

        return context.getResources().getConfiguration().smallestScreenWidthDp >= 800;
    }

    public static boolean isMidSizeScreen() {
        try {
            return KuroReaderApp.getInstance().getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600
                    && KuroReaderApp.getInstance().getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp < 800;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isMidSizeScreen(Context context) {
        if (context == null)
            return isMidSizeScreen();

        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 && context.getResources().getConfiguration().smallestScreenWidthDp < 800;
    }

    /**
     * Prefers the resources' metrics. If that throws, it fills a fresh DisplayMetrics from the
     * default display instead.
     */
    public static DisplayMetrics getDisplayMetricsSafe(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            dm = context.getResources().getDisplayMetrics();
        } catch (Exception ignored) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        }
        return dm;
    }

    /**
     * A null context falls back to the application's configuration and answers false if even that
     * fails.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            try {
                return KuroReaderApp.getInstance().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            } catch (Exception e) {
                return false;
            }
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Null or empty gives 0, but a non-numeric string still throws NumberFormatException. The same
     * holds for parseLongOrZero.
     */
    public static int parseIntOrZero(String value) {
        if (value == null || value.isEmpty())
            return 0;
        return Integer.parseInt(value);
    }

    public static long parseLongOrZero(String value) {
        if (value == null || value.isEmpty())
            return 0;
        return Long.parseLong(value);
    }

    public static String formatBookTitle(FileNameParser fileNameParser, File file) {
        boolean hasChapter = fileNameParser.chapter != null, hasVolume = fileNameParser.volume != null;
        // Pads a one-character volume to two digits, "3" to "03", so single-digit volumes line up.
        // A null volume stays null and is not formatted.
        String volume = hasVolume ? (fileNameParser.volume.length() == 1 ? "0" + fileNameParser.volume : fileNameParser.volume) : fileNameParser.volume;

        // An empty parsed title is replaced by the file's parent folder name. This writes into
        // fileNameParser, so the caller sees the change.
        if (fileNameParser.title.length() == 0 && file != null && file.getParentFile() != null) {
            fileNameParser.title = file.getParentFile().getName();
        }

        // Title "One", volume "3" and chapter "12" give "One " + formatVolumeName("03") + " " +
        // formatChapterName("12"). With no volume, the space after the title still remains.
        return fileNameParser.title +
                " " + (hasVolume ? Utils.formatVolumeName(volume) : "") +
                (hasChapter ? " " + Utils.formatChapterName(fileNameParser.chapter) : "");
    }

    /**
     * Same layout as formatBookTitle, but it uses compiledName and does not pad the volume.
     */
    public static String formatVolumeTitle(ComicBook comicBook) {
        boolean hasChapter = comicBook.chapter != null, hasVolume = comicBook.volume != null;
        return comicBook.compiledName + " " + (hasVolume ? Utils.formatVolumeName(comicBook.volume) : "") + (hasChapter ? " " + Utils.formatChapterName(comicBook.chapter) : "");
    }

    public static void animateAlpha(View target, float targetAlpha, Runnable runOnFinish) {
        ViewPropertyAnimator animator = target
                .animate()
                .alpha(targetAlpha)
                .setDuration(400);

        // Passing null clears any listener left on the view's shared animator from an earlier
        // call, so an old runnable does not fire at the end of this fade.
        animator.setListener(runOnFinish != null ? new RunnableAnimatorListener(runOnFinish) : null);
    }

    public static String formatFileSize(long size) {
        String[] units = KuroReaderApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.files_size);

        // digitGroups is floor(log base 1024 of size). 1536 gives 1.06, so 1 and "1.5" with
        // units[1], while exactly 1024 stays in group 0 as "1,024". The files_size array needs an
        // entry for each group reached.
        int digitGroups = size <= 1024 ? 0 : (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String formatSpeed(double size) {
        String[] units = KuroReaderApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.speeds_count);

        // Same grouping as formatFileSize, using the speeds_count unit labels.
        int digitGroups = size <= 1024 ? 0 : (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String formatChapterName(String chapterName) {
        // The preference picks the format string. Values other than "long", "short2" and "short3"
        // use the short format.
        String setting = KuroReaderApp.getInstance().prefs.getStringPref("chapter_name_format", "short");
        switch (setting) {
            case "long":
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_chapter_long), chapterName);
            case "short2":
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_chapter_short2), chapterName);
            case "short3":
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_chapter_short3), chapterName);
            case "short":
            default:
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_chapter_short), chapterName);
        }
    }

    public static String formatVolumeName(String volumeName) {
        // Volumes have no "short3" variant. Unknown values use the short format.
        String setting = KuroReaderApp.getInstance().prefs.getStringPref("volume_name_format", "short");
        switch (setting) {
            case "long":
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_volume_long), volumeName);
            case "short2":
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_volume_short2), volumeName);
            case "short":
            default:
                return String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.comic_format_volume_short), volumeName);
        }
    }

    /**
     * Gives 32 lowercase hex digits, with leading zeros kept the same way as in toHex. If MD5 is
     * unavailable, the input with slashes turned into dots is used, so cache file names stay free
     * of directory separators.
     */
    public static String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }

            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return md5.replace("/", ".");
        }
    }

    /**
     * Takes ownership of rs, which is destroyed on every return path, so callers must not reuse
     * it. On the main path bm is also recycled, and a new bitmap scaled to scaleHeight is
     * returned.
     */
    public static Bitmap blurAndScale(RenderScript rs, Bitmap bm, int scaleHeight) {
        int oldHeight = bm.getHeight();
        int oldWidth = bm.getWidth();
        Config config = bm.getConfig();
        float blurRadius;

        // Images already shorter than the target are returned as is, with no blur and without
        // recycling bm.
        if (oldHeight < scaleHeight) {
            rs.destroy();
            return bm;
        }

        // Keeps the aspect ratio: a 1000×2000 image scaled to height 400 gets width 200.
        float newWidth = ((float) oldWidth / oldHeight) * scaleHeight;

        // The blur grows with the reduction ratio. Ratio 5 gives 5/π×2.5 − 1.5 ≈ 2.48. The floor
        // keeps the radius above zero and the cap of 25 is the intrinsic blur's maximum radius.
        blurRadius = Math.max(0.0001f, (((float) oldHeight / scaleHeight) / (float) Math.PI * 2.5f) - 1.5f);
        blurRadius = Math.min(25, blurRadius);

        // Half-float bitmaps skip RenderScript and use a plain filtered scale, with no blur.
        if (android.os.Build.VERSION.SDK_INT >= 26 && config == Config.RGBA_F16) {
            rs.destroy();
            return Bitmap.createScaledBitmap(bm, (int) newWidth, scaleHeight, true);
        }

        System.currentTimeMillis();
        rs.setPriority(Priority.NORMAL);
        final Allocation input = Allocation.createFromBitmap(rs, bm);
        final Type type = input.getType();
        final Allocation output = Allocation.createTyped(rs, type);
        // Blurs at full size into output first, so the bicubic downscale below samples softened
        // pixels rather than fine detail.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, input.getElement());
        blurScript.setRadius(blurRadius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        input.destroy();
        blurScript.destroy();

        // The resized allocation must match the target size exactly for copyTo to fill bmCopy,
        // which has the source bitmap's config.
        Bitmap bmCopy = Bitmap.createBitmap((int) newWidth, scaleHeight, config);
        Type outputType = Type.createXY(rs, output.getElement(), (int) newWidth, scaleHeight);
        Allocation outputAllocation = Allocation.createTyped(rs, outputType);
        ScriptIntrinsicResize resize = ScriptIntrinsicResize.create(rs);
        resize.setInput(output);
        resize.forEach_bicubic(outputAllocation);
        outputAllocation.copyTo(bmCopy);
        outputType.destroy();
        output.destroy();
        outputAllocation.destroy();
        resize.destroy();
        bm.recycle();
        rs.destroy();
        return bmCopy;
    }

    /**
     * The first call generates a 256-bit AES key and stores it as hex under this preference key.
     * Later calls rebuild it from that hex. It returns null if generation or parsing fails.
     */
    public static SecretKey getOrCreateAesKey() {
        String uuid = KuroReaderApp.getInstance().prefs.getStringPref("kuro_uuid_version", null);
        if (uuid == null) {
            SecretKey key = null;
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                byte[] encoded = key.getEncoded();
                KuroReaderApp.getInstance().prefs.putString("kuro_uuid_version", toHex(encoded));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return key;
        } else {
            try {
                byte[] encoded = hexToBytes(uuid);
                return new SecretKeySpec(encoded, 0, encoded.length, "AES");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Expects 32 hex characters of IV (16 bytes) followed by hex ciphertext, decrypted in CBC mode
     * with PKCS5 padding under the stored key. Any failure, including a short input or a missing
     * key, gives null. Plaintext is decoded with the default charset.
     */
    public static String decryptAes(String data) {
        try {
            if (data == null || data.length() == 0)
                return null;

            String ivString = data.substring(0, 32);
            String content = data.substring(32);
            SecretKey key = getOrCreateAesKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(hexToBytes(ivString));
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decryptedText = cipher.doFinal(hexToBytes(content));
            return new String(decryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String nullIfEmpty(String string) {
        if (string == null || string.isEmpty())
            return null;
        return string;
    }

    /**
     * An empty parent becomes "/" and an empty child returns the parent unchanged. Otherwise runs
     * of slashes are collapsed: "/a/" and "b" give "/a//b", then "/a/b".
     */
    public static String joinPaths(String path, String childPath) {
        if (path.isEmpty())
            path = "/";

        if (childPath.isEmpty())
            return path;

        return Pattern.compile("/{2,}").matcher(path + "/" + childPath).replaceAll("/");
    }

    /**
     * The last segment of a folder path: "/sdcard/Comics/One" gives "One" (a trailing slash is
     * ignored).
     */
    public static String getFolderName(String path) {
        // The length guard keeps "/" itself as is, so the root gives "". A path with no slash
        // comes back whole.
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * True on desktop-class devices (Chrome OS, PC mode).
     */
    public static boolean isDesktopDevice() {
        return KuroReaderApp.getInstance().getPackageManager().hasSystemFeature("android.hardware.type.pc");
    }

    /**
     * True on TV devices (leanback).
     */
    public static boolean isTvDevice() {
        return KuroReaderApp.getInstance().getPackageManager().hasSystemFeature("android.software.leanback");
    }
}
