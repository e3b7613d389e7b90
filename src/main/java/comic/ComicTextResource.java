/*
 * Text resource within a comic document; chapters refer to one as their owner.
 */
package comic;

public final class ComicTextResource extends ComicResource {
	
	public ComicTextResource(ComicDocument d) {
		super(d);
	}
}
