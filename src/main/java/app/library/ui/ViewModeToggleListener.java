/*
 * Handles the view mode button for the library list in mode 0 and for the folder list in any other
 * mode. Each click cycles the matching fragment field, listMode or foldListMode, 2 to 1 to 3 and
 * back to 2, sets the button icon, saves the mode under library_list_mode or fold_list_mode,
 * resizes the grid and sets the adapter again. A first visible position above 0 is then handed to
 * a runnable posted 2 ms later: ScrollToPositionTask for the library list,
 * ScrollToPositionRunnable2 for folders.
 */
package app.library.ui;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.LibraryAdapter3;
import tables.ErrorCodeTables;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.util.Objects;

public final class ViewModeToggleListener implements View.OnClickListener {
    /**
     * 0 drives listMode and its preference; every other value drives foldListMode.
     */
    public final int mode;
    public final LibraryFragment fragment;
    public final CircleButton button;

    public ViewModeToggleListener(LibraryFragment libraryFragment, CircleButton circleButton, int mode) {
        this.mode = mode;
        this.fragment = libraryFragment;
        this.button = circleButton;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        // Initial value passed to setSpanCount in the folder list's mode 3; the library branch
        // passes 1 directly instead.
        int spanCount = 1;
        // Remains 0, and nothing is posted, when comicList is null or its manager isn't a
        // GridLayoutManager.
        int firstVisible = 0;
        switch (mode) {
            case 0:
                {
                    // cycles the library view mode: 2 -> 1 -> 3 -> 2
                    LibraryFragment fragment = this.fragment;
                    CircleButton button = this.button;
                    int listMode = fragment.listMode;
                    GridLayoutManager manager;
                    int columns;
                    // Mode 2 becomes 1 with the expanded grid icon and the fragment's column count
                    // for mode 1; a listMode outside 1 to 3 matches no branch and only the adapter
                    // steps below run.
                    if (listMode == 2) {
                        button.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        fragment.listMode = 1;
                        // The preference holds what ErrorCodeTables.ordinal returns for the new
                        // mode and is saved before comicList is checked, so it is kept even with
                        // no list.
                        KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(fragment.listMode));
                        RecyclerView comicList = fragment.comicList;
                        if (comicList != null) {
                            RecyclerView.LayoutManager layoutManager = comicList.getLayoutManager();
                            if (layoutManager instanceof GridLayoutManager) {
                                manager = (GridLayoutManager) layoutManager;
                                // Taken before the span change so it reflects the item on screen
                                // before the rows are re-laid.
                                firstVisible = manager.findFirstVisibleItemPosition();
                                columns = fragment.getColumnCount(fragment.listMode);
                                manager.setSpanCount(columns);
                            }
                        }
                    } else if (listMode == 1) {
                        // Mode 1 becomes 3 with the list icon and one column per row.
                        button.setIcon(R.drawable.ic_view_list_outline);
                        fragment.listMode = 3;
                        KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(fragment.listMode));
                        RecyclerView comicList = fragment.comicList;
                        if (comicList != null) {
                            RecyclerView.LayoutManager layoutManager = comicList.getLayoutManager();
                            if (layoutManager instanceof GridLayoutManager) {
                                GridLayoutManager listManager = (GridLayoutManager) layoutManager;
                                firstVisible = listManager.findFirstVisibleItemPosition();
                                listManager.setSpanCount(1);
                            }
                        }
                    } else if (listMode == 3) {
                        // Mode 3 becomes 2 with the plain grid icon; unlike the folder branch, the
                        // column count comes from getRelativeColumnCount, not getColumnCount.
                        button.setIcon(R.drawable.ic_view_grid_outline);
                        fragment.listMode = 2;
                        KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(fragment.listMode));
                        RecyclerView comicList = fragment.comicList;
                        if (comicList != null) {
                            RecyclerView.LayoutManager layoutManager = comicList.getLayoutManager();
                            if (layoutManager instanceof GridLayoutManager) {
                                manager = (GridLayoutManager) layoutManager;
                                firstVisible = manager.findFirstVisibleItemPosition();
                                columns = fragment.getRelativeColumnCount();
                                manager.setSpanCount(columns);
                            }
                        }
                    }
                    LibraryAdapter3 adapter = (LibraryAdapter3) fragment.adapter;
                    // Precondition: the fragment has an adapter, or NullPointerException is thrown
                    // here; a non-null adapter must be a LibraryAdapter3 or the cast above throws
                    // ClassCastException.
                    Objects.requireNonNull(adapter);
                    // The adapter's mode is read back from the just-saved preference through
                    // ErrorCodeTables.fromPref, with 1 as the default given to getIntPref, rather
                    // than copied from fragment.listMode; it is set before setAdapter so the
                    // rebinding rows use it.
                    adapter.listMode = tables.ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1));
                    fragment.comicList.setAdapter(fragment.adapter);
                    // Position 0 needs no restoring; later positions go to ScrollToPositionTask on
                    // a Handler of the calling thread's looper 2 ms after this click, e.g. item 30
                    // first in a 3-column grid is passed on as 30 after the switch to one column.
                    if (firstVisible > 0) {
                        new Handler().postDelayed(new ScrollToPositionTask(fragment, firstVisible), 2L);
                    }
                    return;
                }
            default:
                {
                    // cycles the folder view mode: 2 -> 1 -> 3 -> 2
                    LibraryFragment fragment = this.fragment;
                    CircleButton button = this.button;
                    // Same steps as the folder cycle in FoldModeToggleListener on the shared
                    // fragment.foldListMode, so a click in either listener advances one sequence.
                    int foldListMode = fragment.foldListMode;
                    RecyclerView.LayoutManager layoutManager;
                    GridLayoutManager manager;
                    if (foldListMode == 2) {
                        button.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        fragment.foldListMode = 1;
                        KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(fragment.foldListMode));
                        RecyclerView comicList = fragment.comicList;
                        if (comicList != null) {
                            layoutManager = comicList.getLayoutManager();
                            if (layoutManager instanceof GridLayoutManager) {
                                manager = (GridLayoutManager) layoutManager;
                                firstVisible = manager.findFirstVisibleItemPosition();
                                spanCount = fragment.getColumnCount(fragment.foldListMode);
                                manager.setSpanCount(spanCount);
                            }
                        }
                    } else if (foldListMode == 1) {
                        button.setIcon(R.drawable.ic_view_list_outline);
                        // Mode 1 becomes 3; setSpanCount receives the initial spanCount of 1.
                        fragment.foldListMode = 3;
                        KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(fragment.foldListMode));
                        RecyclerView comicList = fragment.comicList;
                        RecyclerView.LayoutManager listLayoutManager;
                        if (comicList != null && (listLayoutManager = comicList.getLayoutManager()) instanceof GridLayoutManager) {
                            manager = (GridLayoutManager) listLayoutManager;
                            firstVisible = manager.findFirstVisibleItemPosition();
                            manager.setSpanCount(spanCount);
                        }
                    } else if (foldListMode == 3) {
                        button.setIcon(R.drawable.ic_view_grid_outline);
                        // Mode 3 becomes 2 with the fragment's column count for mode 2.
                        fragment.foldListMode = 2;
                        KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(fragment.foldListMode));
                        RecyclerView comicList = fragment.comicList;
                        if (comicList != null) {
                            layoutManager = comicList.getLayoutManager();
                            if (layoutManager instanceof GridLayoutManager) {
                                manager = (GridLayoutManager) layoutManager;
                                firstVisible = manager.findFirstVisibleItemPosition();
                                spanCount = fragment.getColumnCount(fragment.foldListMode);
                                manager.setSpanCount(spanCount);
                            }
                        }
                    }
                    // Unlike the library branch, no mode is assigned to the adapter before it is
                    // set again.
                    fragment.comicList.setAdapter(fragment.adapter);
                    if (firstVisible > 0) {
                        // Same restore step as the library branch, through
                        // ScrollToPositionRunnable2.
                        new Handler().postDelayed(new ScrollToPositionRunnable2(fragment, firstVisible), 2L);
                    }
                    return;
                }
        }
    }
}
