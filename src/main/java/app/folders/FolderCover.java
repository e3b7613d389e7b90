/*
 * Leaves type at the int default 0, so this node is a comic row.
 */
package app.folders;

import app.model.ComicBook;

/**
 * A comic of the library tree, linked to its folder by folderId (the ComicItem id).
 */
public class FolderCover extends FolderNode {
    public int folderId;
    public ComicBook comic;

    @Override
    public int folderId() {
        return folderId;
    }
}
