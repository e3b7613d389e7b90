/*
 * Orders archive entries by their lowercased names with natural ordering, so letter case never
 * decides the order.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

import app.util.NaturalOrderComparator;

public final class ArchiveNameComparator extends NaturalOrderComparator {
  @Override
  public final int compare(Object o1, Object o2) {
    return compareChunks(
        ((ArchiveEntry) o1).getName().toLowerCase(), ((ArchiveEntry) o2).getName().toLowerCase());
  }
}
