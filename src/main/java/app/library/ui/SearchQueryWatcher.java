/*
 * Re-filters the library adapter on every search text change, in the same way as
 * FilterQueryWatcher.
 */
package app.library.ui;

public final class SearchQueryWatcher implements android.text.TextWatcher {
    public final LibraryFragment owner;

    public SearchQueryWatcher(LibraryFragment f) {
        this.owner = f;
    }

    @Override
    public void afterTextChanged(android.text.Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        LibraryFragment f = this.owner;
        if (f.adapter != null && (f.adapter instanceof android.widget.Filterable)) {
            android.widget.Filterable fa = (android.widget.Filterable) f.adapter;
            // A fresh FilterQueryWatcher is built on each change only to carry the fragment to the
            // FilterCompleteListener, which then updates the no-results status.
            fa.getFilter().filter(charSequence, new FilterCompleteListener(new FilterQueryWatcher(f)));
        }
    }
}
