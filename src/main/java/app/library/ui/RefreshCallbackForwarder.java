/*
 * Sends change and dismiss events for the category fragment to ActionModeRefreshRunnable, mode 0
 * on change and mode 1 on dismissal.
 */
package app.library.ui;

import app.base.BaseDialogFragment;
import app.events.ChangeListener;

public final class RefreshCallbackForwarder
implements ChangeListener,
BaseDialogFragment.DismissCallback {
    public final ComicCategoryFragment fragment;

    public RefreshCallbackForwarder(ComicCategoryFragment comicCategoryFragment) {
        this.fragment = comicCategoryFragment;
    }

    @Override
    public final void onChanged() {
        ComicCategoryFragment comicCategoryFragment = this.fragment;
        // View.post queues the work on the UI thread even when called from there.
        comicCategoryFragment.comicList.post(new ActionModeRefreshRunnable(comicCategoryFragment, 0));
    }

    @Override
    public final void onDismissed() {
        ComicCategoryFragment comicCategoryFragment = this.fragment;
        // runOnUiThread runs at once on the UI thread and queues otherwise.
        comicCategoryFragment.activity.runOnUiThread(new ActionModeRefreshRunnable(comicCategoryFragment, 1));
    }
}
