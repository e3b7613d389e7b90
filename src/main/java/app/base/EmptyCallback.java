/*
 * Gives DismissibleTipSnackbar a content callback whose animate-in and animate-out hooks do
 * nothing.
 */
package app.base;

import com.google.android.material.snackbar.ContentViewCallback;

public final class EmptyCallback implements ContentViewCallback {
    @Override
    public final void animateContentIn(int delay, int duration) {

    }

    @Override
    public final void animateContentOut(int delay, int duration) {

    }
}
