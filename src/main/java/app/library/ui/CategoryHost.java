/*
 * Holds one final reference set at construction; the class itself declares no methods.
 */
package app.library.ui;

import app.ui.list.LibraryAdapter2;

/**
 * The host ComicCategoryFragment gives its LibraryAdapter2: the list listeners reach the fragment
 * (its actionMode, comics and menus) through it.
 */
public final class CategoryHost implements LibraryAdapter2.LibraryHost {
    public final ComicCategoryFragment fragment;

    public CategoryHost(ComicCategoryFragment fragment) {
        this.fragment = fragment;
    }
}
