/*
 * Handles two library toolbar buttons chosen by action code. Code 0 steps the list layout through
 * a fixed cycle, saves the new mode to preferences, changes the grid's span count, reattaches the
 * adapter and then, after a short delay, scrolls back to the item that was first visible. Any
 * other code toggles the text filter button, clears the filter field and shows or hides it, and
 * sets the custom filter panel's visibility from the library mode. Mode and list state live on the
 * LibraryFragment, which this listener reads and writes directly.
 */
package app.library.ui;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import tables.ErrorCodeTables;

public final class LayoutToggleClickListener implements View.OnClickListener {
    public final int action;
    public final LibraryFragment fragment;
    public final CircleButton button;

    public LayoutToggleClickListener(LibraryFragment libraryFragment, CircleButton circleButton, int i) {
        this.action = i;
        this.fragment = libraryFragment;
        this.button = circleButton;
    }

    @Override
    public final void onClick(View view) {
        GridLayoutManager gridLayoutManager;
        // In the default branch this variable is reused as a visibility value, where 0 is
        // View.VISIBLE and 8 is View.GONE.
        int firstVisiblePosition = 0;
        // Stays 1 for mode 3, which sets a single column without asking the fragment.
        int columnCount = 1;
        switch (this.action) {
            case 0:
                LibraryFragment libraryFragment = this.fragment;
                CircleButton circleButton = this.button;
                int i = libraryFragment.foldListMode;
                // The cycle runs 2 to 1 to 3 and back to 2; any other mode changes nothing here,
                // but the adapter is still reattached below.
                if (i == 2) {
                    circleButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                    libraryFragment.foldListMode = 1;
                    KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(libraryFragment.foldListMode));
                    RecyclerView recyclerView = libraryFragment.comicList;
                    if (recyclerView != null) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        // If the layout manager is not a GridLayoutManager, the span count and
                        // saved position stay untouched, so no scroll is restored.
                        if (layoutManager instanceof GridLayoutManager) {
                            gridLayoutManager = (GridLayoutManager) layoutManager;
                            // findFirstVisibleItemPosition() is read before setSpanCount gets the new
                            // column count, so the saved position belongs to the old layout.
                            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                            columnCount = libraryFragment.getColumnCount(libraryFragment.foldListMode);
                            gridLayoutManager.setSpanCount(columnCount);
                        }
                    }
                } else if (i == 1) {
                    circleButton.setIcon(R.drawable.ic_view_list_outline);
                    libraryFragment.foldListMode = 3;
                    KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(libraryFragment.foldListMode));
                    RecyclerView recyclerView2 = libraryFragment.comicList;
                    if (recyclerView2 != null) {
                        RecyclerView.LayoutManager layoutManager2 = recyclerView2.getLayoutManager();
                        if (layoutManager2 instanceof GridLayoutManager) {
                            gridLayoutManager = (GridLayoutManager) layoutManager2;
                            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                            gridLayoutManager.setSpanCount(columnCount);
                        }
                    }
                } else if (i == 3) {
                    circleButton.setIcon(R.drawable.ic_view_grid_outline);
                    libraryFragment.foldListMode = 2;
                    KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(libraryFragment.foldListMode));
                    RecyclerView recyclerView3 = libraryFragment.comicList;
                    if (recyclerView3 != null) {
                        RecyclerView.LayoutManager layoutManager3 = recyclerView3.getLayoutManager();
                        if (layoutManager3 instanceof GridLayoutManager) {
                            gridLayoutManager = (GridLayoutManager) layoutManager3;
                            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                            columnCount = libraryFragment.getColumnCount(libraryFragment.foldListMode);
                            gridLayoutManager.setSpanCount(columnCount);
                        }
                    }
                }
                // Setting the same adapter again makes the list rebind its items under the new
                // span count.
                libraryFragment.comicList.setAdapter(libraryFragment.adapter);
                // Position 0 needs no scroll, and -1 (no visible item, for example an empty list)
                // is skipped as well.
                if (firstVisiblePosition > 0) {
                    // Posting defers the scroll to a later message on this thread, after the
                    // adapter reset; for example, if item 37 was first visible in a grid,
                    // switching to the single-column list scrolls to 37.
                    new Handler().postDelayed(new ScrollToPositionRunnable(libraryFragment, firstVisiblePosition), 2L);
                }
                break;
            default:
                LibraryFragment libraryFragment2 = this.fragment;
                CircleButton circleButton2 = this.button;
                int i2 = LibraryFragment.DEFAULT_POSITION;
                // The checked flag flips first, and the rest of this branch reads the new value.
                circleButton2.setChecked(!circleButton2.checked);
                // The field is cleared on both opening and closing, so the search text resets
                // whenever the button toggles.
                libraryFragment2.filterTextView.setText("");
                libraryFragment2.filterTextView.setVisibility(circleButton2.checked ? 0 : 8);
                View customFilter = libraryFragment2.activity.findViewById(R.id.custom_filter);
                // the custom filter is only shown in mode 2 while the text filter is closed
                if (libraryFragment2.libraryMode != 2 || circleButton2.checked) {
                    firstVisiblePosition = 8;
                }
                // Example: libraryMode 2 with the button now unchecked keeps 0 and shows the
                // panel; libraryMode 1 gets 8 and hides it.
                customFilter.setVisibility(firstVisiblePosition);
                break;
        }
    }
}
