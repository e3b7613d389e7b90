/*
 * Parses the XML with the platform DOM parser, turns each Page element into a PageInfo and decides
 * whether the whole list can be relied on. parseInt falls back instead of failing, so a bad number
 * costs the list its validity but never drops the page.
 */
package app.comicinfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the &lt;Pages&gt; list of a ComicInfo.xml text, as ComicInfoThread writes it:
 * &lt;Page Image="0" ImageSize="..." ImageWidth="..." ImageHeight="..." Bookmark="..." Type="..." /&gt;.
 */
public final class ComicInfoPagesParser {
    public final String xml;

    public ComicInfoPagesParser(String xml) {
        this.xml = xml;
    }

    /**
     * Returns the listed pages; an unreadable text gives an empty, invalid list. The list is
     * valid when it has pageCount entries and every one has a width and a height.
     */
    public BookmarkList parse(int pageCount) {
        BookmarkList list = new BookmarkList();
        if (xml == null)
            return list;
        try {
            NodeList pages = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("Page");
            // Validity starts from the count check: with pageCount 3 and two Page elements, it is
            // already false.
            boolean valid = pages.getLength() == pageCount;
            for (int i = 0; i < pages.getLength(); i++) {
                Element page = (Element) pages.item(i);
                PageInfo info = new PageInfo();
                // A missing or non-numeric Image falls back to the element's position i, so the
                // third Page defaults to 2.
                info.image = parseInt(page.getAttribute("Image"), i);
                info.size = parseInt(page.getAttribute("ImageSize"), 0);
                info.width = parseInt(page.getAttribute("ImageWidth"), 0);
                info.height = parseInt(page.getAttribute("ImageHeight"), 0);
                info.bookmark = page.getAttribute("Bookmark");
                info.type = page.getAttribute("Type");
                // A zero or negative width or height also clears validity; for example, a page
                // with ImageWidth="1200" and no ImageHeight reads height 0.
                if (info.width <= 0 || info.height <= 0)
                    valid = false;
                list.add(info);
            }
            // Set only after the loop, so a failure anywhere leaves valid false.
            list.valid = valid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static int parseInt(String value, int fallback) {
        try {
            // getAttribute returns an empty string for a missing attribute, which Integer.parseInt
            // rejects, so the fallback is used; surrounding spaces are trimmed first.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
