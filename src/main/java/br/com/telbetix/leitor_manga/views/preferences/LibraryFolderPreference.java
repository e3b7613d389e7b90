/*
 * Defines a plain preference whose clicks are handled by a SelectionChangeListener built with the
 * context and the fixed value 9. The shorter constructors chain to the four-argument one,
 * defaulting to the theme's preferenceStyle and passing the single style value as both the
 * attribute and the resource.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.callbacks.SelectionChangeListener;

import br.com.telbetix.leitor_manga.R;

public class LibraryFolderPreference extends Preference {
    public LibraryFolderPreference(Context context) {
        this(context, null);
    }

    public LibraryFolderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public LibraryFolderPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, defStyle);
    }

    public LibraryFolderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnPreferenceClickListener(new SelectionChangeListener(context, 9));
    }
}
