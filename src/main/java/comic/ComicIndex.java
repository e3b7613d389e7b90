/*
 * Five lookup maps for a comic document's images, text, fonts, links and anchors. Two indexes are
 * equal when all five maps hold equal contents.
 */
package comic;

import java.util.HashMap;
import java.util.Objects;

public final class ComicIndex {
	
	/**
	 * These are raw HashMaps, so key and value types are not checked at compile time.
	 */
	public HashMap imageMap = new HashMap();
	public HashMap textMap = new HashMap();
	public HashMap fontMap = new HashMap();
	public HashMap linkMap = new HashMap();
	public HashMap anchorMap = new HashMap();

	@Override
	public final boolean equals(Object other) {
		if(this == other)
			return true;
		else if(other == null)
			return false;
		else if(this.getClass() != other.getClass())
			return false;
		ComicIndex that = (ComicIndex)other;
		if(!Objects.equals(imageMap,that.imageMap) || !Objects.equals(textMap,that.textMap) || !Objects.equals(fontMap,that.fontMap) || !Objects.equals(linkMap,that.linkMap) || !Objects.equals(anchorMap,that.anchorMap)) {
			return false;
		} else return true;
	}
	@Override
	public final int hashCode() {
		return Objects.hash(new Object[] {imageMap,textMap,fontMap,linkMap,anchorMap});
	}
}
