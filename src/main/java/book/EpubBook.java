/*
 * Public, mutable holder for one parsed book.
 */
package book;

import java.util.ArrayList;
import java.util.List;

/**
 * An EPUB as the WebView reader uses it: the title, the spine in reading order (the reader's
 * chapters are the spine items) and every manifest resource by href.
 */
public final class EpubBook {
    public String title;
    public List<EpubSpineItem> spine = new ArrayList<>();
    /**
     * Starts as the same list object as spine, so additions to either show in both until one of
     * the fields is reassigned.
     */
    public List<EpubSpineItem> chapters = spine;
    public final EpubResources resources = new EpubResources();
}
