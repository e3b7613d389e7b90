/*
 * Click handler for the metadata editor. With mode 0 it cancels the running save task if one
 * exists, and with any other mode it closes the editor activity.
 */
package app.ui.listeners;

import android.view.View;

/**
 * Cancels the running save task or finishes the activity.
 */
public final class CancelTaskClickListener implements View.OnClickListener {
    public final int mode;
    public final MetadataEditActivity host;

    public CancelTaskClickListener(MetadataEditActivity activity, int i) {
        this.mode = i;
        this.host = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MetadataEditActivity metadataEditActivity = this.host;
                // saveTask stays null until a save starts, so a click before then does nothing;
                // cancel(true) also asks for the worker to be interrupted.
                if (metadataEditActivity.saveTask != null) {
                    metadataEditActivity.saveTask.cancel(true);
                }
                return;
            default:
                this.host.finish();
                return;
        }
    }
}
