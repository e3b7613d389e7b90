/*
 * A FrameLayout that takes the Back key to close its holder's quick-info popup instead of passing
 * the key on.
 */
package app.ui.list;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public final class BackAwareFrameLayout extends FrameLayout {
    public final LibraryAdapter3.QuickInfoTouchListener holder;

    public BackAwareFrameLayout(LibraryAdapter3.QuickInfoTouchListener holder, Context context) {
        super(context);
        this.holder = holder;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();
        // Every Back event, down or up, hides the popup and is consumed; other keys go through
        // normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.holder.hidePopup();
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }
}
