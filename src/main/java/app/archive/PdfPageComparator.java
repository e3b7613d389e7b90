/*
 * Orders PDF page entries by their names through the inherited natural-order compare.
 */
package app.archive;

import app.comic.ComicArchiveEntry;
import app.util.NaturalOrderComparator;

public final class PdfPageComparator extends NaturalOrderComparator {
  @Override
  public final int compare(Object o1, Object o2) {
    return super.compare(
        ((ComicArchiveEntry) o1).getName(), ((ComicArchiveEntry) o2).getName());
  }
}
