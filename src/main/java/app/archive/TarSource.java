/*
 * Pairs the comic reader with a CBTFile archive created in the constructor.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTFile;

public final class TarSource extends ComicReader {
  public CBTFile archive;

  public TarSource() {
    super();

    archive = new CBTFile();
  }

  @Override
  public final ArchiveReader getArchive() {
    return archive;
  }

  @Override
  public final boolean usesPageCache() {
    // Never uses the page cache, regardless of archive state.
    return false;
  }
}
