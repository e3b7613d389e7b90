/*
 * Reacts to checkbox toggles on three screens, chosen by the kind code given with the target. On
 * the backup screen it links the export options, in first setup it saves the show-archive-files
 * preference, and on the SMB login form it turns the credential fields on or off. Any kind other
 * than 0 or 1 treats the target as an SmbLoginFragment.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import app.login.SmbLoginFragment;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;

import com.google.android.material.textfield.TextInputLayout;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0: {
                BackupRestoreActivity activity = (BackupRestoreActivity) target;
                // The history option follows this box: it is enabled and checked together with it,
                // and cleared and disabled when it is unchecked.
                activity.exportHistoryCheck.setEnabled(isChecked);
                activity.exportHistoryCheck.setChecked(isChecked);
                // While this box is checked, the accounts option is forced on and locked.
                // Unchecking only unlocks it and leaves its checked state as it was.
                if (isChecked) {
                    activity.exportFmAccountsCheck.setEnabled(false);
                    activity.exportFmAccountsCheck.setChecked(true);
                } else {
                    activity.exportFmAccountsCheck.setEnabled(true);
                }
                return;
            }
            case 1:
                ((FirstSetupActivity.WelcomePagerAdapter) target).activity.settings2.setBooleanPref("show_archive_files", isChecked);
                return;
            default: {
                SmbLoginFragment fragment = (SmbLoginFragment) target;
                TextInputLayout usernameLayout = fragment.usernameLayout;
                // Credentials are only needed when the box is unchecked
                boolean enabled = !isChecked;
                usernameLayout.setEnabled(enabled);
                fragment.passwordLayout.setEnabled(enabled);
                // Old validation errors are cleared, so a field does not keep showing an error
                // from an earlier attempt.
                fragment.usernameLayout.setError(null);
                fragment.usernameLayout.setErrorEnabled(false);
                fragment.passwordLayout.setError(null);
                fragment.passwordLayout.setErrorEnabled(false);
            }
        }
    }
}
