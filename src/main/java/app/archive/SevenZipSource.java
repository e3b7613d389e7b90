/*
 * Pairs the comic reader with a CB7File archive created in the constructor.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7File;

public final class SevenZipSource extends ComicReader {
  public CB7File archive;

  public SevenZipSource() {
    super();

    archive = new CB7File();
  }

  @Override
  public final ArchiveReader getArchive() {
    return archive;
  }

  @Override
  public final boolean usesPageCache() {
    // Always routes pages through the page cache, whatever the archive state.
    return true;
  }
}
