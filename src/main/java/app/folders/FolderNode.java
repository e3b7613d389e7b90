package app.folders;

/**
 * One row of the library folder tree: either a folder (ComicItem) or a comic inside a folder
 * (FolderCover).
 */
public abstract class FolderNode {
}
