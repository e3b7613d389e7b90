/*
 * Runs one of four UI updates chosen by kind, with an int value. Kinds 0 and 2 show a save-error
 * toast whose detail is the string resource id in value and hide finish_saving; kind 0 uses
 * SaveProgressCallback and kind 2 uses SaveTaskCallback. Kind 1 shows the writing progress of
 * SaveProgressCallback2. Any other kind sets the ViewerActivity splash progress bar.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class SaveStatusTask2 implements Runnable {
    /**
     * The target is cast to the type its kind expects, so a mismatched target throws
     * ClassCastException when run executes.
     */
    public final Object target;
    public final int value;
    public final int kind;

    public SaveStatusTask2(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                SaveProgressCallback saveProgressCallback = (SaveProgressCallback) this.target;
                int messageResId = this.value;
                Context context = saveProgressCallback.activity;
                // If value is not a string resource id, getString throws before the overlay is
                // hidden.
                AlertToast.showToastText(context, R.drawable.ic_save_warning, context.getString(R.string.edit_comic_save_error), saveProgressCallback.activity.getString(messageResId));
                saveProgressCallback.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            case 1:
                SaveProgressCallback2 saveProgressCallback2 = (SaveProgressCallback2) this.target;
                int percent = this.value;
                ((TextView) saveProgressCallback2.activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_writing_cbz);
                ((TextView) saveProgressCallback2.activity.findViewById(R.id.saving_status_size)).setText(String.format("%s / ~%s", Utils.formatFileSize((saveProgressCallback2.total * ((long) percent)) / 100), Utils.formatFileSize(saveProgressCallback2.total)));
                return;
            case 2:
                SaveTaskCallback saveTaskCallback = (SaveTaskCallback) this.target;
                int errorResId = this.value;
                Context context2 = saveTaskCallback.activity;
                AlertToast.showToastText(context2, R.drawable.ic_save_warning, context2.getString(R.string.edit_comic_save_error), saveTaskCallback.activity.getString(errorResId));
                saveTaskCallback.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            default:
                ViewerActivity viewerActivity = (ViewerActivity) this.target;
                int progress = this.value;
                // The value is applied directly, and ProgressBar clamps it to its range.
                viewerActivity.splashTaskProgress.setProgress(progress);
                return;
        }
    }
}
