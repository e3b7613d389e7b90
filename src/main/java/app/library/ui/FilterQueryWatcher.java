/*
 * Re-runs the library adapter's filter on every text change, passing a FilterCompleteListener that
 * updates the no-results status. Nothing happens when the adapter is null or not Filterable. The
 * filtering itself runs asynchronously through Android's Filter.
 */
package app.library.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

public final class FilterQueryWatcher implements TextWatcher {
    public final LibraryFragment owner;

    public FilterQueryWatcher(LibraryFragment f) {
        this.owner = f;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.owner.adapter != null && (this.owner.adapter instanceof Filterable)) {
            ((Filterable) this.owner.adapter).getFilter().filter(s, new FilterCompleteListener(this));
        }
    }
}
