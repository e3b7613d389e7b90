/*
 * Toolbar action that opens the metadata editor activity for the open comic, passing along the
 * reader's file header. It consumes long presses.
 */
package app.reader.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.R;

import reader.ReaderFragment;
import app.ui.listeners.MetadataEditActivity;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class EditInfoAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		Intent intent = new Intent(this.getContext(), MetadataEditActivity.class);
		// BookInfoAction uses the same "file_header" key for its fragment arguments.
		intent.putExtra("file_header", ((ReaderFragment) fragment).fileHeader);
		((ReaderFragment) fragment).startActivity(intent, null);
	}
	
	public EditInfoAction(Context context, Boolean state)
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
		spec.id = 310;
		spec.group = 1;
		spec.titleRes = R.string.comic_info_edit;
		spec.iconRes = R.drawable.ic_pencil_outline;
		// Its spec sets pinned and, unlike the other comic actions here, leaves requiresComic at
		// its default.
		spec.pinned = true;
		return spec;
	}
}
