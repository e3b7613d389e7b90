/*
 * Cycles the stored image fit mode and shows it on the button. Each tap moves on from
 * center-inside to auto, then width, then height, and back to center-inside. updateFitIcon then
 * sets the matching icon and rebinds the pager's pages. The icon is also refreshed on resume and
 * on ON_READY, and the READING_MODE event enables or disables the button based on the reader's
 * view mode.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import reader.ReaderFragment;

import app.events.ReaderEvent;
import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class FitModeAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		PinchImageView.ImageFitMode mode = KuroReaderApp.getInstance().prefs.getImageFitMode();
		// For example, a stored FIT_WIDTH becomes FIT_HEIGHT. A mode outside these four leaves the
		// preference unchanged, but the icon is still refreshed below.
		if(mode == PinchImageView.ImageFitMode.CENTER_INSIDE)
		{
			KuroReaderApp.getInstance().prefs.setImageFitMode(PinchImageView.ImageFitMode.FIT_AUTO);
		}
		else if(mode == PinchImageView.ImageFitMode.FIT_AUTO)
		{
			KuroReaderApp.getInstance().prefs.setImageFitMode(PinchImageView.ImageFitMode.FIT_WIDTH);
		}
		else if(mode == PinchImageView.ImageFitMode.FIT_WIDTH)
		{
			KuroReaderApp.getInstance().prefs.setImageFitMode(PinchImageView.ImageFitMode.FIT_HEIGHT);
		}
		else if(mode == PinchImageView.ImageFitMode.FIT_HEIGHT)
		{
			KuroReaderApp.getInstance().prefs.setImageFitMode(PinchImageView.ImageFitMode.CENTER_INSIDE);
		}
		this.updateFitIcon();
	}
	
	@Override
	public final void onEvent(ReaderEvent event)
	{
		if(event == ReaderEvent.READING_MODE)
		{
			// The button is disabled only when viewMode is 4; any other view mode enables it.
			this.getButton().setEnabled(((ReaderFragment) fragment).viewMode != 4);
		}
		// These are separate checks rather than else-if, so each event is tested against both.
		if(event == ReaderEvent.ON_READY)
		{
			this.updateFitIcon();
		}
	}
	
	@Override
	public final void onResume()
	{
		// updateFitIcon casts and reads the fragment, so the refresh is skipped until a fragment
		// is attached.
		if(fragment != null)
		{
			this.updateFitIcon();
		}
	}
	
	/**
	 * Reads the mode again from preferences instead of taking it from the caller, so onAction,
	 * onResume and ON_READY all show the stored value.
	 */
	public final void updateFitIcon()
	{
		PinchImageView.ImageFitMode mode = KuroReaderApp.getInstance().prefs.getImageFitMode();
		if(mode == PinchImageView.ImageFitMode.CENTER_INSIDE)
		{
			this.getButton().setIcon(R.drawable.ic_fit_screen);
		}
		else if(mode == PinchImageView.ImageFitMode.FIT_AUTO)
		{
			this.getButton().setIcon(R.drawable.ic_fit_auto);
		}
		else if(mode == PinchImageView.ImageFitMode.FIT_WIDTH)
		{
			this.getButton().setIcon(R.drawable.ic_fit_width);
		}
		else if(mode == PinchImageView.ImageFitMode.FIT_HEIGHT)
		{
			this.getButton().setIcon(R.drawable.ic_fit_height);
		}
		ReaderFragment reader = (ReaderFragment) fragment;
		if(reader.pager != null)
		{
			// The value 0 is View.VISIBLE. Rebinding the adapter applies the new fit mode to the
			// pages on screen. This step is skipped when the pager is hidden or has no adapter.
			if(reader.pager.getVisibility() == 0)
			{
				if(reader.pageAdapter != null)
				{
					reader.pageAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public FitModeAction(Context context, Boolean state)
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
		spec.id = 303;
		spec.group = 3;
		spec.titleRes = R.string.viewer_image_fit;
		spec.iconRes = R.drawable.ic_fit_screen;
		return spec;
	}
}
