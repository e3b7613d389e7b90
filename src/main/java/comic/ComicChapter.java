/*
 * Table-of-contents node of a comic document, holding a title, summary, link and nested
 * subchapters. Equality and hashing compare all five fields, including the owning text resource.
 */
package comic;

import java.util.List;
import java.util.Objects;

public final class ComicChapter {
	
	public List<ComicChapter> subchapters;
	public String title,summary;
	public ComicTextResource owner;
	public String href;

	public ComicChapter(ComicTextResource own) {
		this.owner = own;
	}
	@Override
	public final String toString() {
		// subchapters must be set before toString is called, since its size is read directly.
		return new StringBuilder("Title: ").append(this.title).append(", Subchapter count: ").append(subchapters.size()).toString();
	}
	
	@Override
	public final boolean equals(Object other) {
		if(this == other)
			return true;
		else if(other == null)
			return false;
		else if(this.getClass() != other.getClass())
			return false;
		ComicChapter that = (ComicChapter)other;
		if(!Objects.equals(owner,that.owner) || !Objects.equals(title,that.title) || !Objects.equals(summary,that.summary) || !Objects.equals(href,that.href) || !Objects.equals(subchapters,that.subchapters)) {
			return false;
		} else return true;
	}
	@Override
	public final int hashCode() {
		return Objects.hash(new Object[] {owner,title,summary,href,subchapters});
	}
}
