/*
 * Builds a bottom-sheet dialog with two tabbed settings pages: one for the library's book view and
 * one for its category view. Each page loads its controls from AppPreferences and writes each
 * change back under its own keys. It then pushes the change into any LibraryFragment found in the
 * host activity's fragment manager, either by calling that fragment's refresh methods or, for sort
 * order, by sending a local library broadcast. The showAll flag is set through setSelectedPage
 * before the view is built and is handed to both pages. The book page pushes live column-size
 * changes only when showAll is true, and the category page only when it is false.
 */
package app.dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.library.ui.LibraryFragment;
import app.ui.list.LibraryAdapter3;
import app.util.AppPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.service.LibraryAction;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CheckableFrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The outer sheet owns only the pager, the tab strip and the sheet's sizing. All preference
 * handling lives in the two nested page fragments.
 */
public class LibraryDisplayFragment extends BottomSheetDialogFragment {

    private static final int _LAYOUT = R.layout.fragment_library_preference;
    private static final int DEFAULT_PAGE = 0;
    /**
     * Pager index shown when the view is built. 0 is the book page and 1 the category page,
     * matching the order in which onViewCreated adds them.
     */
    public int currentPage = DEFAULT_PAGE;

    /**
     * True only when currentPage is 0 after setSelectedPage. It is copied into each page's
     * constructor, so changing it after onViewCreated does not reach pages already made.
     */
    public boolean showAll = false;

    /**
     * Settings page for the book grid: list style, grid size, badge toggles, sort direction and
     * column sizing, stored under keys without the lib_cat prefix.
     */
    public static final class BookDisplayFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private static final int _LAYOUT = R.layout.fragment_library_preference_books;
        private static final int DEFAULT_MODE = 0;
        /**
         * Created in onViewCreated, which also attaches every listener that uses it, so the click
         * and check callbacks always find it set.
         */
        public AppPreferences prefs;

        /**
         * Gates the live column-size pushes from the slider and the two column fields. The text
         * fields still store their values when this is false, and so does the end of a slider
         * drag.
         */
        public boolean showAll;

        /**
         * The framework uses the no-argument constructor when it recreates the fragment, which
         * leaves showAll false.
         */
        public BookDisplayFragment() {
        }

        public BookDisplayFragment(boolean showAll) {
            this.showAll = showAll;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(_LAYOUT, container, false);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onViewCreated(View root, Bundle savedInstanceState) {
            // Builds a fresh preferences object from this page's context rather than taking the
            // application-wide one the category page uses.
            prefs = new AppPreferences(getContext());

            // The views are listed here as grid, expanded grid, list. onClick stores indices in a
            // different order, so the switch below translates between the two.
            int[] listModes = new int[]{R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list};
            for (int i = 0; i < listModes.length; i++)
                root.findViewById(listModes[i]).setOnClickListener(this);
            int listMode = 0;
            // The stored value is an index in onClick's order (0 expanded grid, 1 grid, 2 list).
            // For example, stored 0 falls to default and picks index 1 here, which is
            // list_mode_grid_expanded. A missing key gives 1, the plain grid.
            switch (prefs.getIntPref("library_list_mode", 1)) {
                case 1:
                    listMode = 0;
                    break;
                case 2:
                    listMode = 2;
                    break;
                default:
                    listMode = 1;
                    break;
            }
            ((CheckableFrameLayout) root.findViewById(listModes[listMode])).setChecked(true);

            // The stored library_display_mode is used directly as an index into this array, so it
            // must stay in 0..3, the range onClick writes.
            int[] gridModes = new int[]{R.id.list_mode_grid_1, R.id.list_mode_grid_2, R.id.list_mode_grid_3, R.id.list_mode_grid_4};
            for (int i = 0; i < gridModes.length; i++)
                root.findViewById(gridModes[i]).setOnClickListener(this);
            ((CheckableFrameLayout) root.findViewById(gridModes[prefs.prefs.getInt("library_display_mode", DEFAULT_MODE)])).setChecked(true);

            ((CheckBox) root.findViewById(R.id.show_last_read_btn)).setOnCheckedChangeListener(this);
            ((CheckBox) root.findViewById(R.id.show_last_read_btn)).setChecked(prefs.getBooleanPref("show_last_read_btn", true));

            ((CheckBox) root.findViewById(R.id.show_status)).setOnCheckedChangeListener(this);
            ((CheckBox) root.findViewById(R.id.show_status)).setChecked(prefs.getBooleanPref("lib_show_book_status", true));

            ((CheckBox) root.findViewById(R.id.show_progress_bar)).setOnCheckedChangeListener(this);
            ((CheckBox) root.findViewById(R.id.show_progress_bar)).setChecked(prefs.getBooleanPref("lib_show_book_progress", true));

            ((CheckBox) root.findViewById(R.id.reverse_sorting)).setChecked(prefs.getBooleanPref("lib_reverse_sorting", false));
            ((CheckBox) root.findViewById(R.id.reverse_sorting)).setOnCheckedChangeListener(this);

            // These four controls make up the column-size choice. Relative mode enables only the
            // slider and fixed mode enables only the two column fields, as set below.
            RadioGroup radioGroup = root.findViewById(R.id.reading_size);
            Slider sliderPercent = root.findViewById(R.id.relative_progress_bar);
            EditText portrait = root.findViewById(R.id.portrait_column);
            EditText landscape = root.findViewById(R.id.landscape_column);

            // Set a custom InputFilter
            portrait.setFilters(new InputFilter[]{new filters.NumberInputFilter()});
            // Both fields get their own instance of the same filter. setFilters replaces the whole
            // filter array of the field.
            landscape.setFilters(new InputFilter[]{new filters.NumberInputFilter()});

            // The listener is attached before a radio button is checked below, so it also runs if
            // that check changes the group's selection.
            radioGroup.setOnCheckedChangeListener(new ColumnModeListener(this, sliderPercent, portrait, landscape));

            // A missing key counts as relative mode.
            if (prefs.getBooleanPref("use_relative_column_size", true)) {
                RadioButton radioButton = radioGroup.findViewById(R.id.radio_relative);
                radioButton.setChecked(true);
                sliderPercent.setEnabled(true);
                portrait.setEnabled(false);
                landscape.setEnabled(false);
            } else {
                RadioButton radioButton = radioGroup.findViewById(R.id.radio_fixed);
                radioButton.setChecked(true);
                sliderPercent.setEnabled(false);
                portrait.setEnabled(true);
                landscape.setEnabled(true);
            }

            // The slider and label are set before the change listener is added, so loading the
            // stored size neither rewrites the preference nor resizes the library.
            sliderPercent.setValue(prefs.getLibraryDefGridDisplaySize());
            ((TextView) root.findViewById(R.id.width_percent))
                    .setText(String.format("%d%%", prefs.getLibraryDefGridDisplaySize()));
            sliderPercent.addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public void onValueChange(Slider o, float value, boolean fromUser) {
                    // Also runs for programmatic changes, since fromUser is not checked. The label
                    // shows the rounded value, for example 42.6 becomes "43%".
                    if (getActivity() != null) {
                        ((TextView) root.findViewById(R.id.width_percent))
                                .setText(String.format("%d%%", Math.round(value)));

                        // Only LibraryFragment instances attached directly to the activity's
                        // fragment manager are reached, and the size is committed once for each
                        // one found.
                        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof LibraryFragment) {
                                // When showAll is false, dragging only updates the label here. The
                                // value is still saved in onStopTrackingTouch.
                                if (showAll) {
                                    prefs.editor.putInt("library_def_grid_display_size", Math.round(value));
                                    // commit writes synchronously, so the new size is already
                                    // stored when updateColumnCount is called.
                                    prefs.editor.commit();
                                    ((LibraryFragment) fragment).updateColumnCount(Math.round(value));
                                }
                            }
                        }
                    }
                }
            });
            // Uses sliderFormatter, whereas the category page uses inputFormatter.
            sliderPercent.setLabelFormatter(PercentLabelFormatter.sliderFormatter);

            // While a drag is in progress, the view three parents above this page's root is dimmed
            // to 0.1. It is restored when the touch ends.
            sliderPercent.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(Slider o) {
                    Slider slider = (Slider) o;
                    ((ViewGroup) root.getParent().getParent().getParent()).setAlpha(0.1f);
                    slider.setAlpha(1.0f);
                }

                @Override
                public void onStopTrackingTouch(Slider o) {
                    Slider slider = (Slider) o;
                    ((ViewGroup) root.getParent().getParent().getParent()).setAlpha(1.0f);
                    // The final position is saved here regardless of showAll, so a drag is always
                    // kept even when no library was resized.
                    prefs.editor.putInt("library_def_grid_display_size", Math.round(slider.getValue()));
                    prefs.editor.commit();
                }
            });

            // The fields are filled before their watchers are added, so loading writes no
            // preference and resizes nothing. The defaults are 3 portrait and 6 landscape columns.
            portrait.setText(String.valueOf(prefs.getIntPref("portrait_column_size", 3)));
            landscape.setText(String.valueOf(prefs.getIntPref("landscape_column_size", 6)));
            portrait.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text or exactly "0" stores the default 3 instead. Otherwise the value
                    // is stored on every keystroke, so typing "12" stores 1 and then 12.
                    if (s.length() == 0 || s.toString().equals("0"))
                        prefs.setIntPref("portrait_column_size", 3);
                    else
                        prefs.setIntPref("portrait_column_size",
                                Integer.parseInt(s.toString()));

                    // Only while showAll is true is each LibraryFragment asked to update its
                    // column count. It passes 0 as the argument, unlike the slider, which passes
                    // its percentage.
                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof LibraryFragment && showAll) {
                            ((LibraryFragment) fragment).updateColumnCount(0);
                        }
                    }
                }
            });

            landscape.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rule as the portrait field, with 6 as the fallback for empty text or
                    // "0".
                    if (s.length() == 0 || s.toString().equals("0"))
                        prefs.setIntPref("landscape_column_size", 6);
                    else
                        prefs.setIntPref("landscape_column_size",
                                Integer.parseInt(s.toString()));

                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof LibraryFragment && showAll) {
                            ((LibraryFragment) fragment).updateColumnCount(0);
                        }
                    }
                }
            });
        }

        /**
         * Unchecks the other tiles in the clicked group, stores the clicked tile's index and
         * refreshes every LibraryFragment through setupFilter. The clicked tile is checked last so
         * the unchecking loop cannot clear it.
         */
        @Override
        public void onClick(View v) {
            // This order defines the stored library_list_mode values: expanded grid 0, grid 1,
            // list 2. The switch in onViewCreated depends on it.
            int[] listModes = new int[]{R.id.list_mode_grid_expanded, R.id.list_mode_grid, R.id.list_mode_list};
            if (Arrays.asList(R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list).contains(v.getId())) {
                for (int i = 0; i < listModes.length; i++)
                    if (v.getId() != listModes[i])
                        ((CheckableFrameLayout) getView().findViewById(listModes[i])).setChecked(false);
                    else
                        prefs.setIntPref("library_list_mode", i);
            }

            int[] gridModes = new int[]{R.id.list_mode_grid_1, R.id.list_mode_grid_2, R.id.list_mode_grid_3, R.id.list_mode_grid_4};
            if (Arrays.asList(R.id.list_mode_grid_1, R.id.list_mode_grid_2, R.id.list_mode_grid_3, R.id.list_mode_grid_4).contains(v.getId())) {
                for (int i = 0; i < gridModes.length; i++)
                    if (v.getId() != gridModes[i])
                        ((CheckableFrameLayout) getView().findViewById(gridModes[i])).setChecked(false);
                    else {
                        // commit stores the grid index synchronously before setupFilter runs
                        // below.
                        prefs.editor.putInt("library_display_mode", i);
                        prefs.editor.commit();
                    }
            }

            // setupFilter runs for every LibraryFragment, whatever showAll is.
            if (getActivity() != null) {
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof LibraryFragment) {
                        ((LibraryFragment) fragment).setupFilter();
                    }
                }
            }

            ((CheckableFrameLayout) v).setChecked(true);
        }

        /**
         * Also runs during onViewCreated for the first three boxes whenever the stored value
         * differs from the layout's initial state, because their listener is attached before
         * setChecked. reverse_sorting is set before its listener, so loading it sends no
         * broadcast.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == R.id.show_last_read_btn)
                prefs.setBooleanPref("show_last_read_btn", b);
            if (compoundButton.getId() == R.id.show_status)
                prefs.setBooleanPref("lib_show_book_status", b);
            if (compoundButton.getId() == R.id.show_progress_bar)
                prefs.setBooleanPref("lib_show_book_progress", b);
            // This refresh runs for every box, including reverse_sorting, not just the three
            // display toggles.
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LibraryFragment) {
                    ((LibraryFragment) fragment).updateResumeButton(((LibraryFragment) fragment).getLastReadBook());
                    // Only when libraryMode is 1 is the adapter cast to LibraryAdapter3 and its
                    // showStatus and showProgress flags reloaded from the application-wide
                    // preferences.
                    if (((LibraryFragment) fragment).libraryMode == 1) {
                        ((LibraryAdapter3) ((LibraryFragment) fragment).adapter).showStatus =
                                KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_status", true);
                        ((LibraryAdapter3) ((LibraryFragment) fragment).adapter).showProgress =
                                KuroReaderApp.getInstance().prefs.getBooleanPref("lib_show_book_progress", true);
                        // refresh every item so the new flags are shown
                        RecyclerView.Adapter adapter = ((LibraryFragment) fragment).adapter;
                        int itemCount = adapter.getItemCount();
                        // Marks every row changed with a null payload, so each bound row is
                        // rebound in full. With zero items the range is empty and nothing is
                        // rebound.
                        adapter.notifyItemRangeChanged(0, itemCount, null);
                    }
                }
            }

            // Stores the sort direction, then sends a local broadcast carrying the library action
            // and UPDATE_BOOK_LIST under the LibraryManagerService extra to request a book-list
            // update.
            if (compoundButton.getId() == R.id.reverse_sorting) {
                prefs.setBooleanPref("lib_reverse_sorting", b);
                Intent mIntent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                mIntent.putExtra("LibraryManagerService",
                        LibraryAction.UPDATE_BOOK_LIST);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
            }
        }
    }

    /**
     * Settings page for the category view, using lib_cat and fold keys. It has no grid-size tiles
     * and no status or progress toggles.
     */
    public static final class CategoryDisplayFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private static final int _LAYOUT = R.layout.fragment_library_preference_categories;
        private static final int DEFAULT_MODE = 0;
        /**
         * Taken from the application instance at construction, so it is ready before any view
         * callback runs.
         */
        public AppPreferences prefs = KuroReaderApp.getInstance().prefs;

        /**
         * The inverse of the book page's gate: live column-size pushes happen only while this is
         * false, that is, when the sheet opened on page 1.
         */
        public boolean showAll;

        public CategoryDisplayFragment() {
        }

        public CategoryDisplayFragment(boolean showAll) {
            this.showAll = showAll;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(_LAYOUT, container, false);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onViewCreated(View root, Bundle savedInstanceState) {
            // One order is used for both loading and onClick, so fold_list_mode indexes this array
            // directly: 0 expanded grid, 1 grid, 2 list. A missing key gives 0.
            int[] listModes = new int[]{R.id.list_mode_grid_expanded, R.id.list_mode_grid, R.id.list_mode_list};
            for (int i = 0; i < listModes.length; i++)
                root.findViewById(listModes[i]).setOnClickListener(this);
            ((CheckableFrameLayout) root.findViewById(listModes[
                    prefs.getIntPref("fold_list_mode", DEFAULT_MODE)])).setChecked(true);

            ((CheckBox) root.findViewById(R.id.show_last_read_btn)).setChecked(prefs.getBooleanPref("lib_cat_show_last_read_btn", true));
            ((CheckBox) root.findViewById(R.id.show_last_read_btn)).setOnCheckedChangeListener(this);

            ((CheckBox) root.findViewById(R.id.reverse_sorting)).setChecked(prefs.getBooleanPref("lib_cat_reverse_sorting", false));
            ((CheckBox) root.findViewById(R.id.reverse_sorting)).setOnCheckedChangeListener(this);

            RadioGroup radioGroup = root.findViewById(R.id.reading_size);
            Slider sliderPercent = root.findViewById(R.id.relative_progress_bar);
            EditText portrait = root.findViewById(R.id.portrait_column);
            EditText landscape = root.findViewById(R.id.landscape_column);

            // This page uses LibraryColumnModeListener, attached before the initial radio check
            // below, like the book page's listener.
            radioGroup.setOnCheckedChangeListener(new LibraryColumnModeListener(this, sliderPercent, portrait, landscape));

            // A missing key counts as relative mode, as on the book page.
            if (prefs.getBooleanPref("lib_cat_use_relative_column_size", true)) {
                RadioButton radioButton = radioGroup.findViewById(R.id.radio_relative);
                radioButton.setChecked(true);
                sliderPercent.setEnabled(true);
                portrait.setEnabled(false);
                landscape.setEnabled(false);
            } else {
                RadioButton radioButton = radioGroup.findViewById(R.id.radio_fixed);
                radioButton.setChecked(true);
                sliderPercent.setEnabled(false);
                portrait.setEnabled(true);
                landscape.setEnabled(true);
            }

            // Set before the change listener is added, so loading neither saves the size nor
            // resizes the library.
            sliderPercent.setValue(prefs.getLibraryCatGridDisplaySize());
            ((TextView) root.findViewById(R.id.width_percent))
                    .setText(String.format("%d%%", prefs.getLibraryCatGridDisplaySize()));
            sliderPercent.addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public void onValueChange(Slider o, float value, boolean fromUser) {
                    Slider slider = (Slider) o;
                    if (getActivity() != null) {
                        ((TextView) root.findViewById(R.id.width_percent))
                                .setText(String.format("%d%%", Math.round(value)));

                        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof LibraryFragment) {
                                // Saves and resizes only when the sheet opened on the category
                                // page. Otherwise a drag moves only the label until
                                // onStopTrackingTouch saves it.
                                if (!showAll) {
                                    prefs.editor.putInt("library_cat_grid_display_size", Math.round(slider.getValue()));
                                    prefs.editor.commit();
                                    ((LibraryFragment) fragment)
                                            .updateColumnCount(Math.round(value));
                                }
                            }
                        }
                    }
                }
            });
            sliderPercent.setLabelFormatter(PercentLabelFormatter.inputFormatter);

            sliderPercent.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(Slider o) {
                    // Dims the outer view to 0.2 here, rather than 0.1 as on the book page.
                    Slider slider = (Slider) o;
                    ((ViewGroup) root.getParent().getParent().getParent()).setAlpha(0.2f);
                    slider.setAlpha(1.0f);
                }

                @Override
                public void onStopTrackingTouch(Slider o) {
                    Slider slider = (Slider) o;
                    ((ViewGroup) root.getParent().getParent().getParent()).setAlpha(1.0f);
                    // Saved here whatever showAll is.
                    prefs.editor.putInt("library_cat_grid_display_size", Math.round(slider.getValue()));
                    prefs.editor.commit();
                }
            });

            // Filled before the watchers are attached, with defaults 3 and 6, as on the book page.
            portrait.setText(String.valueOf(prefs.getIntPref("lib_cat_portrait_column_size", 3)));
            landscape.setText(String.valueOf(prefs.getIntPref("lib_cat_landscape_column_size", 6)));
            portrait.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text or exactly "0" stores the default 3. Any other text is parsed and
                    // stored on each keystroke.
                    if (s.length() == 0 || s.toString().equals("0"))
                        prefs.setIntPref("lib_cat_portrait_column_size", 3);
                    else
                        prefs.setIntPref("lib_cat_portrait_column_size",
                                Integer.parseInt(s.toString()));

                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                        // Pushes only while showAll is false, with 0 as the argument.
                        if (fragment instanceof LibraryFragment && !showAll) {
                            ((LibraryFragment) fragment).updateColumnCount(0);
                        }
                    }
                }
            });

            // Here the filters are installed after the portrait watcher and its initial text, the
            // reverse of the book page's order.
            portrait.setFilters(new InputFilter[]{new filters.NumberInputFilter()});
            landscape.setFilters(new InputFilter[]{new filters.NumberInputFilter()});

            landscape.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rule as the portrait field, with 6 as the fallback.
                    if (s.length() == 0 || s.toString().equals("0"))
                        prefs.setIntPref("lib_cat_landscape_column_size", 6);
                    else
                        prefs.setIntPref("lib_cat_landscape_column_size",
                                Integer.parseInt(s.toString()));

                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof LibraryFragment && !showAll) {
                            ((LibraryFragment) fragment).updateColumnCount(0);
                        }
                    }
                }
            });
        }

        /**
         * Same uncheck, store, refresh and check sequence as the book page, limited to the
         * list-style tiles.
         */
        @Override
        public void onClick(View v) {
            int[] listModes = new int[]{R.id.list_mode_grid_expanded, R.id.list_mode_grid, R.id.list_mode_list};
            if (Arrays.asList(R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list).contains(v.getId())) {
                for (int i = 0; i < listModes.length; i++)
                    if (v.getId() != listModes[i])
                        ((CheckableFrameLayout) getView().findViewById(listModes[i])).setChecked(false);
                    else
                        prefs.setIntPref("fold_list_mode", i);
            }

            if (getActivity() != null) {
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof LibraryFragment) {
                        ((LibraryFragment) fragment).setupFilter();
                    }
                }
            }

            ((CheckableFrameLayout) v).setChecked(true);
        }

        /**
         * Both boxes had their state set before this listener was attached, so loading the page
         * does not trigger it.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == R.id.show_last_read_btn) {
                prefs.setBooleanPref("lib_cat_show_last_read_btn", b);
                // Only the last-read toggle refreshes the libraries here, through
                // updateResumeButtonPadding. The sort toggle relies on the broadcast below.
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof LibraryFragment) {
                        ((LibraryFragment) fragment).updateResumeButtonPadding();
                    }
                }
            }

            // Same broadcast as the book page, sent after storing lib_cat_reverse_sorting.
            if (compoundButton.getId() == R.id.reverse_sorting) {
                prefs.setBooleanPref("lib_cat_reverse_sorting", b);
                Intent mIntent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                mIntent.putExtra("LibraryManagerService",
                        LibraryAction.UPDATE_BOOK_LIST);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
            }
        }
    }

    public LibraryDisplayFragment() {
    }

    /**
     * Style 0 is DialogFragment.STYLE_NORMAL, and the bottom-sheet theme gives the sheet its look.
     */
    public static LibraryDisplayFragment newInstance() {
        LibraryDisplayFragment fragment = new LibraryDisplayFragment();
        fragment.setStyle(0, R.style.BottomSheetDialogTheme);
        return fragment;
    }

    /**
     * Must be called before onViewCreated to reach the pages. For example, setSelectedPage(1)
     * opens the category page with showAll false, so the book page's column changes are stored but
     * not pushed live.
     */
    public void setSelectedPage(int currentItem) {
        currentPage = currentItem;
        showAll = (currentPage == 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // With no dialog or no sheet view, the sheet keeps its default behaviour.
        FrameLayout bottomSheet = dialog != null ? (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet) : null;
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // expanded state
            behavior.setState(3);
            // The peek height equals the current sheet height and collapsing is skipped, so a
            // downward drag goes from expanded straight to hidden.
            behavior.setPeekHeight(bottomSheet.getHeight());
            behavior.setSkipCollapsed(true);
            CoordinatorLayout.LayoutParams layoutParams = ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams());
            // In landscape the sheet is narrowed to the screen height, the shorter side, and
            // setLayoutParams applies the new width.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // set layout width to the screen's height
                layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).heightPixels;
                bottomSheet.setLayoutParams(layoutParams);
            } else {
                // set layout width to the screen's width
                layoutParams.width = Utils.getDisplayMetricsSafe(requireContext()).widthPixels;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(_LAYOUT, container, false);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        // An offscreen limit of 3 exceeds the two pages, so both page views are built and their
        // listeners stay active while the sheet is open.
        ViewPager pager = root.findViewById(R.id.view_pager);
        pager.setOffscreenPageLimit(3);
        TabLayout tabLayout = root.findViewById(R.id.tab_layout);
        // Tabs are linked before the adapter is set, and TabLayout reads the page titles once the
        // adapter is attached.
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new PageChangeListener(pager));

        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());

        // Pages are added book first, so index 0 matches showAll being true in setSelectedPage.
        // Titles are added alongside to keep both lists the same length.
        BookDisplayFragment fragment =
                new BookDisplayFragment(showAll);
        String title = getResources().getString(R.string.set_lib_all_style_title);
        pagerAdapter.fragments.add(fragment);
        pagerAdapter.titles.add(title);

        CategoryDisplayFragment fragment_category =
                new CategoryDisplayFragment(showAll);
        title = getResources().getString(R.string.set_lib_categories_title);
        pagerAdapter.fragments.add(fragment_category);
        pagerAdapter.titles.add(title);

        TextView title_tv = ((TextView) root.findViewById(R.id.title_tv));
        title_tv.setOnTouchListener(new ClearButtonTouchListener(title_tv, root));
        // The adapter is set only after both lists are filled, because its count comes from the
        // list size. The stored page is then shown.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
    }

    /**
     * Serves the prebuilt page instances and titles from two parallel lists, indexed by pager
     * position.
     */
    public static final class PagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Overridden as empty, so no adapter state is restored from a saved bundle.
         */
        @Override
        public void restoreState(android.os.Parcelable state, ClassLoader loader) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles must be as long as fragments, since getCount uses only fragments.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager holds no fragment for that
            // position yet.
            return fragments.get(position);
        }
    }

}
