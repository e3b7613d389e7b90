/*
 * Shows or hides the no-results status after a library filter pass. The status is visible (0) only
 * when the pass returned zero items and the library is not empty: 0 matches with 12 comics shows
 * it, while 0 matches with 0 comics hides it (8).
 */
package app.library.ui;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class FilterCompleteListener implements android.widget.Filter.FilterListener {
    public final FilterQueryWatcher owner;

    public FilterCompleteListener(FilterQueryWatcher f) {
        this.owner = f;
    }

    @Override
    public void onFilterComplete(int i) {
        FilterQueryWatcher f = this.owner;
        KuroReaderApp app = KuroReaderApp.getInstance();
        app.ensureItemsLoaded();
        boolean hasItems = app.getItemsCopy().size() != 0;
        f.owner.rootView.findViewById(R.id.filter_status_none).setVisibility(i == 0 && hasItems ? 0 : 8);
    }
}
