/*
 * Formats a slider value as a whole-number percentage label, so 42.7 shows as "42%".
 */
package br.com.telbetix.leitor_manga.views.preferences;

public final class PercentLabelFormatter implements com.google.android.material.slider.LabelFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format("%s%%", (int) value);
    }
}
