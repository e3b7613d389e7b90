/*
 * Registers the library fragment as the CategoryGridAdapter's category callbacks; no callback
 * method is overridden in this class.
 */
package app.library.ui;

import app.ui.list.CategoryGridAdapter;

public final class AdapterCallbackForwarder
implements CategoryGridAdapter.CategoryCallbacks {
    public final LibraryFragment fragment;

    public AdapterCallbackForwarder(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }
}
