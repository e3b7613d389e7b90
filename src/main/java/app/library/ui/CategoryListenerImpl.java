/*
 * Stores the LibraryFragment in a final field at construction; the class declares no methods of
 * its own.
 */
package app.library.ui;

import app.ui.list.CategoryAdapter2;

/**
 * Holds the fragment for folder-tree clicks: a node opens in a LibraryFragment2 added to its activity.
 */
public final class CategoryListenerImpl
implements CategoryAdapter2.CategoryListener {
    public final LibraryFragment fragment;

    public CategoryListenerImpl(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }
}
