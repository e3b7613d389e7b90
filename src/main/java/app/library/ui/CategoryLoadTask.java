package app.library.ui;

import java.util.ArrayList;

import app.dialogs.FavoriteDialog;
import app.model.ComicBook;

public final class CategoryLoadTask extends FavoriteDialog{
    private final ComicCategoryFragment fragment;

    public CategoryLoadTask(final ComicCategoryFragment fragment, androidx.fragment.app.r_2 manager, ArrayList<ComicBook> comics){
        super(manager, comics, false);
        this.fragment = fragment;
    }

    @Override
    public final void notifyLoaded() {
        fragment.activity.runOnUiThread(new androidx.activity.g_2(this, 13));
    }
}
