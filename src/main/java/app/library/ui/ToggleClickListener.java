package app.library.ui;

import app.display.FileListMode;

/**
 * Kind 0 refreshes, kind 1 toggles the sort panel, and any other kind switches to list mode.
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
                this.owner.refreshView();
                return;
            case 1:
                FileListFragment f = this.owner;
                // The arrow turns to 180° on expand and back to 0° on collapse, following the
                // panel. Sort and refresh run either way.
                if (!f.sortPanel.panel.isExpanded()) {
                    f.sortPanel.panel.setExpanded(true);
                    f.arrowView.getImage().animate().rotation(180.0f).setDuration(200).start();
                } else {
                    f.sortPanel.panel.setExpanded(false);
                    f.arrowView.getImage().animate().rotation(0.0f).setDuration(200).start();
                }
                f.applySort();
                f.refreshView();
                return;
            default:
                this.owner.setViewMode(FileListMode.MODE_LIST);
                this.owner.refreshView();
        }
    }
}
