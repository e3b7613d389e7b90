package app.ui.list;

import app.util.NaturalOrderComparator;
import folders.FolderEntry2;

/**
 * Orders folder groups by title using compareChunks from NaturalOrderComparator.
 */
public final class FolderTitleComparator extends NaturalOrderComparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        return compareChunks(((FolderEntry2) obj).getTitle(), ((FolderEntry2) obj2).getTitle());
    }
}
