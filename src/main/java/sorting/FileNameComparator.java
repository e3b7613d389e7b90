/*
 * Comparator whose order is fixed when it is built. compare checks the folder split first, then
 * the chosen key, then the name, and negates only the key-and-name result.
 */
package sorting;

import app.util.NaturalOrderComparator;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.util.Comparator;

/**
 * Order of a folder listing in the file browsers: by name (natural order, so "2" comes before
 * "10"), size or date as the "sorting_mode" preference gives it (AppPreferences.getSortingKey: 1
 * name, 2 size, 3 date), reversed when "sorting_reverse" is set. Equal sizes or dates fall back to
 * the name. With foldersFirst, folders come before files whatever the order.
 */
public final class FileNameComparator implements Comparator<FileItem> {
    public final int sortKey;
    public final boolean reverse;
    public final boolean foldersFirst;
    private final NaturalOrderComparator<String> names = new NaturalOrderComparator<>();

    public FileNameComparator(int sortKey, boolean reverse, boolean foldersFirst) {
        this.sortKey = sortKey;
        this.reverse = reverse;
        this.foldersFirst = foldersFirst;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        // Returns before the reverse step, so folders stay first even in reversed order.
        if (foldersFirst && a.isDirectory != b.isDirectory) {
            return a.isDirectory ? -1 : 1;
        }
        int result = 0;
        // Any key other than 2 or 3 compares by name alone.
        if (sortKey == 2) {
            result = Long.compare(a.size, b.size);
        } else if (sortKey == 3) {
            result = Long.compare(a.lastModified, b.lastModified);
        }
        if (result == 0) {
            result = names.compare(a.name, b.name);
        }
        // Reverse also flips the name fallback: sorting by size, equal sizes with names "2" and
        // "10" put "10" first.
        return reverse ? -result : result;
    }
}
