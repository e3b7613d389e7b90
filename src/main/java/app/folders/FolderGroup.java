/*
 * Pairs a title with a book list; the constructor keeps the caller's list itself, not a copy, so
 * later changes to that list show in the group.
 */
package app.folders;

import java.util.ArrayList;

import app.model.ComicBook;

/**
 * Books of one parent folder, shown as one group of the folder view. The title is the text after
 * the folder path's last slash.
 */
public class FolderGroup {
    public final String title;
    public final ArrayList<ComicBook> books;

    public FolderGroup(String title, ArrayList<ComicBook> books) {
        this.title = title;
        this.books = books;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Groups are always shown with the folder row type, 1.
     */
    public int getType() {
        return 1;
    }
}
