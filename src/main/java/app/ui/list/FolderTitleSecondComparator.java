package app.ui.list;

import app.util.NaturalOrderComparator;
import folders.FolderEntry2;

/**
 * Same title ordering, used for filtered folder results.
 */
public final class FolderTitleSecondComparator extends NaturalOrderComparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        return compareChunks(((FolderEntry2) obj).getTitle(), ((FolderEntry2) obj2).getTitle());
    }
}
