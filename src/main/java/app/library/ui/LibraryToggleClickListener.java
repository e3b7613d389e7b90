/*
 * Click listener for toggle buttons on the library screen, with the behaviour picked by mode. Mode
 * 0 flips host.selectionMode between 1 and 0, swaps the favourite icon and reapplies the filter.
 * Mode 1 cycles foldListMode, saves it under fold_list_mode, resets the grid span and restores the
 * scroll position. Any other mode flips the tree_navigation preference, shows a toast and
 * reapplies the filter. Each branch updates the icon of the CircleButton passed in.
 */
package app.library.ui;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tables.ErrorCodeTables;
import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class LibraryToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final LibraryFragment host;
    public final CircleButton button;

    public LibraryToggleClickListener(LibraryFragment fragment, CircleButton buttonIn, int modeIn) {
        mode = modeIn;

        host = fragment;
        button = buttonIn;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Any value other than 1 counts as off, including 2 set by
                // ReadingFilterSelectedListener, so a tap from selectionMode 2 sets it to 1.
                final boolean enabled = host.selectionMode != 1;

                host.selectionMode = enabled ? 1 : 0;
                button.setIcon(enabled ? R.drawable.ic_favorite_fill
                        : R.drawable.ic_favorite_outline);
                host.setupFilter();
            } break;
            case 1: {
                // Cycles the list mode 2 -> 1 -> 3 -> 2
                int listmode = host.foldListMode;
                // oldCols holds the first visible item position, used at the end to scroll back;
                // it stays 0 when there is no grid, which skips the scroll.
                int oldCols = 0;
                // newCols starts at 1. The branch from mode 1 to mode 3 keeps that value, giving a
                // single-column grid, while the other two branches ask host.getColumnCount for the
                // new mode.
                int newCols = 1;
                if (listmode == 2) {
                    button.setIcon(R.drawable.ic_view_grid_expanded_outline);
                    host.foldListMode = 1;
                    KuroReaderApp.getInstance().prefs.setIntPref(
                            "fold_list_mode", ErrorCodeTables.ordinal(host.foldListMode));
                    if (host.comicList != null) {
                        final RecyclerView.LayoutManager lm = host.comicList.getLayoutManager();
                        if (lm instanceof GridLayoutManager) {
                            GridLayoutManager grid = (GridLayoutManager) lm;
                            // Read before setSpanCount changes the layout, so it is the position
                            // that was on screen before the switch.
                            oldCols = grid.findFirstVisibleItemPosition();
                            newCols = host.getColumnCount(host.foldListMode);
                            grid.setSpanCount(newCols);
                        }
                    }
                } else if (listmode == 1) {
                    button.setIcon(R.drawable.ic_view_list_outline);
                    host.foldListMode = 3;
                    KuroReaderApp.getInstance().prefs.setIntPref(
                            "fold_list_mode", ErrorCodeTables.ordinal(host.foldListMode));
                    if (host.comicList != null) {
                        final RecyclerView.LayoutManager lm = host.comicList.getLayoutManager();
                        if (lm instanceof GridLayoutManager) {
                            GridLayoutManager grid = (GridLayoutManager) lm;
                            oldCols = grid.findFirstVisibleItemPosition();
                            grid.setSpanCount(newCols);
                        }
                    }
                } else if (listmode == 3) {
                    button.setIcon(R.drawable.ic_view_grid_outline);
                    host.foldListMode = 2;
                    KuroReaderApp.getInstance().prefs.setIntPref(
                            "fold_list_mode", ErrorCodeTables.ordinal(host.foldListMode));
                    if (host.comicList != null) {
                        final RecyclerView.LayoutManager lm = host.comicList.getLayoutManager();
                        if (lm instanceof GridLayoutManager) {
                            GridLayoutManager grid = (GridLayoutManager) lm;
                            oldCols = grid.findFirstVisibleItemPosition();
                            newCols = host.getColumnCount(host.foldListMode);
                            grid.setSpanCount(newCols);
                        }
                    }
                }
                // Setting the adapter again makes the RecyclerView drop its current views and
                // rebind the rows under the new mode.
                host.comicList.setAdapter(host.adapter);

                // Position 0 needs no scroll. A positive position, e.g. 37, is posted to a Handler
                // 2 ms later, so the scroll runs after this click handler has returned.
                if (oldCols > 0) {
                    (new Handler()).postDelayed(new ScrollToPositionRunnable(host, oldCols), 2L);
                }
            } break;
            default: {
                // The default is true when the preference is unset, so the first tap turns folder
                // navigation off.
                if (KuroReaderApp.getInstance().prefs.getBooleanPref("tree_navigation", true)) {
                    button.setIcon(R.drawable.ic_folder_outline_off);
                    KuroReaderApp.getInstance().prefs.setBooleanPref("tree_navigation", false);
                    AlertToast.showToastText(host.activity, R.drawable.ic_folder_outline_off,
                            host.getString(R.string.library_list_folder_navigation), host.getString(R.string.disabled));
                    host.setupFilter();
                } else {
                    button.setIcon(R.drawable.ic_folder_outline);
                    KuroReaderApp.getInstance().prefs.setBooleanPref("tree_navigation", true);
                    AlertToast.showToastText(host.activity, R.drawable.ic_folder_outline,
                            host.getString(R.string.library_list_folder_navigation), host.getString(R.string.enabled));
                    host.setupFilter();
                }
            }
        }
    }
}
