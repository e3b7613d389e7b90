/*
 * Adds reveal settings to a PopupWindow and narrows getContentView to RecyclerView;
 * animationDuration is static, so one change affects every popup that reads it.
 */
package app.ui.popup;

import android.content.Context;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A popup whose content is a list, shown with a reveal (DeferredLayoutRunnable runs it once the
 * list is laid out). revealOffset shifts the reveal's centre sideways; location is where the popup
 * was placed on screen.
 */
public class RevealPopupWindow extends PopupWindow {
    /** Reveal duration in ms. */
    public static int animationDuration = 300;

    public int revealOffset;
    public final int[] location = new int[2];

    public RevealPopupWindow(Context context) {
        super(context);
    }

    /** The content is always the popup's list. */
    @Override
    public RecyclerView getContentView() {
        // setContentView must be given a RecyclerView, or this cast throws ClassCastException;
        // with no content set it returns null.
        return (RecyclerView) super.getContentView();
    }
}
