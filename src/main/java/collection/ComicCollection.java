package collection;

/**
 * A row of the collection table. tags is the "#tag" filter text kept in its tag_filter column.
 */
public final class ComicCollection {
    public int id;
    public String name;
    public String description;
    public String tags;

    public static ComicCollection create(int id, String name, String description, String tags) {
        ComicCollection collection = new ComicCollection();
        collection.id = id;
        collection.name = name;
        collection.description = description;
        collection.tags = tags;
        return collection;
    }
}
