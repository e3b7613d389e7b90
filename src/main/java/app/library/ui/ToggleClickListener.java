/*
 * Reacts to file-list toolbar buttons by refreshing the folder, flipping the sort direction, or
 * switching the list to list mode.
 */
package app.library.ui;

import app.display.FileListMode;

/**
 * Kind 0 refreshes, kind 1 toggles reverse sorting, and any other kind switches to list mode.
 */
public final class ToggleClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final FileListFragment owner;

    public ToggleClickListener(FileListFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0:
                this.owner.reloadCurrentFolder();
                return;
            case 1:
                FileListFragment f = this.owner;
                // The reverse flag is flipped in prefs, and the sort icon animates over 200 ms to
                // a fixed angle, 180° when reversed and 0° when not, so repeated taps alternate.
                if (!f.app.prefs.isSortingReverse()) {
                    f.app.prefs.setSortingReverse(true);
                    f.sortButton.getImage().animate().rotation(180.0f).setDuration(200).start();
                } else {
                    f.app.prefs.setSortingReverse(false);
                    f.sortButton.getImage().animate().rotation(0.0f).setDuration(200).start();
                }
                // The label is updated and the folder reloaded so the list shows the new order.
                f.updateSortLabel();
                f.reloadCurrentFolder();
                return;
            default:
                this.owner.bindListModeButtons(FileListMode.MODE_LIST);
                this.owner.reloadCurrentFolder();
        }
    }
}
