/*
 * Dialog used by FolderManagerDialog to route back presses. After the default handling, if the add
 * panel is visible, the folder browser first tries to move up a level, and only when it can't does
 * the panel close.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class FolderPickerDialog extends Dialog {
    public final FolderManagerDialog owner;

    public FolderPickerDialog(FolderManagerDialog owner, Context context, int themeResId) {
        super(context, themeResId);
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels only when the dialog is cancelable. FolderManagerDialog
        // turns that off while the panel is open.
        super.onBackPressed();
        var owner = this.owner;
        if (owner.addFolderPanel.getVisibility() == View.VISIBLE) {
            if (owner.folderBrowser == null)
                return;
            if (owner.folderBrowser.navigateUp())
                return;
            owner.hideAddFolderPanel();
        }
    }
}
