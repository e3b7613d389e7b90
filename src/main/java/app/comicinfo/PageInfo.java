/*
 * Plain mutable record of one page, filled field by field by ComicInfoPagesParser; nothing is
 * validated here.
 */
package app.comicinfo;

/**
 * One &lt;Page&gt; of the &lt;Pages&gt; list of ComicInfo.xml. Missing text attributes read as "",
 * missing numbers as 0.
 */
public final class PageInfo {
    public int image;
    public long size;
    public int width;
    public int height;
    public String bookmark = "";
    public String type = "";
}
