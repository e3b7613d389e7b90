/*
 * Holds the adapter, collection, row holder and index given to the check-change listener of one
 * collection row, as created by the batch dialog's adapter.
 */
package app.dialogs;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CheckableItemViewHolder;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;
import collection.ComicCollection;

public final class CollectionItemCheckListener implements CheckableConstraintLayout.OnCheckItemChangeListener
{
	/**
	 * The batch dialog's adapter passes 0 for this.
	 */
	public final int position;
	public final RecyclerView.Adapter adapter;
	public final ComicCollection item;
	public final CheckableItemViewHolder holder;
	
	public CollectionItemCheckListener(RecyclerView.Adapter adapter, ComicCollection item, CheckableItemViewHolder holder, int position)
	{
		this.position = position;
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
}
