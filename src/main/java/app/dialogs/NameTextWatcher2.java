/*
 * Validates the collection-name field of the edit dialog as the user types.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.telbetix.leitor_manga.R;

public final class NameTextWatcher2 implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.toString().length() > 0)
            this.dialog.nameLayout.setError(null);
        else
            this.dialog.nameLayout.setError(this.dialog.getString(R.string.library_collection_name_not_empty));
    }

    public NameTextWatcher2(CollectionEditDialog dialog) {
        this.dialog = dialog;
    }

    public final CollectionEditDialog dialog;
}
