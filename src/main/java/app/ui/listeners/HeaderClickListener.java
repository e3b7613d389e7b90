/*
 * Closes the drop-down by sending a synthetic back key press to the root view of its window,
 * instead of calling a dismiss method on it.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Click on the header row of an open status drop-down: the header is not a choice, so the click
 * only closes the drop-down, as a back press on its window does.
 */
public final class HeaderClickListener implements View.OnClickListener {
    public final ViewGroup dropDown;

    public HeaderClickListener(ViewGroup dropDown) {
        this.dropDown = dropDown;
    }

    @Override
    public void onClick(View v) {
        View root = dropDown.getRootView();
        // A press and a matching release are both sent because popup windows start tracking back
        // on the press and dismiss on the release; a lone press would not close anything.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
