/*
 * Cycles the library fragment's folder view mode on each click, 2 to 1 to 3 and back to 2, setting
 * the button icon, saving the new mode under fold_list_mode and resizing the list's grid. Both
 * switch branches run these same steps on the shared fragment fields and differ only in the
 * runnable they post afterwards with the remembered first visible position. Every click ends by
 * setting the fragment's adapter on comicList again so rows bind for the new mode.
 */
package app.library.ui;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tables.ErrorCodeTables;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class FoldModeToggleListener implements View.OnClickListener {
    /**
     * Selects only which runnable is posted at the end: 0 posts ScrollToPositionRunnable3, any
     * other value ScrollToPositionRunnable.
     */
    public final int mode;
    public final LibraryFragment fragment;
    public final CircleButton button;

    public FoldModeToggleListener(LibraryFragment libraryFragment, CircleButton circleButton, int mode) {
        this.mode = mode;
        this.fragment = libraryFragment;
        this.button = circleButton;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        // Stays 1 when mode 3 is entered, so the grid becomes a single full-width column; the two
        // grid modes replace it with the fragment's getColumnCount for the new mode.
        int spanCount = 1;
        // Stays 0 when comicList is null or not laid out by a GridLayoutManager, and then nothing
        // is posted after the adapter is set.
        int firstVisible = 0;
        switch (mode) {
            case 0:
                {
                    // cycles the folder view mode: 2 -> 1 -> 3 -> 2
                    LibraryFragment fragment = this.fragment;
                    CircleButton button = this.button;
                    int foldListMode = fragment.foldListMode;
                    RecyclerView.LayoutManager layoutManager;
                    GridLayoutManager manager;
                    // Mode 2 becomes 1 with the expanded grid icon. A foldListMode outside 1 to 3
                    // matches no branch, so icon, mode and preference stay as they were.
                    if (foldListMode == 2) {
                        button.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        fragment.foldListMode = 1;
                        // Saves whatever ErrorCodeTables.ordinal returns for the new mode; this
                        // happens before comicList is checked, so the choice is stored even with
                        // no list.
                        KuroReaderApp.getInstance().prefs.setIntPref("fold_list_mode", ErrorCodeTables.ordinal(fragment.foldListMode));
                        RecyclerView comicList = fragment.comicList;
                        if (comicList != null) {
                            layoutManager = comicList.getLayoutManager();
                            // setSpanCount exists only on GridLayoutManager, so with another
                            // manager the mode still changes but span and position are left alone.
                            if (layoutManager instanceof GridLayoutManager) {
                                manager = (GridLayoutManager) layoutManager;
                                // Read before setSpanCount, because the new span re-lays the rows
                                // and would move what is first on screen.
                                firstVisible = manager.findFirstVisibleItemPosition();
                                spanCount = fragment.getColumnCount(fragment.foldListMode);
                                manager.setSpanCount(spanCount);
                            }
                        }
                    } else if (foldListMode == 1) {
                        // Mode 1 becomes 3 with the list icon; setSpanCount gets the initial 1,
                        // not a column count from the fragment.
                        button.setIcon(R.drawable.ic_view_list_outline);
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
                        // Mode 3 becomes 2 with the plain grid icon and the fragment's column
                        // count for mode 2.
                        button.setIcon(R.drawable.ic_view_grid_outline);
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
                    // Reached for every mode value; setting the adapter again rebinds each visible
                    // row under the mode just stored in foldListMode.
                    fragment.comicList.setAdapter(fragment.adapter);
                    // Position 0 is already the top, so only a later position is handed on.
                    // postDelayed on a Handler of the calling thread's looper runs the runnable 2
                    // ms later, after this click returns; e.g. with item 24 first on screen in a
                    // 3-column grid, 24 is what the runnable receives once the grid has one
                    // column.
                    if (firstVisible > 0) {
                        new Handler().postDelayed(new ScrollToPositionRunnable3(fragment, firstVisible), 2L);
                    }
                    return;
                }
            default:
                {
                    // Same cycle and steps as mode 0, reading and writing the same
                    // fragment.foldListMode, so both listener modes advance one shared sequence.
                    LibraryFragment fragment = this.fragment;
                    CircleButton button = this.button;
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
                    fragment.comicList.setAdapter(fragment.adapter);
                    if (firstVisible > 0) {
                        // Differs from mode 0 only here, posting ScrollToPositionRunnable instead.
                        new Handler().postDelayed(new ScrollToPositionRunnable(fragment, firstVisible), 2L);
                    }
                    return;
                }
        }
    }
}
