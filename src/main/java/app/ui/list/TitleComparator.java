package app.ui.list;

import androidx.annotation.NonNull;

import app.folder.FolderEntry2;
import app.util.NaturalOrderComparator;

/**
 * Natural-order comparison of titles. Both arguments must be FolderEntry2 or the cast throws.
 */
public final class TitleComparator extends NaturalOrderComparator {
    @Override
    public int compare(@NonNull Object o1, @NonNull Object o2) {
        return compareChunks(
                ((FolderEntry2) o1).getTitle(),
                ((FolderEntry2) o2).getTitle());
    }
}
