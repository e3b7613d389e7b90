/*
 * Handles the end of a filter run: it shows the filter_status_none view only when the filter
 * matched nothing but the library has items. An empty library or any match hides it.
 */
package app.library.ui;

import android.view.View;
import android.widget.Filter;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class FilterStatusListener2 implements Filter.FilterListener {
   public final SearchQueryWatcher owner;

   public FilterStatusListener2(final SearchQueryWatcher owner) {
      this.owner = owner;
   }

   @Override
   public final void onFilterComplete(final int count) {
      KuroReaderApp fApp = KuroReaderApp.getInstance();
      // Loads the items if needed, so sortedItems reflects the library before its size is read.
      fApp.ensureItemsLoaded();
      boolean hasAnyItems = fApp.sortedItems.size() != 0;
      this.owner.owner.rootView.findViewById(R.id.filter_status_none).setVisibility(count != 0 || !hasAnyItems ? View.GONE : View.VISIBLE);
   }
}
