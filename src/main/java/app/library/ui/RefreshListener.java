/*
 * Handles the library fragment's swipe refresh, change events and two dismiss callbacks in one
 * class. kind matters only for BaseDialogFragment dismissal: 2 runs SelectionUpdateRunnable mode
 * 1, any other value a PostedUiRunnable. A swipe refresh opens the update dialog.
 */
package app.library.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseDialogFragment;
import app.dialogs.FolderManagerDialog;
import app.events.ChangeListener;
import app.folders.FolderEntry;
import app.folders.FolderManager;

public final class RefreshListener
implements SwipeRefreshLayout.OnRefreshListener,
ChangeListener,
BaseDialogFragment.DismissCallback,
FolderManagerDialog.DismissCallback {
    public final int kind;
    public final LibraryFragment fragment;

    public RefreshListener(LibraryFragment libraryFragment, int kind) {
        this.kind = kind;
        this.fragment = libraryFragment;
    }

    @Override
    public final void onDismissed() {
        switch (this.kind) {
            case 2:
                {
                    LibraryFragment libraryFragment = this.fragment;
                    // runOnUiThread runs at once when already on the UI thread and queues
                    // otherwise.
                    libraryFragment.activity.runOnUiThread(new SelectionUpdateRunnable(libraryFragment, 1));
                    return;
                }
            default:
                {
                    LibraryFragment libraryFragment = this.fragment;
                    libraryFragment.activity.runOnUiThread(new app.ui.listeners.PostedUiRunnable(libraryFragment, 17));
                    return;
                }
        }
    }

    @Override
    public final void onChanged() {
        LibraryFragment libraryFragment = this.fragment;
        // Posted through the list so SelectionUpdateRunnable mode 0 runs on the UI thread.
        libraryFragment.comicList.post(new SelectionUpdateRunnable(libraryFragment, 0));
    }

    @Override
    public final void onRefresh() {
        LibraryFragment libraryFragment = this.fragment;
        int position = LibraryFragment.DEFAULT_POSITION;
        libraryFragment.showUpdateDialog();
    }

    @Override
    public final void onDismiss() {
        LibraryFragment libraryFragment = this.fragment;
        // Reloads only when sameEntries finds the app's sources differ from FolderManager's
        // current entries; items reload first, then setupFilter runs.
        if (!FolderEntry.sameEntries(libraryFragment.app.mangaSources, FolderManager.getEntries())) {
            libraryFragment.app.reloadItems();
            libraryFragment.setupFilter();
        }
    }
}
