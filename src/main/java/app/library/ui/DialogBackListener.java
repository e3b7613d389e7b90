/*
 * Dialog callback tied to an import: confirming triggers back navigation on the reader's activity,
 * while cancel and dismiss do nothing.
 */
package app.library.ui;

import app.ui.AlertDialogFragment;

public final class DialogBackListener implements AlertDialogFragment.DialogCallback {
   public final ImportProgressCallback importCallback;

   public DialogBackListener(final ImportProgressCallback importCallback) {
      this.importCallback = importCallback;
   }

   @Override
   public final void onConfirm() {
      this.importCallback.host.activity.onBackPressed();
   }

   @Override
   public final void onCancel() {
   }

   @Override
   public final void onDismiss() {
   }
}
