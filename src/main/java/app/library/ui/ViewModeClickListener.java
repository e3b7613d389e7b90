/*
 * Handles the file browser's view buttons: kind 0 recovers the current folder, kind 1 toggles the
 * info panel and refits the grid, and any other kind switches to compact list mode. The toggle
 * flips the info fragment with a child fragment transaction, records the choice in the
 * file_long_click preference and mirrors it on the info button. It then recomputes the grid's
 * column count from the screen width minus the panel widths.
 */
package app.library.ui;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.display.FileListMode;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class ViewModeClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final FileListFragment owner;

    public ViewModeClickListener(FileListFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0:
                this.owner.recoverCurrentFolder();
                return;
            case 1:
                FileListFragment f = this.owner;
                Fragment fc = f.infoFragment;
                // With no info fragment the toggle is skipped, and the grid step below also ends
                // without any change.
                if (fc != null) {
                    // The checkbox takes isHidden() as read before the transaction. That same value picks
                    // the transaction and stores "1" or "2" under file_long_click.
                    f.infoButton.setChecked(fc.isHidden());
                    if (!f.infoFragment.isHidden()) {
                        KuroReaderApp.getInstance().prefs.putString("file_long_click", "1");
                        FragmentManager fm = f.getChildFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.hide(f.infoFragment);
                        ft.commit();
                    } else {
                        KuroReaderApp.getInstance().prefs.putString("file_long_click", "2");
                        FragmentManager fm2 = f.getChildFragmentManager();
                        FragmentTransaction ft2 = fm2.beginTransaction();
                        ft2.show(f.infoFragment);
                        ft2.commit();
                    }
                }
                FileListFragment f2 = this.owner;
                Context ctx = f2.activity;
                // The span count is recomputed only when the activity, the file list and the info
                // fragment all exist, the list uses a GridLayoutManager and the saved mode is
                // grid. In every other case the method returns and leaves the span unchanged.
                if (ctx != null) {
                    RecyclerView rv = f2.fileList;
                    if (rv != null) {
                        RecyclerView.LayoutManager lm = rv.getLayoutManager();
                        if ((lm instanceof GridLayoutManager) && KuroReaderApp.getInstance().prefs.getFileListMode() == FileListMode.MODE_GRID) {
                            Fragment sf = f2.infoFragment;
                            // Narrow screens hit the floor of 4: 1080 px at density 3 gives 360,
                            // minus 300 gives 60, and 60 / 140 truncates to 0, so 4 columns are
                            // used.
                            if (sf != null) {
                                // totalWidth is the storage panel width, plus the info panel width
                                // when isHidden() is true. The value passed to setSpanCount is (width in dp −
                                // totalWidth in dp) / 140, never below 4. Example: 2560 px at density 2
                                // gives 1280, minus 300 gives 980, divided by 140 gives 7.
                                int totalWidth = !sf.isHidden() ? Utils.getDimenPixelSize(ctx, R.dimen.files_storage_panel_width) : Utils.getDimenPixelSize(ctx, R.dimen.files_storage_panel_width) + Utils.getDimenPixelSize(f2.activity, R.dimen.files_info_panel_width);
                                ((GridLayoutManager) lm).setSpanCount(Math.max(4, (int) ((((float) Utils.getDisplayMetricsSafe(f2.activity).widthPixels) / Utils.getDisplayMetricsSafe(f2.activity).density) - (((float) totalWidth) / Utils.getDisplayMetricsSafe(f2.activity).density)) / 140));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                // Compact mode is applied before the reload, in the same order as the grid and
                // list buttons.
                this.owner.bindListModeButtons(FileListMode.MODE_COMPACT);
                this.owner.reloadCurrentFolder();
        }
    }
}
