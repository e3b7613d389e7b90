/*
 * Opens the expanded view of a series when its tile is clicked, passing the title and the comics
 * that CategoryGridAdapter matched when it bound the row. The adapter's listener must be an
 * AdapterCallbackForwarder whose fragment shows the expanded view.
 */
package app.ui.list;

import android.view.View;

import app.library.ui.AdapterCallbackForwarder;
import br.com.telbetix.leitor_manga.R;

import java.util.ArrayList;

public final class SeriesClickListener implements View.OnClickListener {
    public final CategoryGridAdapter comicListAdapter;
    public final String title;
    public final ArrayList items;

    @Override
    public final void onClick(View view) {
        CategoryGridAdapter categoryGridAdapter = this.comicListAdapter;
        String str = this.title;
        ArrayList arrayList = this.items;
        CategoryGridAdapter.CategoryCallbacks listener = categoryGridAdapter.listener;
        String string = categoryGridAdapter.activity.getString(R.string.comic_title_serie);
        ((AdapterCallbackForwarder) listener).fragment.showCategoryExpanded(str, arrayList, R.drawable.ic_series, string, null);
    }

    public SeriesClickListener(CategoryGridAdapter comicListAdapter, int i, String str, ArrayList arrayList) {
        this.comicListAdapter = comicListAdapter;
        this.title = str;
        this.items = arrayList;
    }
}
