/*
 * Dialog callback for the viewer screen. Confirming the dialog finishes the viewer activity, while
 * dismissing or cancelling it does nothing and leaves the viewer open.
 */
package app.ui.listeners;

import br.com.telbetix.leitor_manga.ViewerActivity;

import app.ui.AlertDialogFragment;

public final class FinishOnDismissListener implements AlertDialogFragment.DialogCallback {

    public final ViewerActivity activity;

    public FinishOnDismissListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onCancel() {
    }
}
