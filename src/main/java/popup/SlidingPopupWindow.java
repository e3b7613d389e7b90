/*
 * PopupWindow subclass with one shared value: topbarSlideLimit is static, so every popup and every
 * caller sees the same number.
 */
package popup;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Popup whose content scrolls along with the reader's top bar (UiUpdateRunnable moves it by the
 * bar's height change). topbarSlideLimit is the furthest the bar slides, in pixels.
 */
public class SlidingPopupWindow extends PopupWindow {
    public static int topbarSlideLimit;

    public SlidingPopupWindow(Context context) {
        super(context);
    }
}
