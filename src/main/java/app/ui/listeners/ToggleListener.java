package app.ui.listeners;

import android.view.View;
import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.R;

/**
 * One listener for several toggles. mode decides both the action and what target is cast to, so a
 * mismatched target causes a ClassCastException. Modes above 2 do nothing.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
        public final int mode;
        public final Object target;

        public ToggleListener(Object target, int mode) {
            this.mode = mode;
            this.target = target;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (mode) {
                case 0:
                    BackupRestoreActivity activity = ((BackupRestoreActivity) target);
                    // The password option follows the export toggle, both enabled and checked.
                    activity.exportFmPasswordCheck.setEnabled(isChecked);
                    activity.exportFmPasswordCheck.setChecked(isChecked);
                    break;
                case 1:
                    ((FirstSetupActivity.WelcomePagerAdapter) target).activity.settings2.setBooleanPref("show_pdf", isChecked);
                    break;
                case 2:
                    ((View) target).findViewById(R.id.prevent_indexation).setEnabled(!isChecked);
                    break;
            }
        }
    }
