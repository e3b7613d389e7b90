/*
 * Describes one image request. Each public constructor fills a different subset of fields through
 * the private one. toString builds the key that equals, hashCode and ImageSourceFetcher.getId all
 * use, so two sources with the same key count as the same image.
 */
package pagesource;

import android.content.Context;

import app.archive.ComicReader;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;

/**
 * The Glide model for a comic image (GlideConfiguration registers ComicPageModelLoader for it):
 * a page of an open comic, the cover page of a library comic, or a file, each with the cached
 * image file that can stand in for it.
 */
public final class ImageSource {
    public final Context context;
    /** A library comic and its cover page, or null. */
    public final ComicBook comic;
    /** An open comic and one of its pages, or null. */
    public final ComicReader reader;
    public final int page;
    /** A file shown in the file manager (its serialized path), or null. */
    public final FileItem fileEntry;
    public final String path;
    /** The cached image file, read first when it exists. */
    public final File cacheFile;
    public final boolean highQuality;
    public final boolean cached;

    public ImageSource(Context context, ComicBook comic, int page, File cacheFile) {
        // A library comic uses its file path as path, so it gets the same key as a path source
        // with the same page and cache file. Every source that has no reader uses highQuality
        // false and cached true.
        this(context, comic, null, page, null, comic != null ? comic.filepath : null, cacheFile, false, true);
    }

    public ImageSource(Context context, ComicReader reader, int page, boolean highQuality, boolean cached) {
        this(context, null, reader, page, null, null, null, highQuality, cached);
    }

    public ImageSource(Context context, FileItem fileEntry, File cacheFile) {
        // A file entry always asks for page 0 and is keyed on its serialized form.
        this(context, null, null, 0, fileEntry, fileEntry != null ? fileEntry.serialize() : null, cacheFile, false, true);
    }

    public ImageSource(Context context, String path, File cacheFile) {
        this(context, null, null, 0, null, path, cacheFile, false, true);
    }

    private ImageSource(Context context, ComicBook comic, ComicReader reader, int page, FileItem fileEntry, String path,
                        File cacheFile, boolean highQuality, boolean cached) {
        this.context = context;
        this.comic = comic;
        this.reader = reader;
        this.page = page;
        this.fileEntry = fileEntry;
        this.path = path;
        this.cacheFile = cacheFile;
        this.highQuality = highQuality;
        this.cached = cached;
    }

    /** The cache key: what is shown, not who asks for it. */
    @Override
    public String toString() {
        // A reader source is keyed on the reader object's identity, so a reopened comic gets new
        // keys. For example, page 3 at high quality gives "page:<identity>:3:true". context and
        // cached are never part of any key.
        if (reader != null) return "page:" + System.identityHashCode(reader) + ":" + page + ":" + highQuality;
        // With no cache file, the key ends with an empty string after the last colon; a null path
        // appears as "null".
        return "file:" + path + ":" + page + ":" + (cacheFile != null ? cacheFile.getPath() : "");
    }

    @Override
    public boolean equals(Object o) {
        // Comparing keys keeps equals consistent with hashCode, since both are built from the same
        // string.
        return o instanceof ImageSource && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
