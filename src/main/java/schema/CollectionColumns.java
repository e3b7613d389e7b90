/*
 * collectionColumns follows ComicCollection's fields in order: id, name, description, tags.
 */
package schema;

/** Column lists of the collection and excluded_comics tables (see app.database2). */
public final class CollectionColumns {
    public static final String[] collectionColumns = {"_id", "name", "description", "tag_filter"};
    public static final String[] excludedComicsColumns = {"_id", "name"};
}
