package app.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Dims the parent view while the area at the right edge of the text view is pressed
 */
public final class ClearButtonTouchListener implements View.OnTouchListener {
    public final TextView textView;
    public final View parentView;

    public ClearButtonTouchListener(TextView textView, View parentView) {
        this.textView = textView;
        this.parentView = parentView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        TextView view = textView;
        View reference = parentView;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Filled with the text view's on-screen x and y, not a size.
            int[] clearButtonSize = new int[2];
            view.getLocationOnScreen(clearButtonSize);
            // The right padding area starts at x + width − totalPaddingRight. For example, x=100,
            // width=500 and padding 60 give raw x ≥ 540.
            if (event.getRawX() >= clearButtonSize[0] + view.getWidth() - view.getTotalPaddingRight()) {
                // Touch landed inside the right padding area
                // Decrease its opacity until touch up to simulate a visual feedback
                ((ViewGroup) reference.getParent()).setAlpha(0.1f);
                return true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Restore parent opacity
            // This ACTION_UP is evaluated even when not holding down the top right button
            ((ViewGroup) reference.getParent()).setAlpha(1f);
            return true;
        }

        // Every event is consumed, so the text view's own touch handling never runs.
        return true;
    }
}
