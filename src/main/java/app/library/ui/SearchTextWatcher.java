/*
 * Filters the library fragment's adapter on every text change, handing the current text to the
 * adapter's Filter.
 */
package app.library.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchTextWatcher implements TextWatcher {
    public final LibraryFragment fragment;

    public SearchTextWatcher(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        RecyclerView.Adapter adapter = this.fragment.adapter;
        // A null adapter or one not implementing Filterable ignores typing; Filter.filter works
        // asynchronously and reports to SecondaryFilterStatusListener mode 1.
        if (adapter != null && adapter instanceof Filterable) {
            ((Filterable) adapter).getFilter().filter(charSequence, new SecondaryFilterStatusListener(this, 1));
        }
    }
}
