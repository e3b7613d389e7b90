/*
 * Orders FolderGroup objects by getTitle() through the inherited compareChunks. FolderAdapter's
 * filter uses it when the constraint is empty.
 */
package app.ui.list;

import app.folders.FolderGroup;

import app.util.NaturalOrderComparator;

public final class FolderTitleComparator extends NaturalOrderComparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        return compareChunks(((FolderGroup) obj).getTitle(), ((FolderGroup) obj2).getTitle());
    }
}
