package app.dialogs;

import com.google.android.material.textfield.TextInputLayout;

import app.slider.ValueFormatter;

import java.util.Locale;

public final class PercentLabelFormatter implements ValueFormatter, TextInputLayout.f_2 {
    public static final PercentLabelFormatter sliderFormatter = new PercentLabelFormatter();
    public static final PercentLabelFormatter inputFormatter = new PercentLabelFormatter();

    @Override
    public String a(float value) {
        // Rounds to the nearest whole number and appends a percent sign, for example 37.6 gives
        // "38%".
        return String.format(Locale.getDefault(), "%d%%", Math.round(value));
    }
}
