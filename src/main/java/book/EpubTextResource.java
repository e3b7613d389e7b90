/*
 * Text manifest item holding already decoded text, which the constructor stores unchanged.
 */
package book;

/** A text resource (XHTML, HTML, CSS, XML, SVG), decoded as UTF-8. */
public final class EpubTextResource extends EpubResource {
    public String text;

    public EpubTextResource(String href, String mediaType, String text) {
        super(href, mediaType);
        this.text = text;
    }
}
