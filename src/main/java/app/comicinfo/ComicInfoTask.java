/*
 * Holds one metadata job for a worker thread: the reader, output directory, file-name hash,
 * listener and state, where 6 means cancelled. The constructor reads the reader's ComicInfo text
 * and, if it is non-empty, parses per-page entries; otherwise bookmarks stays null.
 */
package app.comicinfo;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;

import app.archive.ComicReader;

public final class ComicInfoTask {
    public ComicReader comic;
    public BookmarkList bookmarks;
    public File directory;
    /**
     * Not set by the constructor. It names the output file, so callers must assign it before
     * posting.
     */
    public String hash;

    public Listener listener;

    public int state;

    public ComicInfoTask(ComicReader comic, File directory) {

        state = 1;

        this.comic = comic;
        this.directory = directory;

        String comicInfo = Utils.readStreamToString(comic.getComicInfo());

        if (comicInfo != null && !comicInfo.isEmpty()) {

            this.bookmarks = new ComicInfoPagesParser(comicInfo).parse(comic.getPageCount());
        }
    }

    public final boolean isCancelled() {

        return this.state == 6;
    }

    /** Called on the worker thread: progress in percent, then once when the task ends. */
    public interface Listener {
        void onFinished();

        void onProgress(int progress);
    }
}
