/*
 * Holds a loaded comic archive together with its index, progress package, entry list, title and
 * summary; equality and hashing use all six fields.
 */
package comic;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;

import epub.DocumentPackage;

import java.util.ArrayList;
import java.util.Objects;

public final class ComicDocument {
	
	public ComicIndex index;	
	/**
	 * Its basePath is prefixed to each resource path in ComicResource.findEntry.
	 */
	public DocumentPackage progress;
	public ArrayList entries;
	public String title,summary;
	public CBZFile archive;

	/**
	 * The archive's entry list is cached into entryList here; findEntry searches only this cached
	 * list.
	 */
	public ComicDocument(CBZFile file) {
		this.archive = file;
		file.entryList = file.listEntries();
	}
	@Override
	public final boolean equals(Object other) {
		if(this == other)
			return true;
		else if(other == null)
			return false;
		else if(this.getClass() != other.getClass())
			return false;
		ComicDocument that = (ComicDocument)other;
		if(!Objects.equals(archive,that.archive) || !Objects.equals(title,that.title) || !Objects.equals(summary,that.summary) || !Objects.equals(entries,that.entries) || !Objects.equals(progress,that.progress) || !Objects.equals(index,that.index)) {
			return false;
		} else return true;
	}
	@Override
	public final int hashCode() {
		return Objects.hash(new Object[] {archive,title,summary,entries,progress,index});
	}
}
