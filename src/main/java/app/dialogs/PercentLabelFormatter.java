/*
 * Formats a slider value as a whole percentage, rounding to the nearest integer, so 42.6 becomes
 * "43%".
 */
package app.dialogs;


import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

public final class PercentLabelFormatter implements LabelFormatter {
    /**
     * The two shared instances behave the same way.
     */
    public static final PercentLabelFormatter sliderFormatter = new PercentLabelFormatter();
    public static final PercentLabelFormatter inputFormatter = new PercentLabelFormatter();

    @Override
    public String getFormattedValue(float value) {
        // In the format string, %% writes a literal percent sign after the rounded number.
        return String.format(Locale.getDefault(), "%d%%", Math.round(value));
    }
}
