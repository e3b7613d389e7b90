/*
 * Registers the library fragment as the CategoryAdapter's category action listener; no listener
 * method is overridden in this class.
 */
package app.library.ui;

import app.ui.list.CategoryAdapter;

public final class SelectionCallbackForwarder
implements CategoryAdapter.CategoryActionListener {
    public final LibraryFragment fragment;

    public SelectionCallbackForwarder(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }
}
