/*
 * Column-name arrays for three tables. recents repeats comic columns such as path, filename,
 * saved_page and last_read, and comic adds library fields plus a long run of cf_ columns.
 */
package schema;

/** Column lists of the recents, comic and author_link tables (see app.database2). */
public final class RecentsSchema {
    public static final String[] recentsColumns = {"_id", "lib_id", "name", "cover", "path", "filename", "filesize", "num_pages", "saved_page", "max_saved_page", "type", "last_read", "year", "chapter", "volume", "comic_info"};
    /**
     * Several names exist both plain and with the cf_ prefix, such as serie and cf_serie or author
     * and cf_author, so they are separate columns.
     */
    public static final String[] comicColumns = {"_id", "name", "cover", "cover_page", "favorite", "path", "filename", "uri", "source", "filesize", "num_pages", "saved_page", "max_saved_page", "serie", "author", "author_id", "type", "add_date", "last_read", "year", "chapter", "volume", "is_hd", "tags", "tags_id", "cf_serie", "cf_volume", "cf_volumeNumber", "cf_volumeCount", "cf_title", "cf_releaseDay", "cf_releaseMonth", "cf_releaseYear", "cf_storyline", "cf_number", "cf_maxNumber", "cf_storyArc", "cf_serieGroup", "cf_author", "cf_artist", "cf_penciller", "cf_inker", "cf_colorist", "cf_letterer", "cf_coverArtist", "cf_editor", "cf_format", "cf_publisher", "cf_imprint", "cf_rating", "cf_manga", "cf_lang", "cf_blackAndWhite", "cf_genre", "cf_summary", "cf_notes", "cf_characters", "cf_teams", "cf_locales", "cf_scanInfo", "cf_web", "cf_pages", "cf_xml"};
    /**
     * Its key column is named id, not _id as in the other tables.
     */
    public static final String[] authorLinkColumns = {"id", "comic", "name", "type"};
}
