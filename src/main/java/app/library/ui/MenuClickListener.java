/*
 * Handles a file-list toolbar button: kind 0 opens the view options popup, and any other kind
 * switches the list to grid mode and reloads the folder.
 */
package app.library.ui;

import android.widget.PopupWindow;

import app.display.FileListMode;

public final class MenuClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final FileListFragment owner;

    public MenuClickListener(FileListFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0:
                PopupWindow pop = this.owner.new ViewOptionsPopup(this.owner.activity);
                // Makes sure the decor view is installed before the popup is shown.
                this.owner.requireActivity().getWindow().getDecorView();

                // The y offset lifts the popup by the anchor's height plus 10 px, so a 48 px
                // anchor gives -58 and the popup opens over the anchor instead of below it.
                pop.showAsDropDown(v, 0, -v.getMeasuredHeight() - 10);
                break;
            default:
                this.owner.bindListModeButtons(FileListMode.MODE_GRID);
                this.owner.reloadCurrentFolder();
        }
    }
}
