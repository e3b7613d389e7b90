/*
 * A folder row; adds the id, book count, name and path that FolderCover links to.
 */
package app.folders;

/**
 * A folder of the library tree. id is 1-based in creation order (-1 for a folder that exists
 * only as part of other paths); count is the number of books directly in it.
 */
public class ComicItem extends FolderNode {
    public int id;
    public int count;
    public String name;
    public String path;

    public ComicItem() {
        // Marks this node as a folder row.
        type = 1;
    }

    @Override
    public int folderId() {
        return id;
    }
}
