/*
 * Plain reading-position record; -1 and null mark fields not yet set.
 */
package app.model;

public final class Bookmark {
    public int page = -1;
    public int chapterIndex = -1;
    public long time = -1;
    public int pageCount = -1;
    public String title = null;
}
