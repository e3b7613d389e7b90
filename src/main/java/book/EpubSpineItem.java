/*
 * Plain holder pairing a manifest id with its href; neither value is checked against the manifest.
 */
package book;

/** One spine entry: the manifest item id it refers to and that item's href. */
public final class EpubSpineItem {
    public String id;
    public String href;

    public EpubSpineItem(String id, String href) {
        this.id = id;
        this.href = href;
    }
}
