/*
 * Toggles the checked state of a row's root view on click; the 0 case and every other index do the
 * same thing.
 */
package app.dialogs;

import android.view.View;

import app.adapter.CheckableItemViewHolder;

public final class ToggleClickListener implements View.OnClickListener
{
	/**
	 * Kept for the switch in onClick; no value gives a different result.
	 */
	public final int index;
	public final CheckableItemViewHolder holder;
	
	public ToggleClickListener(CheckableItemViewHolder holder, int index)
	{
		this.index = index;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v)
	{
		switch(index)
		{
			case 0:
				holder.root.toggle();
				break;
			
			default:
				holder.root.toggle();
				break;
		}
	}
}
