/*
 * Listener of the master switch; it reads the fragment's settings, rootView, sliders and
 * checkboxes, so all of those must be set before the switch can change.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.widget.CompoundButton;

/**
 * Master switch of the mini status bar setup dialog: saves "mini_status_enabled" and enables or
 * disables every listed control. Each slider stays usable only while its own checkbox is checked.
 */
public final class EnableToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MiniStatusBarPreference.StatusBarSetupFragment fragment;
    public final int[] disables;

    public EnableToggleListener(MiniStatusBarPreference.StatusBarSetupFragment fragment, int[] disables) {
        this.fragment = fragment;
        this.disables = disables;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean state) {
        fragment.settings.setBooleanPref("mini_status_enabled", state);
        for (int id : disables) {
            // Every id in disables must exist under rootView, or findViewById returns null and
            // this throws; each view is looked up twice.
            fragment.rootView.findViewById(id).setEnabled(state);
            fragment.rootView.findViewById(id).setClickable(state);
        }
        // A slider is enabled only when its checkbox and the master switch are both on: a checked
        // checkbox with the switch turned off still leaves the slider disabled.
        fragment.paddingSlider.setEnabled(fragment.paddingCheckBox.isChecked() & state);
        fragment.transparencySlider.setEnabled(fragment.transparencyCheckBox.isChecked() & state);
    }
}
