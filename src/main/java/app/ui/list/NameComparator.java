/*
 * Orders collections or chapters by name without regard to case. Kind 0 compares ComicCollection
 * names, and any other kind compares Chapter names. The objects must match the kind, or the casts
 * fail.
 */
package app.ui.list;

import app.model.Chapter;
import collection.ComicCollection;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    public static final NameComparator BY_COLLECTION_NAME = new NameComparator(0);
    public static final NameComparator BY_FOLDER_NAME = new NameComparator(1);
    public final int kind;

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Both names are lowercased with the default locale before the ordinary string
                // comparison.
                return ((ComicCollection) obj).name.toLowerCase().compareTo(((ComicCollection) obj2).name.toLowerCase());
            default:
                return ((Chapter) obj).name.toLowerCase().compareTo(((Chapter) obj2).name.toLowerCase());
        }
    }

    public NameComparator(int i) {
        this.kind = i;
    }
}
