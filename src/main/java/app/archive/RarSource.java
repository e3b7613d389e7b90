/*
 * Pairs the comic reader with a CBRFile archive created in the constructor.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile;

public final class RarSource extends ComicReader {
  public CBRFile archive;

  public RarSource() {
    super();

    archive = new CBRFile();
  }

  @Override
  public final boolean usesPageCache() { 
	// Uses the page cache only while the archive reports itself invalid.
	return !this.archive.isValid(); 
  }

  @Override
  public final ArchiveReader getArchive() {
    return archive;
  }
}
