package app.comicinfo;

import androidx.fragment.app.g0_2;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;

import app.archive.ComicReader;

import pageinfo.BookmarkList;

/**
 * One page-list XML job. Setting state to 6 cancels it, and the handlers check this between pages.
 */
public final class ComicInfoTask {
    public ComicReader comic;
    public BookmarkList bookmarks;
    public File directory;
    public String fileName;

    public ProgressListener callback;

    public int state;

    public ComicInfoTask(ComicReader comic, File directory) {

        state = 1;

        this.comic = comic;
        this.directory = directory;

        String comicInfo = Utils.readStreamToString(comic.getComicInfo());

        // Bookmarks are read only from non-empty existing comic info. Otherwise the field stays
        // null, and pages get no Bookmark or Type attributes.
        if (comicInfo != null && !comicInfo.isEmpty()) {

            this.bookmarks = new g0_2(comicInfo).o(comic.getPageCount());
        }
    }

    public final boolean isCancelled() {

        return this.state == 6;
    }

    public interface ProgressListener {
    }
}
