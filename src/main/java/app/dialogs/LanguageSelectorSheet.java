/*
 * Bottom sheet that lists the languages from LanguageCatalog in a RecyclerView and narrows the
 * list as text is typed into the filter field. onViewCreated builds the adapter and stores it in a
 * field. The text watcher reads that field on every change to run a fresh LanguageFilter, whose
 * results replace the adapter's visible list. onStart opens the sheet fully expanded and sets its
 * width from the screen size.
 */
package app.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.adapter.LanguageViewHolder;

import app.language.LanguageCatalog;
import app.language.LanguageItem;

import app.ui.listeners.MultiClickListener;

import app.util.StringUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageSelectorSheet extends BottomSheetDialogFragment {

    /// Language adapter responsible for displaying the language list
    public LanguageSelectorSheet.LanguageAdapter adapter;
    /**
     * Handed to the adapter when it is built in onViewCreated, so it must be assigned before the
     * view is created for the rows to receive it.
     */
    public LanguageSelectorSheet.LanguageSelectionListener listener;

    @Override
    public final void onStart() {     super.onStart();

        // Stays null when there is no dialog or no design_bottom_sheet view, and in that case the
        // sheet is left as it is.
        View bottomSheetInternal = null;
        BottomSheetDialog container = (BottomSheetDialog) getDialog();
        if (container != null) {
            bottomSheetInternal = container.findViewById(R.id.design_bottom_sheet);
        }

        if (bottomSheetInternal != null) {
            BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(bottomSheetInternal);

            // Together, the expanded state, a peek height equal to the sheet's current height and
            // skipCollapsed keep the sheet from resting half open.
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetBehavior.setPeekHeight(bottomSheetInternal.getHeight());

            sheetBehavior.setSkipCollapsed(true);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetInternal.getLayoutParams();

            // In landscape the sheet width is set to the screen's heightPixels, which is the short
            // side; for example, a 2400 by 1080 landscape screen gives a width of 1080.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).heightPixels;
                bottomSheetInternal.setLayoutParams(layoutParams);
            }
            else
                layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).widthPixels;
        }
    }

    public interface LanguageSelectionListener {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.language_list);
        recyclerView.setHasFixedSize(false);
        getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LanguageSelectorSheet.LanguageAdapter adapter = new LanguageSelectorSheet.LanguageAdapter(LanguageCatalog.languages, this.listener);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;

        TextView filterTextView = view.findViewById(R.id.filter_text_view);
        filterTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                LanguageAdapter adapter = LanguageSelectorSheet.this.adapter;
                adapter.new LanguageFilter(adapter).filter(s);
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_language_selector, container, false);

        return view;
    }

    // Binds the language catalog to the recycler view in the selector
    public final class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> implements Filterable {
        public final LanguageSelectorSheet sheet = LanguageSelectorSheet.this;
        /**
         * allLanguages is a fixed-size list backed by the catalog array, and visibleLanguages is
         * what the list shows. The two are the same list until a non-empty query has been
         * filtered.
         */
        public List<LanguageItem> allLanguages;
        public List<LanguageItem> visibleLanguages;

        public LanguageSelectionListener listener;

        public LanguageAdapter(LanguageItem[] languages, LanguageSelectionListener listener) {
            allLanguages = Arrays.asList(languages);
            visibleLanguages = allLanguages;

            this.listener = listener;
        }

        /**
         * {@link Filter} that keeps the languages whose display name contains the query.
         * An empty query matches all languages.
         */
        public final class LanguageFilter extends Filter {
            public final LanguageSelectorSheet.LanguageAdapter adapter;

            public LanguageFilter(LanguageSelectorSheet.LanguageAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public final Filter.FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();

                List<LanguageItem> list;
                if(query.isEmpty()) {
                    list = this.adapter.allLanguages;
                }
                else {
                    list = new ArrayList<>();
                    for(LanguageItem item : this.adapter.allLanguages) {
                        // Matching is a case-insensitive substring test on the localized name
                        // resolved from the displayName resource, so a query of ENG matches a name
                        // containing English.
                        if(getString(item.displayName).toLowerCase().contains(query.toLowerCase()))
                            list.add(item);
                    }
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.count = list.size();
                filterResults.values = list;

                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            public final void publishResults(CharSequence s, FilterResults results) {
                // Replaces the visible list as a whole and redraws every row.
                this.adapter.visibleLanguages = (List<LanguageItem>) results.values;
                this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final long getItemId(int position) {
            // Ids are positions, so they change whenever the filter changes the visible list.
            return position;
        }

        @Override
        public final int getItemCount() {
            return visibleLanguages.size();
        }

        @Override
        public final LanguageViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new LanguageViewHolder(StringUtils.inflate(parent, R.layout.fragment_editor_language_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(LanguageViewHolder holder, int position) {
            final LanguageItem item = visibleLanguages.get(position);
            holder.nameText.setText(item.displayName);
            // Each bind attaches a new listener for the item now at this position, so a recycled
            // holder never keeps a stale item.
            holder.root.setOnClickListener(new MultiClickListener(this, item, 7));
        }

        @Override
        public final Filter getFilter() {
            // Returns a new filter on each call; the text watcher builds its own filter instead of
            // calling this.
            return new LanguageFilter(this);
        }
    }
}
