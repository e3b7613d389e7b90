/*
 * Orders ComicItem objects by name using the inherited compareTokens, putting null items after all
 * others; two nulls compare equal.
 */
package app.ui.list;

import app.folders.ComicItem;
import app.util.NaturalOrderComparator;

public final class ItemOrderComparator extends NaturalOrderComparator {
    @Override
    public final int compare(Object ob1, Object ob2) {
        ComicItem i1 = (ComicItem) ob1;
        ComicItem i2 = (ComicItem) ob2;
        if (i1 == null && i2 == null) {
            return 0;
        } else if (i1 == null) {
            return 1;
        } else {
            return i2 == null ? -1 : compareTokens(i1.name, i2.name);
        }
    }
}
