package app.archive;

import app.util.NaturalOrderComparator;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

/**
 * Lowercases both full entry names, directory included, before compareChunks, so letter case
 * never changes the order.
 */
public final class EntryNameComparator extends NaturalOrderComparator {
    @Override
    public final int compare(Object o1, Object o2) {
        String a = ((ArchiveEntry) o1).getName().toLowerCase();
        String b = ((ArchiveEntry) o2).getName().toLowerCase();

        String[] aSplit = a.split("/");

        int depth1 = aSplit.length;

        return compareChunks(a, b);
    }
}
