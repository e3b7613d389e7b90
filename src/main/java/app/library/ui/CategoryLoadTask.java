/*
 * Subclass of FavoriteDialog built with an activity, a comic list and false; when onComplete runs,
 * it posts a PostedUiRunnable with code 13 to the owning fragment's activity UI thread.
 */
package app.library.ui;

import java.util.ArrayList;

import app.dialogs.FavoriteDialog;
import app.model.ComicBook;

public final class CategoryLoadTask extends FavoriteDialog{
    public final ComicCategoryFragment fragment;

    public CategoryLoadTask(final ComicCategoryFragment fragment, androidx.fragment.app.FragmentActivity manager, ArrayList<ComicBook> comics){
        super(manager, comics, false);
        this.fragment = fragment;
    }

    @Override
    public final void onComplete() {
        fragment.activity.runOnUiThread(new app.ui.listeners.PostedUiRunnable(this, 13));
    }
}
