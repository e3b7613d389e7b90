/*
 * Orders ComicItem entries by name through the inherited compareTokens; an argument of any other
 * type fails the cast.
 */
package app.library.ui;

import app.folders.ComicItem;
import app.util.NaturalOrderComparator;

public final class ByTitleComparator extends NaturalOrderComparator {
    @Override
    public int compare(Object p0, Object p1) {
        return super.compareTokens(((ComicItem) p0).name, ((ComicItem) p1).name);
    }
}
