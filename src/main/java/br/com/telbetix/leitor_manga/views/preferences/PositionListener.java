/*
 * Stores only the chosen position; nothing in the dialog preview moves here.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.widget.RadioGroup;

import br.com.telbetix.leitor_manga.R;

/**
 * Saves the mini status bar position chosen in the setup dialog: 1 is top, 2 is bottom (the
 * reader reads "mini_status_position" the same way).
 */
public final class PositionListener implements RadioGroup.OnCheckedChangeListener {
    public final MiniStatusBarPreference.StatusBarSetupFragment fragment;

    public PositionListener(MiniStatusBarPreference.StatusBarSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every id other than position_top, including -1 when the group is cleared, saves 2, so
        // any unexpected button means bottom.
        fragment.settings.setIntPref("mini_status_position", checkedId == R.id.position_top ? 1 : 2);
    }
}
