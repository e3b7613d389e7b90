/*
 * Lets the user choose a page of the open comic as its cover. A tap shows a loading dialog; its
 * callback's doWork step opens a page preview sheet, and a PageChooserListener built from this
 * action and the sheet handles the page picked there. A failure shows an error dialog with a
 * message taken from ArchiveError.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import app.archive.ArchiveError;
import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.library.ui.PageChooserListener;
import reader.ReaderFragment;
import app.ui.AlertDialogFragment;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class CoverEditAction
	extends ActionItem
{
	@Override
	public final void onAction(View view)
	{
		// The loading dialog drives this callback. onError shows an error dialog, and doWork
		// opens the page chooser sheet.
		LoadingDialog loadingDialog = LoadingDialog.newInstance();
		LoadingDialog.LoadingCallback callback = new LoadingDialog.LoadingCallback() 
		{
			@Override
			public final void onError(Exception error)
			{
				// The base error handling runs first, then an alert appears with a message
				// resource derived from the exception. Its CoverEditDialogListener closes the
				// alert when the user confirms.
				super.onError(error);
				AlertDialogFragment dialog = AlertDialogFragment.newInstance();
				dialog.configure(R.string.error_opening_file, new ArchiveError(error).getErrorStringRes(), false, false, new CoverEditDialogListener(dialog));
				dialog.show(((ReaderFragment) CoverEditAction.this.fragment).getParentFragmentManager(), "dialog_error");
			}
			
			@Override
			public final void doWork()
			{
				PagesPreviewSheet sheet = PagesPreviewSheet.newInstance();
				sheet.titleRes = R.string.choose_page;
				// The sheet lists the pages of the reader's current comic and reads the app
				// preferences.
				sheet.setup(((ReaderFragment) CoverEditAction.this.fragment).currentComic, KuroReaderApp.getInstance().prefs, CoverEditAction.this.getContext());
				PageChooserListener listener = new PageChooserListener(CoverEditAction.this, sheet);
				sheet.adapter.clickListener = listener;
				sheet.show(((ReaderFragment) CoverEditAction.this.fragment).getParentFragmentManager(), "dialog_cnt");
			}
		};
		// Links the callback back to the loading dialog that owns it, before the dialog is
		// configured with that callback.
		callback.fragment = loadingDialog;
		loadingDialog.configure(R.string.loading_comic, callback);
		// The loading dialog, the page sheet and the error dialog all go through the reader's
		// parent fragment manager.
		loadingDialog.show(((ReaderFragment) this.fragment).getParentFragmentManager(), "loading_fragment");
	}
	
	public CoverEditAction(Context context, Boolean state)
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
		spec.id = 309;
		spec.group = 1;
		spec.titleRes = R.string.comic_info_cover_edit;
		spec.iconRes = R.drawable.ic_image_edit_outline;
		spec.requiresComic = true;
		return spec;
	}
}
