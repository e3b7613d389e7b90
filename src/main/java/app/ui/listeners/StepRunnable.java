/*
 * Runs one of two screen changes for a save, posted by SaveTaskCallback onto the UI thread. Step 0
 * switches from the saved screen to the saving screen once the archive size is known, and any
 * other step switches back, showing the saved file's path and the saved message.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

public final class StepRunnable implements Runnable {
    public final int step;
    public final SaveTaskCallback owner;

    @Override
    public final void run() {
        switch (step) {
            case 0: {
                MetadataEditActivity activity = owner.activity;
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
                return;
            }
            // The path is read when the runnable runs, so it shows the .cbz path that onComplete
            // set.
            default: {
                MetadataEditActivity activity = owner.activity;
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.save_task_saved_path)).setText(activity.fileHeader.path);
                ((TextView) activity.findViewById(R.id.save_screen_saving_text))
                        .setText(R.string.edit_comic_save_saved);
            }
        }
    }

    public StepRunnable(SaveTaskCallback owner, int step) {
        this.step = step;
        this.owner = owner;
    }
}
