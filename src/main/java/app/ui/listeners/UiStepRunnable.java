/*
 * Dispatches on kind to one of several save, cover and selection steps on the UI thread. Kinds
 * without a case reach the default branch and close a LoadingDialog. showSaveError is the shared
 * failure display for the metadata editor's save callbacks, and UiTaskRunnable also calls it.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import app.adapter.PageViewHolder;
import app.dialogs.LoadingDialog;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment;
import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;

/**
 * One of the project's posted UI steps, chosen by kind (it replaces R8's merged lambda class
 * androidx.activity.j_2). The target must have the type that its kind casts to.
 */
public final class UiStepRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public UiStepRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // The archive reached 100%: the status says it is being finished.
                SaveProgressListener listener = (SaveProgressListener) target;
                // The resync check box picks the message: checked shows the syncing text,
                // unchecked shows the finishing text.
                boolean resync = listener.activity.resyncCheckBox.isChecked();
                ((TextView) listener.activity.findViewById(R.id.saving_status_text))
                        .setText(resync ? R.string.sync_library_syncing_file : R.string.edit_comic_save_finishing);
                return;
            }
            case 4: {
                // The original file could not be moved to its .bak name.
                SaveProgressCallback2 callback = (SaveProgressCallback2) target;
                // Kinds 4 and 5, and UiTaskRunnable kind 6, all end in the same error display even
                // though their targets differ.
                UiStepRunnable.showSaveError(callback.activity);
                return;
            }
            case 5: {
                // Replacing the original failed with an exception.
                SaveTaskCallback callback = (SaveTaskCallback) target;
                UiStepRunnable.showSaveError(callback.activity);
                return;
            }
            case 6: {
                // The cover could not be loaded; the reader opens all the same.
                ((ViewerCoverLoadCallback) target).viewer.loadReader();
                return;
            }
            case 8: {
                ((PageViewHolder) target).coverImage.setImageResource(R.drawable.ic_launcher_inside);
                return;
            }
            case 9: {
                ((ComicCategoryFragment) target).setActionMode(false);
                return;
            }
            case 10: {
                ((LibraryFragment) target).setActionMode(false);
                return;
            }
            case 14: {
                // Favourites were removed: the library list is filtered again.
                ((LibraryFragment) target).setupFilter();
                return;
            }
            default: {
                // The loading dialog's work failed: the dialog closes.
                ((LoadingDialog.LoadingCallback) target).fragment.dismiss();
                return;
            }
        }
    }

    /** A save could not write its file: the error toast, and the finish button goes away. */
    static void showSaveError(MetadataEditActivity activity) {
        // The toast's title names the save error and its body gives the not-writable reason,
        // whatever exception led here.
        AlertToast.showToastText(activity, R.drawable.ic_save_warning, activity.getString(R.string.edit_comic_save_error),
                activity.getString(R.string.error_file_not_writable));
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does not
        // shift.
        activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
    }
}
