/*
 * Supplies the category list adapter with its view mode by reading the library fragment's
 * foldListMode on every call, so a change made on the fragment reaches the adapter without
 * notifying it.
 */
package app.library.ui;

import android.app.Activity;

import app.ui.list.CategoryAdapter;

public final class ActivityFoldModeAdapter
extends CategoryAdapter {
    public final LibraryFragment fragment;

    public ActivityFoldModeAdapter(LibraryFragment libraryFragment, Activity activity) {
        super(activity);
        this.fragment = libraryFragment;
    }

    @Override
    public final int viewMode() {
        return this.fragment.foldListMode;
    }
}
