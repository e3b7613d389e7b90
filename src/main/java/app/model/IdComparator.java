package app.model;

import app.util.NaturalOrderComparator;

public final class IdComparator extends NaturalOrderComparator {
    /**
     * Yields 1 only when the first index is larger, otherwise 0, and never a negative value.
     */
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((ChapterList.Marker) obj).index <= ((ChapterList.Marker) obj2).index ? 0 : 1;
    }
}
