/*
 * Toolbar action that opens the batch delete dialog with a one-item list holding the reader's
 * current comic. It gives the dialog a SelectionChangeListener built from this action. It requires
 * a loaded comic and consumes long presses.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.R;

import java.util.ArrayList;
import java.util.Collections;

import app.dialogs.DeleteComicsDialog;
import reader.ReaderFragment;

import app.callbacks.SelectionChangeListener;
import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class RemoveAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		// singletonList is fixed-size, so it is copied into an ArrayList, and the dialog gets a
		// list that it can change.
		DeleteComicsDialog dialog = DeleteComicsDialog.newInstance(new ArrayList(Collections.singletonList(((ReaderFragment) fragment).currentComic)));
		dialog.optionsView = new SelectionChangeListener(this, 8);
		dialog.show(((ReaderFragment) fragment).getParentFragmentManager(), "batch_delete");
	}
	
	public RemoveAction(Context context, Boolean state)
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
		spec.id = 312;
		spec.group = 1;
		spec.titleRes = R.string.misc_remove;
		spec.iconRes = R.drawable.ic_delete_outline;
		spec.requiresComic = true;
		return spec;
	}
}
