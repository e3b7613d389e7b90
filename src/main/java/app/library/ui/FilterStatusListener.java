/*
 * Filter completion listener that shows the filter_status_none view when a search matches nothing.
 * Kind 0 treats the owner as a SearchTextWatcher2 and any other kind as a FilterTextWatcher, and
 * both read rootView from the watcher's fragment. The view is shown only when the result count is
 * zero and the app's sorted item list is non-empty, so an empty library never shows it.
 */
package app.library.ui;

import android.view.View;
import android.widget.Filter;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.util.Objects;

public final class FilterStatusListener implements Filter.FilterListener {

    public final Object owner;
    public final int kind;

    public FilterStatusListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onFilterComplete(int count) {
        switch (kind) {
            case 0:
                SearchTextWatcher2 searchTextWatcher = (SearchTextWatcher2) owner;
                Objects.requireNonNull(searchTextWatcher);
                KuroReaderApp app = KuroReaderApp.getInstance();
                app.ensureItemsLoaded();
                // Example: a count of 0 with 5 sorted items shows the view; a count of 0 with no
                // items, or any count above 0, hides it.
                boolean sortedRecents = app.sortedItems.size() != 0;
                searchTextWatcher.fragment.rootView.findViewById(R.id.filter_status_none).setVisibility(count == 0 && sortedRecents ? View.VISIBLE : View.GONE);
                break;
            default:
                // The owner must match the kind, or this cast throws ClassCastException.
                FilterTextWatcher filterTextWatcher = (FilterTextWatcher) owner;
                Objects.requireNonNull(filterTextWatcher);
                app = KuroReaderApp.getInstance();
                app.ensureItemsLoaded();
                sortedRecents = app.sortedItems.size() != 0;
                filterTextWatcher.fragment.rootView.findViewById(R.id.filter_status_none).setVisibility(count == 0 && sortedRecents ? View.VISIBLE : View.GONE);
        }
    }
}
