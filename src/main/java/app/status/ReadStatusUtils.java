/*
 * Derives a status code from a comic's page counters and add time. It checks finished first, then
 * never opened, and otherwise returns reading.
 */
package app.status;

import app.model.ComicBook;

/**
 * The reading status of a library comic, as an enum stored as ordinal + 1 (read it with
 * ErrorCodeTables.ordinal): 1 new (never opened and added in the last 7 days), 2 reading,
 * 3 unread (never opened), 4 finished. The same rules as the library's status filters
 * (LibraryAdapter3) and the set-status dialog.
 */
public final class ReadStatusUtils {
    public static final int NEW = 1;
    public static final int READING = 2;
    public static final int UNREAD = 3;
    public static final int FINISHED = 4;

    public static int getStatus(ComicBook comic) {
        // Finished when the furthest page reached equals the page count, for example 30 pages with
        // maxPage 30 and savedPage 12. A page count of 0 never counts as finished.
        if (comic.numPages != 0 && comic.numPages == Math.max(comic.savedPage, comic.maxPage)) {
            return FINISHED;
        }
        if (comic.savedPage == 0) {
            // addDate is compared in seconds, since the clock is divided by 1000. A value of 0
            // gives UNREAD, and a comic added 3 days ago gives NEW.
            boolean recent = comic.addDate != 0 && System.currentTimeMillis() / 1000 - comic.addDate < 7 * 24 * 3600;
            return recent ? NEW : UNREAD;
        }
        return READING;
    }
}
