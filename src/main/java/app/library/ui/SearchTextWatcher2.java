/*
 * Filters the LibraryFragment's adapter each time the search text changes. The result goes to
 * FilterStatusListener with kind 0, which toggles the no-results view.
 */
package app.library.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchTextWatcher2 implements TextWatcher {

    public final LibraryFragment fragment;

    public SearchTextWatcher2(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        RecyclerView.Adapter ad = fragment.adapter;
        // Adapters that don't implement Filterable are ignored, so typing then changes nothing.
        if (ad != null && ad instanceof Filterable) {
            ((Filterable) ad).getFilter().filter(s, new FilterStatusListener(this, 0));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
