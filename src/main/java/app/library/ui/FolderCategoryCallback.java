/*
 * Its only state is the final outer reference to the LibraryFragment, set once in the constructor.
 */
package app.library.ui;

import app.ui.list.FolderAdapter;

/**
 * Holds the fragment for FolderAdapter clicks: a folder opens its books through showCategoryExpanded.
 */
public final class FolderCategoryCallback
implements FolderAdapter.Listener {
    public final LibraryFragment outer;

    public FolderCategoryCallback(LibraryFragment libraryFragment) {
        this.outer = libraryFragment;
    }
}
