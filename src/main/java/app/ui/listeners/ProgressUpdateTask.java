/*
 * Runs one UI update chosen by kind, and the int value means something different for each kind: a
 * percent for the two save-progress kinds, a string resource id for the error kind, and a raw
 * progress value for the fallback. The target is cast for its kind, so a mismatched target throws
 * when run executes. Kind 2 has no case and falls through to the ProgressBar branch.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * kinds 0 and 3 show save progress (SaveProgressCallback, SaveTaskCallback), kind 1 shows a save
 * error of SaveProgressListener, and any other kind sets a ProgressBar.
 */
public final class ProgressUpdateTask implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public ProgressUpdateTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                SaveProgressCallback saveProgressCallback = (SaveProgressCallback) this.target;
                int percent = this.value;
                ((TextView) saveProgressCallback.activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_writing_cbz);
                ((TextView) saveProgressCallback.activity.findViewById(R.id.saving_status_size)).setText(String.format("%s / ~%s", Utils.formatFileSize((saveProgressCallback.revealFinishedView * ((long) percent)) / 100), Utils.formatFileSize(saveProgressCallback.revealFinishedView)));
                return;
            case 1:
                SaveProgressListener comicFragment = (SaveProgressListener) this.target;
                // The value is passed to getString, so it must be a string resource id or the
                // lookup throws.
                int messageResId = this.value;
                Context context = comicFragment.activity;
                AlertToast.showToastText(context, R.drawable.ic_save_warning, context.getString(R.string.edit_comic_save_error), comicFragment.activity.getString(messageResId));
                comicFragment.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            case 3:
                // SaveTaskCallback (the save that replaces the library file) reports progress the
                // same way as kind 0.
                SaveTaskCallback saveTaskCallback = (SaveTaskCallback) this.target;
                int percent1 = this.value;
                ((TextView) saveTaskCallback.activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_writing_cbz);
                ((TextView) saveTaskCallback.activity.findViewById(R.id.saving_status_size)).setText(String.format("%s / ~%s", Utils.formatFileSize((saveTaskCallback.totalBytes * ((long) percent1)) / 100), Utils.formatFileSize(saveTaskCallback.totalBytes)));
                return;
            default:
                ((ProgressBar) this.target).setProgress(this.value);
                return;
        }
    }
}
