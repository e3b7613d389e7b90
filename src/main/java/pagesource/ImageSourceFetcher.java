/*
 * Fetches the stream for one ImageSource. loadData tries the sources in a fixed order and keeps
 * what it opened in stream and opened, and cleanup closes both. cancel only sets a flag, which
 * loadData checks before opening a comic.
 */
package pagesource;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import app.archive.ComicLoader;
import app.archive.ComicReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the bytes of an ImageSource for Glide: its cached image file when one exists, else the
 * page from the open comic, else the page read from the comic's own file (library comic, file
 * manager entry or path), else the image file at the path.
 */
public final class ImageSourceFetcher implements DataFetcher<InputStream> {
    public final ImageSource source;
    public InputStream stream;
    public ComicReader opened;
    public volatile boolean cancelled;

    public ImageSourceFetcher(ImageSource source) {
        this.source = source;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // A cache file counts only when it is a regular file with at least one byte, so an empty
        // file falls through to the next source.
        File cache = source.cacheFile;
        if (cache != null && cache.isFile() && cache.length() > 0) {
            stream = new FileInputStream(cache);
        } else if (source.reader != null) {
            // The reader belongs to the caller: it is not stored in opened, so cleanup never
            // closes it. The cancel flag is not checked on this branch.
            stream = new ByteArrayInputStream(source.reader.readPageData(source.page));
        } else if (source.comic != null && !cancelled) {
            opened = ComicLoader.tryLoadItem(source.context.getApplicationContext(), source.comic);
            // A comic that cannot be opened fails the load with an IOException naming its file
            // path.
            if (opened == null) throw new java.io.IOException("Cannot open " + source.comic.filepath);
            stream = new ByteArrayInputStream(opened.readPageData(source.page));
        } else if (source.fileEntry != null && !cancelled) {
            // A comic file in the file manager: its first page.
            opened = ComicLoader.tryLoadComic(source.context.getApplicationContext(), source.fileEntry);
            if (opened == null) throw new java.io.IOException("Cannot open " + source.path);
            stream = new ByteArrayInputStream(opened.readPageData(source.page));
        } else if (source.path != null && !cancelled) {
            // A comic by path, or else an image file.
            opened = ComicLoader.tryLoadPath(source.context.getApplicationContext(), source.path);
            // When the path does not open as a comic, it is read as a plain file, and
            // FileInputStream throws FileNotFoundException if it is missing.
            stream = opened != null ? new ByteArrayInputStream(opened.readPageData(source.page)) : new FileInputStream(source.path);
        } else {
            throw new java.io.FileNotFoundException(source.toString());
        }
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            // A failure to close is ignored so that the comic below is still closed.
            if (stream != null) stream.close();
        } catch (Exception ignored) {
        }
        if (opened != null) {
            try {
                opened.close();
            } catch (Exception ignored) {
            }
            // Cleared so a second cleanup does not close the comic again.
            opened = null;
        }
    }

    @Override
    public String getId() {
        // Uses the same string as the equality key, so equal sources share an id.
        return source.toString();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
