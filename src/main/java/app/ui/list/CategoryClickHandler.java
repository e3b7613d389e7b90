/*
 * Opens the expanded view for one year category when its row is tapped. It passes the row's label,
 * its matched comics, the year icon and the localized year tag name to the fragment reached
 * through the adapter's listener. That listener must be a SelectionCallbackForwarder at click
 * time, since it is cast without a check.
 */
package app.ui.list;

import android.view.View;

import br.com.telbetix.leitor_manga.R;

import app.library.ui.SelectionCallbackForwarder;

import java.util.ArrayList;

public final class CategoryClickHandler implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final ArrayList comics;
    public final String categoryTag;

    public CategoryClickHandler(CategoryAdapter adapter, int categoryId, String categoryTag, ArrayList comics) {
        this.adapter = adapter;
        this.categoryTag = categoryTag;
        this.comics = comics;
    }

    @Override
    public void onClick(View v) {
        CategoryAdapter.CategoryActionListener listener = this.adapter.listener;
        String categoryName = this.adapter.activity.getString(R.string.ci_tag_Year);

        ((SelectionCallbackForwarder) listener).fragment.showCategoryExpanded(this.categoryTag, this.comics, R.drawable.ic_year, categoryName, null);
    }
}
