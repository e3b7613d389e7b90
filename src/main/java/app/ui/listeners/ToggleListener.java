package app.ui.listeners;

import android.view.View;
import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.R;

import com.google.android.material.chip.Chip;

/**
 * One listener for several toggles. mode decides both the action and what target is cast to, so a
 * mismatched target causes a ClassCastException.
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
                    ((FirstSetupActivity.WelcomePagerAdapter) target).activity.settings2.putBoolean("show_pdf", isChecked);
                    break;
                case 2:
                    ((View) target).findViewById(R.id.prevent_indexation).setEnabled(!isChecked);
                    break;
                default:
                    // Any other mode expects a Chip as target.
                    final Chip chip = (Chip) target;
                    t6.j_2.a_2<Chip> checkListener = chip.F1;
                    if (checkListener != null) {
                        t6.a_2 delegate = (t6.a_2) checkListener;
                        if (isChecked) {
                            if (delegate.a.a(chip)) {
                                delegate.a.d();
                            }
                        } else {
                            t6.b_2 logic = delegate.a;
                            if (logic.e(chip, logic.e)) {
                                delegate.a.d();
                            }
                        }
                    }
                    // Forwarded after the block above, with the same button and state.
                    CompoundButton.OnCheckedChangeListener listener = chip.E1;
                    if (listener != null) {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
                    break;
            }
        }
    }
