/*
 * Toolbar action that opens the collection management dialog for the comic open in the reader. It
 * requires a loaded comic and consumes long presses without doing anything else.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.R;

import app.dialogs.CollectionListDialog;
import reader.ReaderFragment;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class CollectionAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		// This uses the hosting activity's support fragment manager. The bookmark and delete
		// dialogs use the reader's parent fragment manager instead.
		CollectionListDialog.newInstance(((ReaderFragment) fragment).currentComic).show(((ReaderFragment) fragment).activity.getSupportFragmentManager(), "manage_collection_dialog");
	}
	
	public CollectionAction(Context context, Boolean state)
	{
		super(context, state);
	}
	
	@Override
	public final boolean onLongClick()
	{
		return true;
	}
	
	@Override
	public final ActionDefinition.ActionSpecEntry getSpec()
	{
		ActionDefinition.ActionSpecEntry spec = new ActionDefinition.ActionSpecEntry();
		spec.id = 313;
		spec.group = 1;
		spec.titleRes = R.string.library_collection_title;
		spec.iconRes = R.drawable.ic_bookshelf;
		spec.requiresComic = true;
		return spec;
	}
}
