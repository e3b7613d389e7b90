/*
 * Reacts to the fixed/relative radio buttons in the category display settings. It stores the
 * choice in the lib_cat_use_relative_column_size preference. Relative mode enables the slider, and
 * fixed mode enables the min and max fields instead. After that, each LibraryFragment is asked to
 * update its column count when the owner's showAll is false.
 */
package app.dialogs;

import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.slider.Slider;

import app.library.ui.LibraryFragment;

public final class LibraryColumnModeListener implements RadioGroup.OnCheckedChangeListener {
    public final LibraryDisplayFragment.CategoryDisplayFragment owner;
    public final Slider slider;
    public final EditText minField, maxField;

    public LibraryColumnModeListener(LibraryDisplayFragment.CategoryDisplayFragment owner, Slider slider, EditText minField, EditText maxField) {
        this.owner = owner;
        this.slider = slider;
        this.minField = minField;
        this.maxField = maxField;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        var owner = this.owner;
        var slider = this.slider;
        var minField = this.minField;
        var maxField = this.maxField;
        // Only one input method is enabled at a time, so the user edits the value that matches the
        // saved mode.
        switch (checkedId) {
            case R.id.radio_fixed:
                owner.prefs.setBooleanPref("lib_cat_use_relative_column_size", false);
                slider.setEnabled(false);
                minField.setEnabled(true);
                maxField.setEnabled(true);
                break;
            case R.id.radio_relative:
                owner.prefs.setBooleanPref("lib_cat_use_relative_column_size", true);
                slider.setEnabled(true);
                minField.setEnabled(false);
                maxField.setEnabled(false);
                break;
            // Any other id changes no preference or control, but the refresh loop below still
            // runs.
            default:
                break;
        }
        for (androidx.fragment.app.Fragment instance : owner.getActivity().getSupportFragmentManager().getFragments()) {
            // The refresh runs only when showAll is false, the opposite of ColumnModeListener's
            // condition.
            if (instance instanceof LibraryFragment && !owner.showAll)
                ((LibraryFragment) instance).updateColumnCount(1);
        }
    }
}
