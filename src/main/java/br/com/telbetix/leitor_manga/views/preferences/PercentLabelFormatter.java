package br.com.telbetix.leitor_manga.views.preferences;

/**
 * Formats the transparency slider label as a whole percentage.
 */
public final class PercentLabelFormatter implements b7.d {
    @Override
    public String a(float value) {
        // The value is truncated, not rounded: 99.9 gives "99%".
        return String.format("%s%%", (int) value);
    }
}
