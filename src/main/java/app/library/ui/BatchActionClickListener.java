/*
 * Click listener for the category screen's action mode, with two behaviours picked by mode. Mode 0
 * selects every comic in host.adapter, ticks the rows attached to the RecyclerView, enables the
 * batch menu items and updates the counter. Any other mode opens a SetStatusDialog for the current
 * selection. Both read the adapter's selectedComics collection, which ActionModeRefreshRunnable
 * also reads when it redraws the counter.
 */
package app.library.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicViewHolder;
import app.base.BaseDialogFragment;
import app.dialogs.SetStatusDialog;
import app.ui.list.LibraryAdapter2;
import app.ui.listeners.MultiCallbackDispatcher;

import br.com.telbetix.leitor_manga.R;

public final class BatchActionClickListener implements View.OnClickListener {
    public final int mode;
    public final ComicCategoryFragment host;

    public BatchActionClickListener(ComicCategoryFragment fragment, int modeIn) {
        mode = modeIn;

        host = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                final LibraryAdapter2 adapter = host.adapter;
                // Select every item and tick the checkbox of each row that is currently bound
                adapter.selectedComics.clear();
                // Clearing first drops the earlier entries, so after this the counter reads
                // comics.size()/comics.size(), e.g. 12/12 for 12 comics.
                adapter.selectedComics.addAll(adapter.comics);
                if (adapter.recyclerView != null) {
                    final int count = adapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        // getChildAt indexes the attached child views, not adapter positions, so
                        // indices past the attached count return null and are skipped; rows bound
                        // later are not ticked by this loop.
                        if (adapter.recyclerView.getChildAt(i) != null) {
                            final RecyclerView list = adapter.recyclerView;
                            final ComicViewHolder holder = (ComicViewHolder) list.getChildViewHolder(list.getChildAt(i));
                            if (holder != null) {
                                holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                            }
                        }
                    }
                }
                // These are enabled without looking at the selection size, unlike
                // ActionModeRefreshRunnable, which checks it.
                host.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(true);
                host.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(true);
                host.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(true);
                host.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(true);
                ((TextView) host.rootView.findViewById(R.id.selectionText)).setText(String.format("%d/%d", host.adapter.selectedComics.size(), host.adapter.comics.size()));
            } break;
            default: {
                final BaseDialogFragment d = SetStatusDialog.newInstance(host.adapter.selectedComics);
                // The dismiss callback is set before show(), so it is already in place whenever
                // the dialog closes.
                d.dismissCallback = new MultiCallbackDispatcher(host, 7);
                d.show(host.getParentFragmentManager(), "batch_set_status");
            }
        }
    }
}
