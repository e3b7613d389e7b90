package app.library.ui;

import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

/**
 * Sets the item name text, and does nothing when getView() or the item_name view is null.
 */
public final class ItemNameUpdater implements Runnable {

    public final LibraryFragment2 fragment;
    public final String name;

    public ItemNameUpdater(LibraryFragment2 fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            TextView view = (TextView) fragment.getView().findViewById(R.id.item_name);
            if (view != null)
				view.setText(name);
        }
    }
}
