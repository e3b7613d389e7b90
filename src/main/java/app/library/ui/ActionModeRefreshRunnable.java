/*
 * Runnable that, by its mode, either refreshes the action-mode bar of a ComicCategoryFragment or
 * leaves action mode. Mode 0 rewrites the selected/total counter and enables the four batch menu
 * items only while something is selected. Any other mode calls setActionMode(false).
 */
package app.library.ui;

import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

public final class ActionModeRefreshRunnable implements Runnable {
    public final int mode;
    public final ComicCategoryFragment host;

    public ActionModeRefreshRunnable(ComicCategoryFragment fragment, int modeIn) {
        mode = modeIn;

        host = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ((TextView) host.rootView.findViewById(R.id.selectionText)).setText(String.format("%d/%d", host.adapter.selectedComics.size(), host.adapter.comics.size()));
                // An empty selection disables all four actions, and one selected comic enables
                // them all, so 0/12 greys them out and 1/12 does not.
                host.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(host.adapter.selectedComics.size() != 0);
                host.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(host.adapter.selectedComics.size() != 0);
                host.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(host.adapter.selectedComics.size() != 0);
                host.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(host.adapter.selectedComics.size() != 0);
            } break;
            default: {
                host.setActionMode(false);
            }
        }
    }
}
