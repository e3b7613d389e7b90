/*
 * Binary manifest item; the constructor stores the given byte array reference in data as it is,
 * without copying or checking it.
 */
package book;

/** A binary resource (images, fonts, audio) kept as raw bytes. */
public final class EpubBinaryResource extends EpubResource {
    public byte[] data;

    public EpubBinaryResource(String href, String mediaType, byte[] data) {
        super(href, mediaType);
        this.data = data;
    }
}
