package app.model;

import app.util.NaturalOrderComparator;

public final class IdComparator extends NaturalOrderComparator {
    /**
     * Yields -1, 0 or 1 as the first index is smaller than, equal to or larger than the second.
     */
    @Override
    public final int compare(Object obj, Object obj2) {
        ChapterList.Marker a = (ChapterList.Marker) obj;
        ChapterList.Marker b = (ChapterList.Marker) obj2;
        return a.index < b.index ? -1 : (a.index > b.index ? 1 : 0);
    }
}
