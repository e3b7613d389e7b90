/*
 * Click handler for the metadata editor's save area: mode 0 saves, and any other mode clears every
 * text input field. Saving branches on the selector index. Index 0 reveals an overlay and runs a
 * zip save task under the typed name, with progress reporting. Index 1 asks the system to create a
 * CBZ document wherever the user chooses, and index 2 first shows a confirmation dialog about
 * replacing the file. Any other index does nothing.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.ui.AlertDialogFragment;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Saves the edited metadata in the selected way or clears the metadata fields.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final int mode;
    public final MetadataEditActivity host;

    public SaveClickListener(MetadataEditActivity activity, int i) {
        this.mode = i;
        this.host = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MetadataEditActivity metadataEditActivity = this.host;
                if (metadataEditActivity.fileSaveSelector.getSelectedIndex() == 0) {
                    View findViewById = metadataEditActivity.findViewById(R.id.finish_saving);
                    int width = findViewById.getWidth();
                    int height = findViewById.getHeight();
                    // The full diagonal is used as the end radius, which is enough to cover the
                    // view from any centre: a 300 by 400 view gives sqrt(90000 + 160000) = 500.
                    float sqrt = (float) Math.sqrt((double) ((height * height) + (width * width)));
                    Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(findViewById, findViewById.getLeft() + (findViewById.getWidth() / 2), findViewById.getTop() + (findViewById.getHeight() / 2), 0.0f, sqrt);
                    // The view is made visible before the reveal starts so that the circle is
                    // drawn as it grows.
                    findViewById.setVisibility(View.VISIBLE);
                    createCircularReveal.start();
                    ProgressBar progressBar = (ProgressBar) metadataEditActivity.findViewById(R.id.save_task_progress);
                    MetadataEditActivity.ZipFileSaveTask saveTask = new MetadataEditActivity.ZipFileSaveTask(metadataEditActivity, metadataEditActivity.reader, ((TextInputEditText) metadataEditActivity.findViewById(R.id.edit_comic_save_name)).getText().toString());
                    // The task is stored on the activity so that CancelTaskClickListener mode 0
                    // can reach it and cancel it.
                    metadataEditActivity.saveTask = saveTask;
                    // The callback is attached before execute, so progress reaches the bar from
                    // the first update onward.
                    saveTask.callback = new SaveProgressListener(metadataEditActivity, progressBar);
                    saveTask.execute(new Boolean[0]);
                } else if (metadataEditActivity.fileSaveSelector.getSelectedIndex() == 1) {
                    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("application/x-cbz");
                    intent.putExtra("android.intent.extra.TITLE", metadataEditActivity.fileHeader.name + ".cbz");
                    // The chosen document URI comes back through the activity's onActivityResult,
                    // tagged with request code 1231.
                    metadataEditActivity.startActivityForResult(intent, 1231);
                } else if (metadataEditActivity.fileSaveSelector.getSelectedIndex() == 2) {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
                    alertDialogFragment.iconResId = R.drawable.ic_info;
                    // SaveFinishListener receives the dialog's outcome; this branch saves nothing
                    // directly.
                    alertDialogFragment.configure(R.string.edit_comic_save_replace, R.string.edit_comic_save_replace_disclaimer, true, true, new SaveFinishListener(metadataEditActivity));
                    alertDialogFragment.show(metadataEditActivity.getSupportFragmentManager(), "replace_file_alert");
                }
                return;
            default:
                for (MetadataEditActivity.MetadataFieldBinding metadataFieldBinding : this.host.getMetadataFields()) {
                    // Only text input fields are cleared; other field views keep their values.
                    if (metadataFieldBinding.findView() instanceof TextInputEditText) {
                        ((TextInputEditText) metadataFieldBinding.findView()).setText("");
                    }
                }
                return;
        }
    }
}
