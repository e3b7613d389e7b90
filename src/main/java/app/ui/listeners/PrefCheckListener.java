/*
 * Handles checkbox changes that feed restore options or stored preferences, with the branch picked
 * by the kind code. Kind 0 links the restore checkboxes on the backup screen, kind 1 saves the
 * hidden-files flag through the app's shared AppPreferences editor, and any other kind records a
 * dialog's don't-show-again choice in the default shared preferences.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import app.library.ui.FileListFragment;
import app.ui.AlertDialogFragment;
import app.util.AppPreferences;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class PrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public PrefCheckListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0: {
                BackupRestoreActivity activity = (BackupRestoreActivity) target;
                // The linked restore option (history) is enabled and checked only when this box is
                // checked and the backup has history data.
                activity.importHistoryCheck.setEnabled(isChecked && activity.hasHistoryData);
                activity.importHistoryCheck.setChecked(isChecked && activity.hasHistoryData);
                // As on export, the accounts restore option is forced on and locked while this box
                // is checked, and it is only unlocked when the box is cleared.
                if (isChecked) {
                    activity.importFmAccountsCheck.setEnabled(false);
                    activity.importFmAccountsCheck.setChecked(true);
                } else {
                    activity.importFmAccountsCheck.setEnabled(true);
                }
                return;
            }
            case 1: {
                FileListFragment.ViewOptionsPopup popup = (FileListFragment.ViewOptionsPopup) target;
                AppPreferences preferences = KuroReaderApp.getInstance().prefs;
                // The shared editor is written and applied at once. Because apply saves
                // asynchronously, the flag is in memory immediately but reaches disk later.
                preferences.editor.putBoolean("hidden_files", isChecked);
                preferences.editor.apply();
                return;
            }
            default: {
                AlertDialogFragment dialog = (AlertDialogFragment) target;
                // A dialog without a key has no stored setting, so toggling the box changes
                // nothing.
                if (dialog.prefKey != null) {
                    // A checked box means the dialog should not be shown again
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).edit();
                    // The key is DialogShow_ plus the dialog's key, and the stored value is the
                    // inverse of the box. For example, a checked box stores false, meaning the
                    // dialog is not shown.
                    editor.putBoolean("DialogShow_" + dialog.prefKey, !isChecked);
                    editor.apply();
                }
            }
        }
    }
}
