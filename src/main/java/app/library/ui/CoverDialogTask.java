/*
 * Runs as a LoadingDialog callback for a ComicInfoFragment. doWork builds a page preview sheet for
 * the host's comic from the app preferences, routes the sheet adapter's clicks to a
 * CollectionPickerListener, and shows the sheet on the host's child fragment manager. On failure
 * the base error handling runs first, and then an alert titled with the file-open error shows the
 * message that ArchiveError maps the exception to.
 */
package app.library.ui;

import app.archive.ArchiveError;
import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.ui.AlertDialogFragment;

import br.com.telbetix.leitor_manga.R;

/**
 * Loading callback whose doWork opens a page picker; picking a page starts CoverEditTask through
 * CollectionPickerListener.
 */
public final class CoverDialogTask extends LoadingDialog.LoadingCallback {
	
	public final ComicInfoFragment host;
	
	public CoverDialogTask(ComicInfoFragment host) {
        super();
		this.host = host;
	}

    @Override
    public void doWork() {
		PagesPreviewSheet dialog = PagesPreviewSheet.newInstance();
		dialog.titleRes = R.string.choose_page;
		dialog.setup(host.comic, host.app.prefs, host.getContext());
		CollectionPickerListener listener = new CollectionPickerListener(this, dialog);
		dialog.adapter.clickListener = listener;
		dialog.show(host.getChildFragmentManager(), "dialog_cnt");
	}

    @Override
    public void onError(Exception error) {
	    super.onError(error);
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
        alertDialog.configure(
              R.string.error_opening_file,
              new ArchiveError(error).getErrorStringRes(),
              false, false, new AlertDialogFragment.DialogCallback() {

		          @Override
		          public void onConfirm() {
			          // Confirm only closes the alert; cancel and dismiss do nothing.
			          alertDialog.dismiss();
		          }

		          @Override
		          public void onCancel() {
		          }

		          @Override
		          public void onDismiss() {
		          }
	          });
        alertDialog.show(host.getChildFragmentManager(), "dialog_error");
	}
}
