package app.ui.list;

import app.folders.FolderGroup;

import androidx.annotation.NonNull;

import app.util.NaturalOrderComparator;

/**
 * Natural-order comparison of titles. Both arguments must be FolderGroup or the cast throws.
 */
public final class TitleComparator extends NaturalOrderComparator {
    @Override
    public int compare(@NonNull Object o1, @NonNull Object o2) {
        return compareChunks(
                ((FolderGroup) o1).getTitle(),
                ((FolderGroup) o2).getTitle());
    }
}
