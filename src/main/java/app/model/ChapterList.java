/*
 * Holds named page markers and answers the marker at, before or after a given position.
 * findNextAfter and findPrevious step by list position from the marker findClosestBefore picks, so
 * they give neighbours by index only while the list is kept sorted by index.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChapterList extends ArrayList<ChapterList.Marker> {
    public boolean changed = false;

    public final boolean containsName(Marker marker) {
        Iterator it = iterator();
        while (it.hasNext()) {
            if (((Marker) it.next()).name.equals((marker).name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first marker whose index is exactly i - 1, else the last one in list order with
     * a smaller index, else null. E.g. indices [0, 5, 9]: i = 6 returns 5 directly; i = 8 keeps 0,
     * then 5, skips 9, and returns 5.
     */
    public final Marker findClosestBefore(int i) {
        if (size() == 0) {
            return null;
        }
        Marker marker = null;
        for (Marker next : this) {
            int i2 = (next).index;
            if (i2 == i - 1) {
                return next;
            }
            if ((marker == null && i2 < i - 1) || ((marker != null && (marker).index < i - 1 && i2 < i - 1))) {
                marker = next;
            }
        }
        return marker;
    }

    /**
     * With no marker before i, indexOf(null) gives -1, so the first marker is returned. E.g.
     * indices [0, 5, 9] and i = 6 picks 5 at position 1 and returns 9.
     */
    public final Marker findNextAfter(int i) {
        if (size() == 0) {
            return null;
        }
        int indexOf = indexOf(findClosestBefore(i)) + 1;
        return indexOf < size() ? get(indexOf) : null;
    }

    /**
     * Steps back one more only when the closest marker sits exactly at i - 1 and is not first.
     * E.g. indices [0, 5, 9]: i = 6 returns 0, while i = 8 returns 5.
     */
    public final Marker findPrevious(int i) {
        if (size() == 0) {
            return null;
        }
        Marker findClosestBefore = findClosestBefore(i);
        if (findClosestBefore == null) {
            return null;
        }
        int indexOf = indexOf(findClosestBefore);
        if (i - 1 != (findClosestBefore).index || indexOf == 0) {
            return findClosestBefore;
        }
        return get(indexOf - 1);
    }

    public static final class Marker {
        public int index;
        public String name;

        public static Marker create(int i, String str) {
            Marker marker = new Marker();
            marker.index = i;
            marker.name = str;
            return marker;
        }
    }
}
