/*
 * Toolbar action that flips the stored auto-crop preference, then makes the open reader lay itself
 * out again by replaying a configuration change with its current configuration, so the new setting
 * takes effect without a real device change.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import reader.ReaderFragment;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class AutoCropMarginAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		boolean autoCrop = KuroReaderApp.getInstance().prefs.isAutoCrop();
		// Writes the negation of the value just read, so each tap alternates between true and
		// false.
		KuroReaderApp.getInstance().prefs.setBooleanPref("auto_crop_image", !autoCrop);
		ReaderFragment reader = (ReaderFragment) fragment;
		// Passing the reader's own current configuration runs its layout path again with the new
		// preference in place.
		reader.onConfigurationChanged(reader.getResources().getConfiguration());
	}
	
	public AutoCropMarginAction(Context context, Boolean state)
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
		spec.id = 314;
		spec.group = 1;
		spec.titleRes = R.string.set_auto_crop_margins;
		spec.iconRes = R.drawable.ic_crop_image;
		spec.requiresComic = false;
		return spec;
	}
}
