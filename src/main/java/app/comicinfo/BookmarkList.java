/*
 * Pairs the parsed page list with one flag; valid stays false until ComicInfoPagesParser.parse
 * sets it after reading every page.
 */
package app.comicinfo;

import java.util.ArrayList;

/**
 * The pages of a ComicInfo.xml &lt;Pages&gt; list. valid is true only when every page carries its
 * image size, which the double-page spreads need.
 */
public final class BookmarkList extends ArrayList<PageInfo> {
    public boolean valid = false;
}
