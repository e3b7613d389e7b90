/*
 * Preference row that replaces the standard preference layout with fragment_theme_switch; both
 * constructors pass preferenceStyle to the superclass as the style attribute and as the style
 * resource.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.R;

public class ThemeSelectorPreference extends Preference {
    public ThemeSelectorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle, R.attr.preferenceStyle);
    }

    public ThemeSelectorPreference(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, R.attr.preferenceStyle, R.attr.preferenceStyle);
        setLayoutResource(R.layout.fragment_theme_switch);
    }
}
