/*
 * Gives a comic viewer page access to an archive. It lists the archive's image entries as ordered
 * pages, reads their bytes or decoded bitmaps, makes thumbnails and tile decoders, and groups
 * pages into two-page spreads from ComicInfo page metadata. A subclass supplies the ArchiveReader
 * through getArchive() and decides whether a byte cache is used. The expected order is openFile or
 * openEntry, then scanPages, then page reads, and close() at the end. While an ArchiveLoadTask
 * unpacks into cacheDir, reads go to the archive; once it finishes, cached is set and the methods
 * that check it read MD5-named files from cacheDir instead.
 */
package app.archive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.RenderScript;

import androidx.core.util.Pair;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.login.ErrorCodeException;
import app.library.ui.ExtractingStatusRunnable;
import app.library.ui.ReaderLoadListener;
import app.library.ui.UiUpdateRunnable;
import app.comicinfo.BookmarkList;
import app.comicinfo.ComicInfoPagesParser;
import app.comicinfo.PageInfo;
import app.comicinfo.PageInfoComparator;
import app.model.ChapterList;
import app.model.IdComparator;
import app.util.AppPreferences;
import app.util.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds per-archive state that subclasses share; most fields are public and are filled by openFile
 * or openEntry and scanPages rather than by a constructor.
 */
public abstract class ComicReader {
    public Context context;

    /**
     * Each pair holds the page indexes shown together, with a single page stored as (i, i); null
     * until buildSpreads runs, or when no page metadata matches the page count.
     */
    public ArrayList<Pair<Integer, Integer>> spreadPairs;

    /**
     * Created only when usesPageCache() returns true; otherwise it stays null and readPageBytes
     * reads from the archive on every call.
     */
    public ByteCache pageCache;

    /**
     * All entries of the archive
     */
    public ArrayList<ArchiveEntry> entries;

    /**
     * Image entries used as pages
     */
    public ArrayList<ArchiveEntry> pages;

    /**
     * Per-page metadata parsed by buildSpreads; it is assigned even when buildSpreads then returns
     * null because the count does not match pages.
     */
    public BookmarkList pageInfos;

    /**
     * Indicates whether pages have been extracted or not
     */
    public boolean cached = false;

    /**
     * Checked by scanPages before it starts an ArchiveLoadTask.
     */
    public boolean taskStarted = false;

    public ArchiveLoadTask loadTask;

    /**
     * Directory that ArchiveLoadTask unpacks into; page files there are named by the MD5 of the
     * entry name. When null, every read goes to the archive.
     */
    public File cacheDir;

    /**
     * File extension
     */
    public String extension;

    /**
     * Absolute path set at open time; readCachedInfo derives infoKey from it.
     */
    public String filePath;

    public ReaderListener listener;

    /**
     * File size
     */
    public long fileSize = 0;

    public AppPreferences settings;

    /**
     * MD5 of filePath, computed lazily by readCachedInfo and used as the cached info file name.
     */
    public String infoKey;

    /**
     * Remembered by updateSpreads so spreadToPage can rebuild spreads with the same settings.
     */
    public boolean spreadMode = false, firstPageAlone = false;

    /**
     * Flag to indicate if reading is already running (false = quit)
     */
    public boolean running = true;

    /**
     * Current comic page
     */
    public int currentPage = 0;

    /**
     * Closes the reader and clears the cache.
     */
    public void close() {
        // Cleared first so that later calls to getComicInfo, readPageData and getScaledBitmap
        // return null instead of reading from an archive that is being closed.
        running = false;
        if (getArchive().isValid()) {
            if (loadTask != null)
                loadTask.cancel(true);
        }

        // Drops the cached page bytes held in memory.
        if (pageCache != null)
            pageCache.entries.clear();

        // Removes the unpacked page files; after this, reads that still see cached as true find no
        // file and return null.
        if (null != cacheDir)
            Utils.deleteRecursively(cacheDir, false);

        // The archive is closed last, after the task is cancelled and the caches are emptied.
        getArchive().close();
    }

    /**
     * Scans the archive for page images and adds all supported files to a list
     * of pages
     *
     * @param listener Listener for reporting extract progress
     */
    public void scanPages(ReaderListener listener) {
        // The listener is stored only when non-null; a null listener skips both the status update
        // and the unpack task, so reads stay on the archive.
        if (listener != null) {
            this.listener = listener;

            boolean indeterminate = getArchive().isValid();
            boolean is7Zip = getArchive().isValid();
            // The listener must be a ReaderLoadListener, since it is cast here to reach the
            // activity and post the status runnable on the UI thread.
            ReaderLoadListener loadListener = (ReaderLoadListener) listener;
            loadListener.task.reader.activity.runOnUiThread(new ExtractingStatusRunnable(loadListener, indeterminate, is7Zip, extension));
        }

        // Every non-null entry goes into entries; only names that end in a listed image extension
        // after lowercasing, are not under __MACOSX and have nonzero size become pages.
        for (ArchiveEntry entry : getArchive().listEntries()) {
            if (entry != null) {
                entries.add(entry);
                String name = entry.getName();
                String imageExtensions;
                // HEIC is accepted only on API level Q (29) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imageExtensions = ".*\\.(jpg|jpeg|bmp|png|webp|gif|heic)";
                } else {
                    imageExtensions = ".*\\.(jpg|jpeg|bmp|png|webp|gif)";
                }
                // For example "Ch1/Page_01.JPG" matches because the name is lowercased first,
                // while "__MACOSX/._p1.jpg" is dropped; the __MACOSX check uses the original name.
                if (name.toLowerCase().matches(imageExtensions) && !entry.getName().startsWith("__MACOSX")) {
                    if (entry.size != 0)
                        pages.add(entry);
                }
            }
        }

        // Pages are sorted with EntryNameComparator on lowercased full names; every page index
        // used elsewhere refers to this sorted order.
        Collections.sort(pages, new EntryNameComparator());

        if (this.listener != null) {
            // The unpack task starts only for a valid archive while taskStarted is false;
            // otherwise the listener gets onReady at once and cached stays false.
            if (getArchive().isValid() && !taskStarted) {
                ReaderLoadListener loadListener = (ReaderLoadListener) this.listener;
                // Posts the entry count to the UI before unpacking starts.
                loadListener.task.reader.activity.runOnUiThread(new UiUpdateRunnable(loadListener, entries.size(), 0, 0));
                // The task unpacks into cacheDir, so cacheDir must be set by this point because
                // the task calls getAbsolutePath on it.
                this.loadTask = new ArchiveLoadTask(cacheDir, this.listener);
                loadTask.execute();
            } else {
                ((ReaderLoadListener) this.listener).onReady();
            }
        }
    }

    public abstract ArchiveReader getArchive();

    /**
     * Returns the bytes of the first entry whose name ends with ComicInfo.xml as a stream, or null
     * when there is none, every matching read fails, or the reader is closed. Entries are searched
     * only when getArchive().isValid() is false.
     */
    public InputStream getComicInfo() {
        if (!getArchive().isValid()) {
            if (entries != null)
                for (final ArchiveEntry entry : entries) {
                    if (entry.getName().endsWith("ComicInfo.xml"))
                        try {
                            // Checked for each candidate so that a close() during the search stops
                            // further reads.
                            if (!running)
                                return null;
                            byte[] tmp = getArchive().readEntry(entry);
                            if (tmp != null)
                                return new ByteArrayInputStream(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
        }

        return null;
    }

    /**
     * Builds the table of contents, first from the bookmarks in ComicInfo.xml
     * and otherwise from chapter numbers found in the page file names.
     */
    public final ChapterList getChapterList() {
        ChapterList chapters = new ChapterList();
        String comicInfoStr = Utils.readStreamToString(getComicInfo());
        if (comicInfoStr != null && !comicInfoStr.isEmpty()) {
            // ComicInfo pages are parsed against the page count and sorted by PageInfoComparator;
            // only those with a non-empty bookmark become chapter markers at their image index.
            BookmarkList infos = new ComicInfoPagesParser(comicInfoStr).parse(getPageCount());
            Collections.sort(infos, new PageInfoComparator());
            AbstractCollection<PageInfo> bookmarked = new BookmarkList();
            for (PageInfo info : infos) {
                if (!info.bookmark.equals(""))
                    bookmarked.add(info);
            }
            for (PageInfo info : bookmarked)
                chapters.add(ChapterList.Marker.create(info.image, info.bookmark));
        }

        // Bookmark chapters take priority: when any exist they are returned with changed set, and
        // file-name parsing is skipped.
        if (chapters.size() != 0) {
            chapters.changed = true;
            return chapters;
        }

        // After lowercasing and turning underscores into spaces,
        // "Title_-_c012_(v03)_-_p005_[Group].jpg" becomes "title - c012 (v03) - p005 [group].jpg",
        // and group 2 yields "012". The page group needs at least two characters.
        Pattern pattern = Pattern.compile("(.*) - c(.*) \\(v([0-9]+)\\) - p([0-9]+[-0-9]+?) \\[([^\\]]*)\\]?(.*)");
        // The fallback matches names such as "[grp] title vol 2 cap 15 003.png", where group 4
        // gives chapter "15".
        Pattern altPattern = Pattern.compile("(\\[[^\\]]*\\])?(.*) vol (.*) cap ([0-9]+) ([0-9]+)(.*)$");
        // Pages whose names match neither pattern are skipped, so a chapter's marker sits at the
        // first page index that carries its number.
        for (int i = 0; i < pages.size(); i++) {
            String name = pages.get(i).getName();
            // Only the part after the last slash is matched, so directory names never affect
            // chapter detection.
            String fileName = name.substring(name.lastIndexOf("/") + 1).replace("_", " ").toLowerCase();
            Matcher matcher = pattern.matcher(fileName);
            ChapterList.Marker chapter;
            if (matcher.find()) {
                chapter = ChapterList.Marker.create(i, String.format(context.getString(R.string.toc_chapter_generic), matcher.group(2)));
            } else {
                Matcher altMatcher = altPattern.matcher(fileName);
                if (!altMatcher.find())
                    continue;
                chapter = ChapterList.Marker.create(i, String.format(context.getString(R.string.toc_chapter_generic), altMatcher.group(4)));
            }
            // Skipped when chapters.containsName reports the chapter already present.
            if (chapters.containsName(chapter))
                continue;
            chapters.add(chapter);
        }

        Collections.sort(chapters, new IdComparator());
        return chapters;
    }

    public abstract boolean usesPageCache();

    /**
     * Returns the position in spreadPairs of the first pair that holds page in either slot, or -1
     * when spreads are not built or no pair holds it; with pairs (0,0), (1,2), (3,3), page 2 gives
     * 1.
     */
    public final int findSpreadIndex(int page) {
        if (spreadPairs != null)
            for (Pair<Integer, Integer> tmp : spreadPairs)
                if (tmp.second != null && tmp.second == page || tmp.first != null && tmp.first == page)
                    return spreadPairs.indexOf(tmp);
        return -1;
    }

    public final String getPageName(int index) {
        return pages.get(index).getName();
    }

    public final int getPageCount() {
        if (pages == null) return 0;
        return pages.size();
    }

    public final int getSpreadCount() {
        if (spreadPairs == null) return 0;
        return spreadPairs.size();
    }

    /**
     * Once cached is set, reads the unpacked file and returns null if it is missing, with no
     * fallback to the archive; before that, reads the archive entry, or returns null after
     * close(). An out-of-range position throws from pages.get.
     */
    public byte[] readPageData(int position) throws IOException, ErrorCodeException {
        if (pages == null || pages.get(position) == null) return null;

        if (cacheDir != null && cached) {
            String filePath = cacheDir.getAbsolutePath() + "/" + Utils.MD5(pages.get(position).getName());
            File file = new File(filePath);

            if (file.exists())
                return Utils.readAllBytes(new FileInputStream(file));
            else
                return null;
        } else {
            if (running) {
                return getArchive().readEntry(pages.get(position));
            }
        }
        return null;
    }

    public final byte[] readPageBytes(int position) {
        // The byte cache is used only when the archive is not valid, the classic reader preference
        // is on and a cache exists; in every other case the entry is read directly on each call.
        if (!getArchive().isValid() && settings.isClassicReader() && pageCache != null) {
            if (pageCache.entries.containsKey(position)) {
                return pageCache.entries.get(position);
            } else {
                byte[] page = getArchive().readEntry(pages.get(position));
                // Only pages smaller than the cache limit are kept; oldest entries are evicted
                if (page != null && page.length < pageCache.maxSize) {
                    // Size accounting: with size 8 MB, adding 4 MB gives 12 MB; replacing a
                    // 3 MB entry for the same page then subtracts 3, giving 9 MB.
                    byte[] original = pageCache.entries.put(position, page);
                    pageCache.size += page.length;
                    if (original != null)
                        pageCache.size -= original.length;
                    // Eviction removes whichever entry the map's iterator returns first until the
                    // total fits; with a 10 MB limit, 9 MB held and a 4 MB page added, 13 MB drops
                    // first entries until at most 10 MB remain.
                    while (pageCache.size > pageCache.maxSize) {
                        Map.Entry<Integer, byte[]> eldest = pageCache.entries.entrySet().iterator().next();
                        pageCache.size -= eldest.getValue().length;
                        pageCache.entries.remove(eldest.getKey());
                    }
                }
                // The page is returned even when it is too large to cache.
                return page;
            }
        } else {
            return getArchive().readEntry(pages.get(position));
        }
    }

    /**
     * Returns a full-size bitmap in ARGB_8888 when argb is true, otherwise RGB_565 (two bytes per
     * pixel, no alpha), or null for an out-of-range position or missing data.
     */
    public Bitmap decodePage(int position, boolean argb) throws IOException, ErrorCodeException {
        if (position >= 0 && position < pages.size()) {
            // Once cached, a missing file gives null and the archive is not consulted.
            if (cacheDir != null && cached) {
                String filePath = cacheDir.getAbsolutePath() + "/" + Utils.MD5(pages.get(position).getName());
                File file = new File(filePath);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inPreferredConfig = argb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                    return BitmapFactory.decodeFile(filePath, options);
                }
            } else {
                if (pages.get(position) != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = argb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                    // Bytes come through readPageBytes so the page cache applies; the decode
                    // length is taken from the entry's recorded size.
                    byte[] bytes = readPageBytes(position);
                    if (bytes != null)
                        return BitmapFactory.decodeByteArray(bytes, 0, (int) pages.get(position).size, options);
                }
            }
        }

        return null;
    }

    /**
     * Builds a BitmapRegionDecoder for tiled viewing of one page. Auto-crop and GIF pages are
     * first decoded and re-encoded as quality-100 JPEG, so the decoder is handed the cropped image
     * or JPEG instead of GIF; other pages are passed through unchanged.
     */
    public BitmapRegionDecoder decodeRegion(int position) throws IOException, ErrorCodeException {
        if (position >= 0 && position < pages.size()) {
            if (cacheDir != null && cached) {
                String filePath = cacheDir.getAbsolutePath() + "/" + Utils.MD5(pages.get(position).getName());
                File file = new File(filePath);
                if (file.exists()) {

                    // Auto-crop is read from the application-wide prefs rather than from settings,
                    // and it is checked before the GIF test, so a cropped GIF also becomes JPEG.
                    if (KuroReaderApp.getInstance().prefs.isAutoCrop()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
                        bmp = BitmapUtils.trimWhiteMargins(bmp);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // JPEG has no alpha channel, so any transparency in the source is lost on
                        // this path.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        bmp.recycle();
                        return BitmapRegionDecoder.newInstance(out.toByteArray(), 0, out.size(), false);
                    } else if (isGifFile(file)) {
                        // re-encode GIF as JPEG
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        bmp.recycle();
                        return BitmapRegionDecoder.newInstance(out.toByteArray(), 0, out.size(), false);
                    } else {
                        return BitmapRegionDecoder.newInstance(new FileInputStream(file), false);
                    }
                }
            } else {
                if (pages.get(position) != null) {
                    byte[] bytes = readPageBytes(position);
                    if (bytes != null) {
                        if (KuroReaderApp.getInstance().prefs.isAutoCrop()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                            bmp = BitmapUtils.trimWhiteMargins(bmp);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            bmp.recycle();
                            return BitmapRegionDecoder.newInstance(out.toByteArray(), 0, out.size(), false);
                        } else if (isGifData(bytes)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            bmp.recycle();
                            return BitmapRegionDecoder.newInstance(out.toByteArray(), 0, out.size(), false);

                        } else {
                            return BitmapRegionDecoder.newInstance(bytes, 0, (int) pages.get(position).size, false);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when the first four bytes of the file are the GIF signature; a shorter
     * file reads -1 and fails the comparison, and any I/O error, such as a missing file, returns
     * false.
     */
    public final boolean isGifFile(File file) {
        try (FileInputStream is = new FileInputStream(file)) {
            int[] gifHeader = {0x47, 0x49, 0x46, 0x38}; // "GIF8"
            for (int i = 0; i < 4; i++) {
                if (is.read() != gifHeader[i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same check on a byte array: a null or shorter-than-four array throws inside the try and
     * returns false. Comparing signed bytes with these ints works because each signature byte is
     * below 0x80.
     */
    public final boolean isGifData(byte[] data) {
        try {
            int[] gifHeader = {0x47, 0x49, 0x46, 0x38}; // "GIF8"
            for (int i = 0; i < 4; i++) {
                if (data[i] != gifHeader[i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Decodes one page with the caller's options and recycles the result at once, so the useful
     * output is what the decoder writes into options, such as outWidth and outHeight under
     * inJustDecodeBounds. A missing cached file is skipped quietly.
     */
    public final void decodeAndRecycle(int position, BitmapFactory.Options options) {
        Bitmap image;
        if (cacheDir != null && cached) {
            String filePath = cacheDir.getAbsolutePath() + "/" + Utils.MD5(pages.get(position).getName());
            File file = new File(filePath);

            if (file.exists())
                image = BitmapFactory.decodeFile(filePath, options);
            else
                image = null;
        } else {
            byte[] data = getArchive().readEntry(pages.get(position));
            image = BitmapFactory.decodeByteArray(data, 0, (int) pages.get(position).size, options);
        }
        if (image != null)
            image.recycle();
    }

    /**
     * Produces a blurred, scaled copy with Utils.blurAndScale from a full ARGB decode; a closed
     * reader, a missing page or any exception gives null.
     */
    public Bitmap getScaledBitmap(int position, int thumbWidth) {
        if (!running) return null;

        try {
            // Synchronizing on the reader makes concurrent thumbnail requests on one reader run
            // one after another.
            synchronized (this) {
                Bitmap originalBmp = decodePage(position, true);
                if (originalBmp == null) return null;
                RenderScript rs = RenderScript.create(context);
                Bitmap thumbnail = Utils.blurAndScale(rs, originalBmp, thumbWidth);

                return thumbnail;
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns the page scaled so that thumbWidth is the target height, with the width following
     * the aspect ratio. A thumbWidth of 0 returns the full page; with auto-crop on, that page is
     * always ARGB so the trim can run.
     */
    public Bitmap getThumbnail(int position, int thumbWidth, boolean argb) throws IOException, ErrorCodeException {
        if (thumbWidth == 0) {

            if (KuroReaderApp.getInstance().prefs.isAutoCrop()) {
                return BitmapUtils.trimWhiteMargins(decodePage(position, true));
            } else {
                return decodePage(position, argb);
            }
        } else {
            // With antialiasing on, the blurred scaled bitmap is tried first and copied to RGB_565
            // when argb is false; if it comes back null, the sampled decode below runs instead.
            if (settings.isAntialiased()) {
                Bitmap tb = getScaledBitmap(position, thumbWidth);
                if (tb != null) {
                    if (argb) {
                        return tb;
                    } else {
                        Bitmap converted = tb.copy(Bitmap.Config.RGB_565, false);
                        tb.recycle();
                        return converted;
                    }
                }
            }

            if (cacheDir != null && cached) {
                String filePath = cacheDir.getAbsolutePath() + "/" + Utils.MD5(pages.get(position).getName());
                File file = new File(filePath);

                if (file.exists()) {
                    byte[] bytes = Utils.readAllBytes(new FileInputStream(file));

                    Bitmap thumbnail;

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;

                    Bitmap bounds = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    int originalWidth = options.outWidth;
                    int originalHeight = options.outHeight;

                    int newHeight = thumbWidth;

                    // Calculate inSampleSize
                    // Raw height and width of image
                    final int height = options.outHeight;
                    final int width = options.outWidth;
                    int inSampleSize = 1;
                    // A 2000x3000 page with thumbWidth 300 gives newHeight 300 and newWidth 200;
                    // starting from the half size 1000x1500, inSampleSize doubles to 2, 4 and 8
                    // and stops there because 1500/8=187 is not above 300, so the decode is
                    // 250x375 before the final scale.
                    int newWidth = (int) (thumbWidth * ((float) originalWidth / originalHeight));

                    if (height > newHeight || width > newWidth) {
                        final int halfHeight = height / 2;
                        final int halfWidth = width / 2;

                        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                        // height and width larger than the requested height and width.
                        while ((halfHeight / inSampleSize) > newHeight
                                && (halfWidth / inSampleSize) > newWidth) {
                            inSampleSize *= 2;
                        }
                    }

                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;

                    options.inScaled = true;
                    options.inSampleSize = inSampleSize;
                    options.inPreferredConfig = argb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                    Bitmap tmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    // A source shorter than the target height is returned as decoded, without
                    // upscaling.
                    if (originalHeight < thumbWidth)
                        return tmp;
                    // The final scale forces exactly newWidth by newHeight, with filtering.
                    thumbnail = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);

                    if (bounds != null)
                        bounds.recycle();
                    tmp.recycle();
                    return thumbnail;
                } else {
                    return null;
                }
            } else if (pages.get(position) != null) {
                Bitmap thumbnail;

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                byte[] bytes = getArchive().readEntry(pages.get(position));

                if (bytes == null)
                    return null;

                Bitmap bounds = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);


                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;
                int newHeight = thumbWidth;

                // Calculate inSampleSize
                // Raw height and width of image
                final int height = options.outHeight;
                final int width = options.outWidth;
                int inSampleSize = 1;
                int newWidth = (int) (thumbWidth * ((float) originalWidth / originalHeight));

                if (height > newHeight || width > newWidth) {
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                    // height and width larger than the requested height and width.
                    while ((halfHeight / inSampleSize) > newHeight
                            && (halfWidth / inSampleSize) > newWidth) {
                        inSampleSize *= 2;
                    }
                }

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                options.inScaled = true;
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = argb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                Bitmap tmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);


                if (originalHeight < thumbWidth)
                    return tmp;
                thumbnail = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);

                if (bounds != null)
                    bounds.recycle();
                tmp.recycle();
                return thumbnail;
            }
        }

        return null;
    }

    /**
     * Pairs pages from ComicInfo page sizes: a landscape page stands alone, a portrait page is
     * paired with a following portrait page, and a portrait page before a landscape one or at the
     * end stands alone. Returns null when no page data matches the page count.
     */
    public final ArrayList<Pair<Integer, Integer>> buildSpreads(boolean hasFirstPageAlone) {
        ArrayList<Pair<Integer, Integer>> list = new ArrayList<>();
        int skip = hasFirstPageAlone ? 1 : 0;

        String comicInfoStr = Utils.readStreamToString(getComicInfo());

        // Falls back to the cached info file when the archive yields no ComicInfo.
        if (comicInfoStr == null || comicInfoStr.isEmpty()) {
            comicInfoStr = readCachedInfo();
        }

        if (comicInfoStr == null || comicInfoStr.isEmpty())
            return null;

        ComicInfoPagesParser pageInfos = new ComicInfoPagesParser(comicInfoStr);
        this.pageInfos = pageInfos.parse(getPageCount());
        // A count mismatch or an invalid parse retries with the cached info file; if the count
        // still differs from pages, no spreads are built.
        if (this.pageInfos.size() != pages.size()) {
            pageInfos = new ComicInfoPagesParser(readCachedInfo());
            this.pageInfos = pageInfos.parse(getPageCount());
        }
        if (!this.pageInfos.valid) {
            // Invalid metadata, maybe there's valid cache?
            pageInfos = new ComicInfoPagesParser(readCachedInfo());
            this.pageInfos = pageInfos.parse(getPageCount());
        }
        if (this.pageInfos.size() != pages.size())
            return null;

        if (hasFirstPageAlone) {
            list.add(new Pair<>(0, 0));
        }

        // Portrait, portrait, landscape, portrait gives (0,1), (2,2), (3,3); with first page alone
        // it gives (0,0), (1,1), (2,2), (3,3), because page 1 is followed by a landscape page.
        for (int i = skip; i < this.pageInfos.size(); i++) {
            if (this.pageInfos.get(i).width > this.pageInfos.get(i).height)
                list.add(new Pair<>(i, i));
            else if ((i + 1 < this.pageInfos.size())) {
                if (this.pageInfos.get(i + 1).width <= this.pageInfos.get(i + 1).height) {
                    list.add(new Pair<>(i, i + 1));
                    // Skips the partner page so it is not paired again.
                    i++;
                } else {
                    list.add(new Pair<>(i, i));
                }
            } else {
                list.add(new Pair<>(i, i));
            }
        }

        spreadPairs = list;

        return list;
    }

    /**
     * First page alone takes effect only when spread mode is also on; every other combination
     * builds spreads without it.
     */
    public final void updateSpreads(boolean spreadMode, boolean firstPageAlone) {
        this.spreadMode = spreadMode;
        this.firstPageAlone = firstPageAlone;

        if ((spreadMode && !firstPageAlone) || (!spreadMode))
            spreadPairs = buildSpreads(false);
        else
            spreadPairs = buildSpreads(true);
    }

    /**
     * Reads the file named by infoKey from info/ready under the app's files directory; returns an
     * empty string when the file does not exist, which buildSpreads treats as no metadata.
     */
    public final String readCachedInfo() {
        if (infoKey == null) infoKey = Utils.MD5(filePath);

        String author = "";
        File infoFile = new File(context.getFilesDir().getAbsolutePath() + "/info/ready/", infoKey);
        if (infoFile.exists()) {
            try {
                author = Utils.readStreamToString(new FileInputStream(infoFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return author;
    }

    /**
     * Opens an archive file. Must be called before reading any entries
     * Call close() when done reading
     *
     * @param archive File
     * @throws Exception If the file is protected
     */
    public void openFile(File archive, Context context) throws Exception {
        // Lists are reset so a reader can be reopened; extension is the text after the last dot,
        // or the whole path when there is none.
        this.context = context;
        entries = new ArrayList<>();
        pages = new ArrayList<>();
        filePath = archive.getAbsolutePath();
        extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        settings = new AppPreferences(this.context);

        if (usesPageCache()) {
            pageCache = new ByteCache();
        }

        // The archive is opened before the streamable check, so it is already open when the
        // exception below is thrown.
        getArchive().openFile(filePath);

        settings.getPageDisplayMode();

        fileSize = archive.length();

        if (getArchive().isStreamable()) {
            throw new Exception("PROTECTED_FILE_NOT_SUPPORTED");
        }
    }

    /**
     * Same setup as openFile, but from a FileItem that the archive extracts.
     */
    public void openEntry(FileItem fileEntry, Context context) throws Exception {
        this.context = context;
        entries = new ArrayList<>();
        pages = new ArrayList<>();
        filePath = fileEntry.path;
        extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        settings = new AppPreferences(this.context);

        if (usesPageCache()) {
            pageCache = new ByteCache();
        }

        // Unlike openFile, the archive is set up through extractTo and fileSize comes from the
        // FileItem rather than from the file on disk.
        getArchive().extractTo(fileEntry);

        settings.getPageDisplayMode();

        fileSize = fileEntry.size;

        if (getArchive().isStreamable()) {
            throw new Exception("PROTECTED_FILE_NOT_SUPPORTED");
        }
    }

    /**
     * Returns a stream over one page: the unpacked file once cached, else the bytes from
     * readPageBytes, or null when either is missing.
     */
    public InputStream openPageStream(int index) throws IOException, ErrorCodeException {
        if (pages.get(index) == null) return null;

        String path = pages.get(index).getName();

        if (cacheDir != null && cached) {
            File file = new File(cacheDir.getAbsolutePath() + "/" + Utils.MD5(path));
            if (file.exists())
                return new FileInputStream(file);
            else
                return null;
        } else {
            byte[] retval = readPageBytes(index);

            if (retval != null)
                return new ByteArrayInputStream(retval);
            else
                return null;
        }
    }

    /**
     * Maps a spread index to a page index, using the pair's second page, or the first when the
     * second is null. With spreads (0,0), (1,2), (3,3), index 10 clamps to 2 and returns 3, and
     * index 1 returns 2.
     */
    public final int spreadToPage(int spread) {
        // Spreads are built lazily, and the spread is clamped to them once they exist.
        if (spreadPairs == null) {
            updateSpreads(spreadMode, firstPageAlone);
        }
        if (spreadPairs == null)
            return -1;
        spread = Math.max(0, Math.min(spread, getSpreadCount() - 1));
        return (spreadPairs.get(spread) == null) ? -1 : ((spreadPairs.get(spread).second != null) ? spreadPairs.get(spread).second : ((spreadPairs.get(spread).first != null) ? spreadPairs.get(spread).first : -1));
    }

    public final void setCurrentPage(int page) {
        // In spread mode, page is a spread index passed to spreadToPage; otherwise it is taken as
        // one-based and shifted to zero-based.
        currentPage = spreadMode ? spreadToPage(page) : page - 1;
    }

    public interface ReaderListener {
        void onReady();
    }

    /**
     * Unpacks the whole archive on a background thread into the directory passed as archiveFile,
     * which scanPages supplies as cacheDir.
     */
    public final class ArchiveLoadTask extends AsyncTask {
        public File archiveFile;
        public ReaderListener listener;
        /** The reader this task unpacks for. */
        public final ComicReader reader = ComicReader.this;

        public ArchiveLoadTask(File archiveFile, ReaderListener listener) {
            this.archiveFile = archiveFile;
            this.listener = listener;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Unpack progress goes through an ArchiveUnpackListener that is given this task.
            return getArchive().unpack(archiveFile.getAbsolutePath() + "/", new ArchiveUnpackListener(this));
        }

        @Override
        public final void onPostExecute(Object result) {
            // Runs on the UI thread after a completed unpack; cached is set before onReady, so
            // reads triggered by the listener already use the unpacked files.
            cached = true;

            ((ReaderLoadListener) listener).onReady();
        }

        /**
         * A cancelled task leaves cached false and does not call onReady.
         */
        @Override
        public final void onCancelled(Object result) {
        }
    }
}
