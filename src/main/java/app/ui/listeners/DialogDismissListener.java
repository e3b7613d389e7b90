/*
 * Alert-dialog callback for an OpenFileTask: confirming finishes the task's activity, while
 * cancelling or dismissing leaves it open.
 */
package app.ui.listeners;

import app.ui.AlertDialogFragment;

public final class DialogDismissListener implements AlertDialogFragment.DialogCallback {
    public final OpenFileTask host;

    public DialogDismissListener(OpenFileTask host) {
        this.host = host;
    }

    @Override
    public final void onConfirm() {
        host.activity.finish();
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onDismiss() {

    }
}
