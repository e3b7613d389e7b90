/*
 * Final subclass of the archive manager's entry type, adding no members.
 */
package app.comic;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

public final class ComicArchiveEntry extends ArchiveEntry {
}
