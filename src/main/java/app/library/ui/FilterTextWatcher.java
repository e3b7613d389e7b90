/*
 * Filters the library list with the search text on every change; the other two TextWatcher
 * callbacks do nothing.
 */
package app.library.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public final class FilterTextWatcher implements TextWatcher {
    public final LibraryFragment fragment;

    public FilterTextWatcher(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        LibraryFragment libraryFragment = this.fragment;
        RecyclerView.Adapter adapter = libraryFragment.adapter;
        // A null adapter or one that is not Filterable skips filtering; Filter.filter works
        // asynchronously and reports through the FilterStatusListener made with code 1.
        if (adapter != null && (adapter instanceof Filterable)) {
            ((Filterable) adapter).getFilter().filter(charSequence, new FilterStatusListener(this, 1));
        }
    }
}
