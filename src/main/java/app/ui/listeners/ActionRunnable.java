/*
 * Runs one of five view updates chosen by kind. value carries the number that update needs: a
 * progress percent, a string resource id or a color. holder is cast to the type its case expects,
 * so kind and holder must be paired to match. Every case touches views or shows dialogs, so the
 * runnable must run on the thread that owns those views.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.Objects;

import app.adapter.ReaderPageViewHolder;
import app.library.ui.DialogBackListener;
import app.library.ui.ImportProgressCallback;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;

public final class ActionRunnable implements Runnable {

    public final Object holder;
    public final int value;
    public final int kind;

    public ActionRunnable(Object holder, int value, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 select a fixed case; every other kind, negative ones included, falls to
        // default and treats holder as a ReaderPageViewHolder.
        switch (this.kind) {
            case 0: {
                SaveProgressListener listener = (SaveProgressListener) this.holder;
                // value is a percent. listener.startTime is scaled as startTime * progress / 100
                // in long arithmetic, multiplying before dividing. Example: 150 * 33 / 100 gives
                // 49, whereas dividing first would give 0.
                int progress = this.value;
                ((TextView) listener.activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_writing_cbz);
                ((TextView) listener.activity.findViewById(R.id.saving_status_size)).setText(String.format("%s / ~%s", Utils.formatFileSize(listener.startTime * progress / 100L), Utils.formatFileSize(listener.startTime)));
                return;
            }
            case 1: {
                // Posted by SaveProgressCallback2.onErrorRes.
                SaveProgressCallback2 callback = (SaveProgressCallback2) this.holder;
                int messageRes = this.value;
                AlertToast.showToastText(callback.activity, R.drawable.ic_save_warning, callback.activity.getString(R.string.edit_comic_save_error), callback.activity.getString(messageRes));
                // INVISIBLE hides the finish control but keeps its space in the layout.
                callback.activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            case 2: {
                ViewerActivity viewerActivity = (ViewerActivity) this.holder;
                int message = this.value;
                Objects.requireNonNull(viewerActivity);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                // value is the message resource. FinishOnDismissListener receives the activity,
                // and the dialog is shown under the tag "dialog".
                dialog.configure(R.string.error_temporary_file, message, false, false, new FinishOnDismissListener(viewerActivity));
                dialog.show(viewerActivity.getSupportFragmentManager(), "dialog");
                return;
            }
            case 3: {
                ImportProgressCallback importOperationCallback = (ImportProgressCallback) this.holder;
                int message = this.value;
                Objects.requireNonNull(importOperationCallback);
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                // Same dialog as kind 2, but shown on the import callback's host activity, with
                // DialogBackListener in place of the finish listener.
                dialog.configure(R.string.error_temporary_file, message, false, false, new DialogBackListener(importOperationCallback));
                dialog.show(importOperationCallback.host.activity.getSupportFragmentManager(), "dialog");
                return;
            }
            default: {
                ReaderPageViewHolder readerPageHolder = (ReaderPageViewHolder) this.holder;
                int pageBackground = this.value;
                // value is used directly as a color int.
                readerPageHolder.root.setBackgroundColor(pageBackground);
                return;
            }
        }
    }
}
