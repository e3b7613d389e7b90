package br.com.telbetix.leitor_manga.views.preferences;

import factory.DialogFactory;
import preferences.BaseCheckBoxPreference;
import listeners.PrefCheckListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A checkbox preference that mirrors a boolean in shared preferences, under a key taken from its
 * XML attributes.
 */
public class PreferenceCheckbox extends BaseCheckBoxPreference {
    /**
     * Used as the getSharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    public static final int DEFAULT_STATE = 0;

    public String prefKey;
 
    public PreferenceCheckbox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a =  context.obtainStyledAttributes(attributeSet, DialogFactory.CHECKBOX_PREFERENCE_ATTRS);
        // Without this attribute, prefKey stays null and the checkbox is neither restored nor
        // saved.
        if (a.hasValue(0)) {
            prefKey = a.getString(0);
        }
        SharedPreferences default_shared_preferences = context.getSharedPreferences(
                                                            androidx.preference.e_2.a(context),
                                                            DEFAULT_STATE);
        if (prefKey != null) {
            // The checkbox's current state is the fallback when nothing is stored under the key
            // yet.
            boolean isCheck = isChecked();
            setChecked(default_shared_preferences.getBoolean(this.prefKey,  isCheck));
            setOnCheckedChangeListener(new PrefCheckListener(this, default_shared_preferences));
        }
        // The TypedArray must be recycled, and only after its last read.
        a.recycle();
    }
}
