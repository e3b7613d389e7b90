/*
 * Refreshes the library's selection bar when run. Kind 0 shows the selected and total counts and
 * sets whether the action-mode menu items are enabled; any other kind leaves action mode.
 */
package app.library.ui;

import android.widget.TextView;

import app.ui.list.LibraryAdapter3;
import br.com.telbetix.leitor_manga.R;

import java.util.Locale;

public final class SelectionUpdateRunnable implements java.lang.Runnable {
    public final int kind;
    public final LibraryFragment owner;

    public SelectionUpdateRunnable(LibraryFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                // The counter reads "selected/total" using default-locale digits, so 3 selected
                // out of 20 comics shows "3/20".
                LibraryFragment f = this.owner;
                ((TextView) f.rootView.findViewById(R.id.selectionText))
                        .setText(String.format(Locale.getDefault(), "%d/%d",
                                Integer.valueOf(((LibraryAdapter3) f.adapter).selectedComics.size()),
                                Integer.valueOf(((LibraryAdapter3) f.adapter).comics.size())));
                // The delete, favorite, collection and status items are enabled only while at
                // least one comic is selected, so with nothing selected all four are disabled.
                f.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(((LibraryAdapter3) f.adapter).selectedComics.size() != 0);
                f.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(((LibraryAdapter3) f.adapter).selectedComics.size() != 0);
                f.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(((LibraryAdapter3) f.adapter).selectedComics.size() != 0);
                f.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(((LibraryAdapter3) f.adapter).selectedComics.size() != 0);
                return;
            }
            default:
                this.owner.setActionMode(false);
        }
    }
}
