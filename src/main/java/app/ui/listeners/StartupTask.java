/*
 * Makes sure the app's items are loaded, then asks the UI thread to refresh. It shows translator
 * credits when the translation_native string is "false" and isShowAgain allows the
 * "translation_dialog" key, and it ends by calling DeviceVerifier.verify. Success and failure both
 * run the dialog and verification steps; they differ in which runnable is queued and in whether
 * the error is passed on.
 */
package app.ui.listeners;

import app.ui.AlertDialogFragment;
import app.util.DeviceVerifier;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class StartupTask implements Runnable {
    public final FlexMainActivity activity;

    public StartupTask(FlexMainActivity kuroMainActivity) {
        this.activity = kuroMainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // If loading throws, UiRefreshRunnable kind 2 is queued instead of UiTaskRunnable kind
            // 7. The dialog and verification still run, and the Throwable is then rethrown so the
            // caller still sees the failure.
            KuroReaderApp.getInstance().ensureItemsLoaded();
        } catch (Throwable th) {
            this.activity.runOnUiThread(new app.ui.listeners.UiRefreshRunnable(this, 2));
            if (activity.getString(R.string.translation_native).equals("false") && AlertDialogFragment.isShowAgain(activity, "translation_dialog")) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.customLayoutRes = R.layout.alert_translate_credits;
                // The dialog is given the same "translation_dialog" key that isShowAgain checks.
                dialog.setShowAgainKey("translation_dialog");
                dialog.showTranslatorInfo = true;
                dialog.configure(0, 0, false, true, null);
                dialog.show(this.activity.getSupportFragmentManager(), "dialog2");
            }
            DeviceVerifier.verify(activity);
            throw th;
        }
        this.activity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(this, 7));
        if (activity.getString(R.string.translation_native).equals("false") && AlertDialogFragment.isShowAgain(activity, "translation_dialog")) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            dialog.customLayoutRes = R.layout.alert_translate_credits;
            dialog.setShowAgainKey("translation_dialog");
            dialog.showTranslatorInfo = true;
            dialog.configure(0, 0, false, true, null);
            dialog.show(this.activity.getSupportFragmentManager(), "dialog2");
        }
        DeviceVerifier.verify(activity);
    }
}
