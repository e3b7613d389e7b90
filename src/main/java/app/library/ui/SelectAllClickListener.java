/*
 * Click handler for LibraryFragment2's action mode, chosen by type. Type 0 selects every comic in
 * the adapter's newItems, shows visible rows as checked, enables the four batch actions and
 * updates the counter. Any other type opens a status dialog for the selected items, whose
 * dismissal goes to a SwitchCallback with code 8.
 */
package app.library.ui;

import android.view.View;
import android.widget.TextView;

import app.adapter.ComicOrCategoryViewHolder;
import app.base.BaseDialogFragment;
import app.dialogs.SetStatusDialog;
import app.ui.list.LibraryAdapter;
import app.ui.listeners.SwitchCallback;

import br.com.telbetix.leitor_manga.R;

import java.util.Locale;

public final class SelectAllClickListener implements View.OnClickListener {

	public final int type;
	public final LibraryFragment2 host;
	
	public SelectAllClickListener(LibraryFragment2 host, int type) {
		this.type = type;
		this.host = host;
	}
	
	@Override
	public void onClick(View v) {
		switch(type) {
			case 0: {
				LibraryFragment2 fragment = host;
				LibraryAdapter adapter = fragment.comicAdapter;
                // Clearing first keeps the selection free of duplicates when some items were
                // already selected.
                adapter.selectedItems.clear();
                adapter.selectedItems.addAll(adapter.newItems);
                // Only rows currently laid out are touched; before the adapter is attached it has
                // no recycler view, and the loop is skipped.
                if(adapter.mRecyclerView != null) {
            	    // The rows on screen get their icon changed here; folder rows have no check.
                    for(int i = 0, count = adapter.mRecyclerView.getChildCount(); i < count; i++) {
                 	    if(adapter.mRecyclerView.getChildAt(i) != null) {
                 		    ComicOrCategoryViewHolder holder = (ComicOrCategoryViewHolder) adapter.mRecyclerView
					            .getChildViewHolder(adapter.mRecyclerView.getChildAt(i));
                            if(holder != null && holder.checkableImage != null)
                         	    holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
               	        }
                    }
                }
				// The counter shows the selected count over the size of selectedComics in the
				// default locale, so 12 selected of 12 reads 12/12.
				fragment.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(true);
				fragment.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(true);
				fragment.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(true);
				fragment.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(true);
				((TextView) fragment.rootView.findViewById(R.id.selectionText)).setText(
						String.format(Locale.getDefault(), "%d/%d", 
				        	fragment.comicAdapter.selectedItems.size(), 
        				    fragment.selectedComics.size()
					));
			} break;
			default: {
				BaseDialogFragment dialog = SetStatusDialog.newInstance(host.comicAdapter.selectedItems);
				dialog.dismissCallback = new SwitchCallback(host, 8);
				dialog.show(host.getParentFragmentManager(), "batch_set_status");
			} break;
		}
	}
}
