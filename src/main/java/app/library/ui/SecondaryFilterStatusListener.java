/*
 * Filter completion listener shaped like FilterStatusListener but serving two other watchers. Kind
 * 0 reads rootView from a FilterTextWatcher2's owner, and any other kind reads it from a
 * SearchTextWatcher's fragment. In either case filter_status_none is made visible only when the
 * filter matched nothing while the app's sorted item list is non-empty.
 */
package app.library.ui;

import android.view.View;
import android.widget.Filter;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.util.Objects;

public final class SecondaryFilterStatusListener implements Filter.FilterListener {

    public final Object owner;
    public final int kind;

    public SecondaryFilterStatusListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onFilterComplete(int count) {
        switch (kind) {
            case 0:
                // The owner must match the kind, or this cast throws ClassCastException.
                FilterTextWatcher2 filterTextWatcher = (FilterTextWatcher2) owner;
                Objects.requireNonNull(filterTextWatcher);
                KuroReaderApp app = KuroReaderApp.getInstance();
                app.ensureItemsLoaded();
                // Example: a count of 0 with 12 sorted items shows the view; a count of 3, or an
                // empty item list, hides it.
                boolean sortedRecents = app.sortedItems.size() != 0;
                filterTextWatcher.owner.rootView.findViewById(R.id.filter_status_none).setVisibility(count == 0 && sortedRecents ? View.VISIBLE : View.GONE);
                break;
            default:
                SearchTextWatcher searchTextWatcher = (SearchTextWatcher) owner;
                Objects.requireNonNull(searchTextWatcher);
                app = KuroReaderApp.getInstance();
                app.ensureItemsLoaded();
                sortedRecents = app.sortedItems.size() != 0;
                searchTextWatcher.fragment.rootView.findViewById(R.id.filter_status_none).setVisibility(count == 0 && sortedRecents ? View.VISIBLE : View.GONE);
        }
    }
}
