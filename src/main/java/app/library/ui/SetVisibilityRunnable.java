/*
 * Holds one view and one visibility value and applies that value when run;
 * LibraryFragment.setVisibilityDeferred posts it onto the main thread.
 */
package app.library.ui;

import android.view.View;

public final class SetVisibilityRunnable implements Runnable {
    public final View view;
    public final int visibility;

    public SetVisibilityRunnable(final View view, final int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        this.view.setVisibility(this.visibility);
    }
}
