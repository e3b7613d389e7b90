/*
 * Plain dialog used as the sync fragment's window; back presses keep the default handling.
 */
package app.folders;

import android.app.Dialog;
import android.content.Context;

public final class SyncDialog extends Dialog {

    public SyncDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
