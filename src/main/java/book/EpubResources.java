/*
 * A plain HashMap, so a second resource put under the same href replaces the first.
 */
package book;

import java.util.HashMap;
import java.util.Map;

/** The book's manifest resources keyed by their href, relative to the package document. */
public final class EpubResources {
    public final Map<String, EpubResource> byHref = new HashMap<>();
}
