/*
 * Shared column-name arrays for three tables, usable as query projections; collection_books has no
 * _id column.
 */
package schema;

/** Column lists of the author, collection_books and fast_access tables (see app.database2). */
public final class AuthorSchema {
    public static final String[] authorColumns = {"_id", "name", "name_fixed", "type"};
    public static final String[] collectionBooksColumns = {"collection_id", "comic_id"};
    public static final String[] fastAccessColumns = {"_id", "type", "name", "path", "uri", "connection", "extra"};
}
