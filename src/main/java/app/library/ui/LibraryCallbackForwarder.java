/*
 * Registers the library fragment as LibraryAdapter3's library callbacks; no callback method is
 * overridden in this class.
 */
package app.library.ui;

import app.ui.list.LibraryAdapter3;

public final class LibraryCallbackForwarder
implements LibraryAdapter3.LibraryCallbacks {
    public final LibraryFragment fragment;

    public LibraryCallbackForwarder(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }
}
