/*
 * Gives CategoryComicAdapter a way to reach a LibraryFragment; the constructor only stores it in
 * outer, and nothing here replaces it.
 */
package app.library.ui;

import app.ui.list.CategoryComicAdapter;

/**
 * Holds the fragment for CategoryComicAdapter clicks: an author opens its books through showCategoryExpanded.
 */
public final class LibraryCategoryCallbacks
implements CategoryComicAdapter.CategoryListener {
    public final LibraryFragment outer;

    public LibraryCategoryCallbacks(LibraryFragment libraryFragment) {
        this.outer = libraryFragment;
    }
}
