/*
 * Toggles the open comic's favorite flag and keeps the toolbar button matching it. A tap flips the
 * flag, stamps the last-read time, saves the comic, updates the icon and tooltip, and sends the
 * changed item to the app. The ON_READY reader event sets the icon and tooltip from the stored
 * flag once the reader has its comic.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import app.model.ComicBook;
import reader.ReaderFragment;

import app.events.ReaderEvent;
import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class FavoriteAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		ReaderFragment reader = (ReaderFragment) fragment;
		ComicBook comic = reader.currentComic;
		// XOR with true flips the flag: false becomes true and true becomes false.
		comic.favorite ^= true;
		// Stored in seconds
		comic.lastRead = System.currentTimeMillis() / 1000L;
		// The database write and the app-wide update both get the comic object that was already
		// changed.
		KuroReaderApp.getInstance().database.updateFavorite(reader.currentComic);
		this.getButton().setIcon(reader.currentComic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
		// The tooltip names the next action: a favorite shows "remove" and any other comic shows
		// "add".
		this.getButton().setTooltip(reader.currentComic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
		KuroReaderApp.getInstance().applyItemUpdate(reader.currentComic);
	}
	
	@Override
	public final void onEvent(ReaderEvent event)
	{
		// Other reader events are ignored. The button keeps whatever state the last tap or ready
		// event gave it.
		if(event == ReaderEvent.ON_READY)
		{
			ReaderFragment reader = (ReaderFragment) fragment;
			this.getButton().setIcon(reader.currentComic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
			this.getButton().setTooltip(reader.currentComic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
		}
	}
	
	public FavoriteAction(Context context, Boolean state)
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
		spec.id = 308;
		spec.group = 1;
		spec.titleRes = R.string.comic_info_add_favorite;
		spec.iconRes = R.drawable.ic_favorite_outline;
		spec.requiresComic = true;
		return spec;
	}
}
