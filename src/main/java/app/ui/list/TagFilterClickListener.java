/*
 * Click listener that opens the expanded category view for one tag, with the author icon and the
 * localized label of the author role whose id is the filter's number.
 */
package app.ui.list;

import android.view.View;

import app.library.ui.LibraryCategoryCallbacks;
import app.types.AuthorRole;
import app.model.Chapter;

import br.com.telbetix.leitor_manga.R;

import java.util.ArrayList;

public final class TagFilterClickListener implements View.OnClickListener {
    public final CategoryComicAdapter owner;
    public final String label;
    public final ArrayList items;
    public final Chapter filter;

    public TagFilterClickListener(CategoryComicAdapter owner, int available, String label, ArrayList items, Chapter filter) {
        this.owner = owner;
        this.label = label;
        this.items = items;
        this.filter = filter;
    }

    /**
     * filter.number must parse as an integer, or parseInt throws NumberFormatException;
     * owner.listener must be a LibraryCategoryCallbacks for the cast.
     */
    @Override
    public void onClick(View v) {
        ((LibraryCategoryCallbacks) owner.listener).outer.showCategoryExpanded(label, items, R.drawable.ic_author, owner.activity.getString (AuthorRole.fromId(Integer.parseInt(filter.number)).labelRes), null);
    }
}
