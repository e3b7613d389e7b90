/*
 * Base of the text and binary manifest items; both fields are public, mutable and may be null.
 */
package book;

/** A manifest item: its href and declared media type. */
public abstract class EpubResource {
    public String href;
    public String mediaType;

    public EpubResource(String href, String mediaType) {
        this.href = href;
        this.mediaType = mediaType;
    }
}
