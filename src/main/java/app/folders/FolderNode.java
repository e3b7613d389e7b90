/*
 * getViewType returns the type field as a subclass sets it: ComicItem sets 1, and FolderCover
 * keeps the default 0.
 */
package app.folders;

/**
 * One row of the library folder tree: either a folder (ComicItem) or a comic inside a folder
 * (FolderCover). type is the row's view type: 1 for folders, 0 for comics.
 */
public abstract class FolderNode {
    public int type;

    public int getViewType() {
        return type;
    }

    /**
     * The id of the folder this node stands for (a ComicItem) or lies in (a FolderCover).
     */
    public abstract int folderId();
}
