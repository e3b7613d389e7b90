/*
 * Base for resources inside a comic archive. A resource finds its archive entry by joining the
 * document's base path with its own path, then reads that entry's bytes through the archive.
 */
package comic;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZEntry;

import epub.FileManagerEntities;

public abstract class ComicResource {
	public String path;
	public String name;
	public ComicDocument document;
	public FileManagerEntities source;
	
	public ComicResource(ComicDocument d) {
		this.document = d;
	}

	public final CBZEntry findEntry() throws Exception {
		String pathX = document.progress.basePath + path;
		CBZEntry entry = null;
		// Linear scan of the cached entry list: the first exact, case-sensitive name match wins,
		// and no match throws.
		for(ArchiveEntry entryX : document.archive.entryList) {
			if(entryX.getName().equals(pathX)) {
				entry = (CBZEntry)entryX;
				break;
			}
		}
		if(entry == null)
			throw new Exception("EPUB parsing error: file " + pathX + " not found in archive.");
		return entry;
	}
	public final byte[] readBytes(CBZEntry entry) {
		return document.archive.readEntry(entry);
	}
}
