/*
 * Supplies the category grid adapter with its list mode by reading the library fragment's
 * foldListMode each time it is asked, so both adapters follow the same fragment field.
 */
package app.library.ui;

import android.app.Activity;

import app.ui.list.CategoryGridAdapter;

public final class ActivityViewModeAdapter
extends CategoryGridAdapter {
    public final LibraryFragment fragment;

    public ActivityViewModeAdapter(LibraryFragment libraryFragment, Activity activity) {
        super(activity);
        this.fragment = libraryFragment;
    }

    @Override
    public final int getListMode() {
        return this.fragment.foldListMode;
    }
}
