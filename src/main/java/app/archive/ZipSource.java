/*
 * Pairs the comic reader with a CBZFile archive created in the constructor.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;

public final class ZipSource extends ComicReader {
  public CBZFile archive;

  public ZipSource() {
    super();

    archive = new CBZFile();
  }

  @Override
  public final ArchiveReader getArchive() {
    return archive;
  }

  @Override
  public final boolean usesPageCache() {
    // Always uses the page cache, regardless of archive state.
    return true;
  }
}
