/*
 * Ties a FavoriteDialog to the library fragment: on completion it hands a PostedUiRunnable with
 * code 15 to the fragment's activity, which runs it on the UI thread.
 */
package app.library.ui;

import app.dialogs.FavoriteDialog;

import java.util.ArrayList;

public final class ImportTask extends FavoriteDialog {

    public final LibraryFragment2 fragment2;

    public ImportTask(LibraryFragment2 fragment,
                      androidx.fragment.app.FragmentActivity activity, ArrayList items) {
        super(activity, items, false);
        fragment2 = fragment;
    }

    @Override
    public void onComplete() {
        fragment2.mainActivity.runOnUiThread(new app.ui.listeners.PostedUiRunnable(this, 15));
    }
}
