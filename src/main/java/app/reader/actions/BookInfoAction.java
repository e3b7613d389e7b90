/*
 * Opens the comic info screen on top of the reader. It builds an info fragment whose arguments
 * carry the reader's current comic and file header, then adds that fragment over the root view in
 * a back-stack transaction. The reader stays underneath, and the new screen slides in with a
 * custom animation.
 */
package app.reader.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.telbetix.leitor_manga.R;

import app.library.ui.ComicInfoFragment;
import reader.ReaderFragment;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

import app.model.ComicBook;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class BookInfoAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		ReaderFragment reader = (ReaderFragment) fragment;
		// Without a reader there is no comic or fragment manager to work with, so the tap does
		// nothing.
		if(reader == null)
		{
			return;
		}
		reader.controlsHideDelay = 0;
		FragmentManager manager = reader.activity.getSupportFragmentManager();
		ComicBook comic = reader.currentComic;
		FileItem header = reader.fileHeader;
		Fragment infoFragment = new ComicInfoFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("comic_data", comic);
		arguments.putParcelable("file_header", header);
		arguments.putBoolean("is_reader", false);
		infoFragment.setArguments(arguments);
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.translate_to_right, R.anim.translate_to_right);
		// Adding the fragment, rather than replacing it, keeps the reader fragment alive below.
		// Putting the transaction on the back stack lets Back remove the info screen and return to
		// the reader.
		transaction.add(R.id.root_view, infoFragment, null);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public BookInfoAction(Context context, Boolean state)
	{
		super(context, state);
	}
	
	@Override
	public final boolean onLongClick()
	{
		// Every other action in this package returns true here, but this one returns false.
		return false;
	}
	
	@Override
	public final ActionDefinition.ActionSpecEntry getSpec()
	{
		ActionDefinition.ActionSpecEntry spec = new ActionDefinition.ActionSpecEntry();
		spec.id = 301;
		spec.group = 2;
		spec.iconRes = R.drawable.ic_info;
		spec.titleRes = R.string.book_info;
		return spec;
	}
}
