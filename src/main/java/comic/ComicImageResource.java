/*
 * Image resource in a comic document; it adds nothing to ComicResource beyond its type.
 */
package comic;

public final class ComicImageResource extends ComicResource {
	public ComicImageResource(ComicDocument doc) {
		super(doc);
	}
}
