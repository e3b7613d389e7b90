/*
 * Ascending by Image; Integer.compare avoids the overflow that subtracting two ints could give.
 */
package app.comicinfo;

import java.util.Comparator;

/** Orders pages by their Image index. */
public final class PageInfoComparator implements Comparator<PageInfo> {
    @Override
    public int compare(PageInfo a, PageInfo b) {
        return Integer.compare(a.image, b.image);
    }
}
