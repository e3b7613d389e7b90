/*
 * Reacts to the fixed/relative radio buttons in the book display settings. It stores the choice in
 * the use_relative_column_size preference. Relative mode enables the slider, and fixed mode
 * enables the min and max fields instead. After that, each LibraryFragment is asked to update its
 * column count when the owner's showAll is set.
 */
package app.dialogs;

import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.slider.Slider;

import app.library.ui.LibraryFragment;

public final class ColumnModeListener implements RadioGroup.OnCheckedChangeListener {
    public final LibraryDisplayFragment.BookDisplayFragment owner;
    public final Slider slider;
    public final EditText minField, maxField;

    public ColumnModeListener(LibraryDisplayFragment.BookDisplayFragment owner, Slider slider, EditText minField, EditText maxField) {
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
                owner.prefs.setBooleanPref("use_relative_column_size", false);
                slider.setEnabled(false);
                minField.setEnabled(true);
                maxField.setEnabled(true);
                break;
            case R.id.radio_relative:
                owner.prefs.setBooleanPref("use_relative_column_size", true);
                slider.setEnabled(true);
                minField.setEnabled(false);
                maxField.setEnabled(false);
                break;
            // Any other id changes no preference or control, but the refresh loop below still
            // runs.
            default:
                break;
        }
        // getFragments lists only the fragments of the activity's own manager, not those nested
        // inside them.
        for (androidx.fragment.app.Fragment instance : owner.getActivity().getSupportFragmentManager().getFragments()) {
            // The refresh runs only when showAll is true. LibraryColumnModeListener uses the
            // opposite condition for the category settings.
            if (instance instanceof LibraryFragment && owner.showAll)
                ((LibraryFragment) instance).updateColumnCount(1);
        }
    }
}
