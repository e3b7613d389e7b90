/*
 * Clears the tags-field error of the edit dialog once the field has text.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class TagsTextWatcher2 implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.toString().length() > 0)
            this.dialog.tagsLayout.setError(null);
    }

    public TagsTextWatcher2(CollectionEditDialog dialog) {
        this.dialog = dialog;
    }

    public final CollectionEditDialog dialog;
}
