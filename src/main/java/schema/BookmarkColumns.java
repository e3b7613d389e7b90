/*
 * Shared column-name arrays for three tables, each listing its columns by name with _id first.
 */
package schema;

/** Column lists of the bookmarks, serie and connections tables (see app.database2). */
public final class BookmarkColumns {
    public static final String[] bookmarksColumns = {"_id", "comic_id", "date", "page_number", "page_notes"};
    public static final String[] serieColumns = {"_id", "name", "name_fixed", "cover", "last_read"};
    public static final String[] connectionsColumns = {"_id", "type", "name", "host", "host_ip", "port", "start_path", "anonymous", "username", "password", "extra"};
}
