/*
 * Maps the checked radio button to a size, stores it under "mini_status_font_size" and resizes the
 * five preview texts at once, so the preview matches the saved value.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.widget.RadioGroup;

import br.com.telbetix.leitor_manga.R;

/**
 * Saves the mini status bar font size (11 to 15 sp) chosen in the setup dialog and applies it to
 * the preview texts.
 */
public final class FontSizeListener implements RadioGroup.OnCheckedChangeListener {
    public final MiniStatusBarPreference.StatusBarSetupFragment fragment;

    public FontSizeListener(MiniStatusBarPreference.StatusBarSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int fontSize;
        // Any id other than the four listed, including -1 when the group is cleared, falls back to
        // 11.
        if (checkedId == R.id.font_size_12) fontSize = 12;
        else if (checkedId == R.id.font_size_13) fontSize = 13;
        else if (checkedId == R.id.font_size_14) fontSize = 14;
        else if (checkedId == R.id.font_size_15) fontSize = 15;
        else fontSize = 11;
        fragment.settings.setIntPref("mini_status_font_size", fontSize);
        // TextView.setTextSize with a single float uses sp, matching the stored number.
        fragment.batteryPercent.setTextSize(fontSize);
        fragment.clockText.setTextSize(fontSize);
        fragment.chapterText.setTextSize(fontSize);
        fragment.pagesText.setTextSize(fontSize);
        fragment.pagesPercent.setTextSize(fontSize);
    }
}
