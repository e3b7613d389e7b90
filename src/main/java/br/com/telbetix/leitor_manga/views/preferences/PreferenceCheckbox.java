/*
 * Check box that binds its checked state to a key in the app's default shared preferences file,
 * when its layout sets the first PreferenceCheckbox styleable attribute. It loads the stored value
 * on construction and writes each later change back.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import com.google.android.material.checkbox.MaterialCheckBox;

import br.com.telbetix.leitor_manga.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class PreferenceCheckbox extends MaterialCheckBox {
    public static final int DEFAULT_STATE = 0;

    public String prefKey;
 
    public PreferenceCheckbox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a =  context.obtainStyledAttributes(attributeSet, R.styleable.PreferenceCheckbox);
        if (a.hasValue(0)) {
            prefKey = a.getString(0);
        }
        // The package name plus "_preferences" is the file name PreferenceManager uses for default
        // shared preferences, and DEFAULT_STATE, 0, is Context.MODE_PRIVATE.
        SharedPreferences default_shared_preferences = context.getSharedPreferences(
                                                            context.getPackageName() + "_preferences",
                                                            DEFAULT_STATE);
        if (prefKey != null) {
            // The checked state from XML is the fallback when the key has no stored value. The
            // listener is set only after loading, so that this setChecked does not write back.
            boolean isCheck = isChecked();
            setChecked(default_shared_preferences.getBoolean(this.prefKey,  isCheck));
            setOnCheckedChangeListener((button, checked) -> default_shared_preferences.edit().putBoolean(prefKey, checked).apply());
        }
        a.recycle();
    }
}
