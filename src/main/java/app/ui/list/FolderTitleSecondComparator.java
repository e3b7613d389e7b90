/*
 * Same comparison as FolderTitleComparator: it orders FolderGroup titles through compareChunks.
 * The filter uses it when a constraint is given.
 */
package app.ui.list;

import app.folders.FolderGroup;

import app.util.NaturalOrderComparator;

public final class FolderTitleSecondComparator extends NaturalOrderComparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        return compareChunks(((FolderGroup) obj).getTitle(), ((FolderGroup) obj2).getTitle());
    }
}
