/*
 * Starts two animations of the same length together: a circular reveal of the content view and,
 * when a background drawable is given, a linear growth of that drawable's bounds from the start
 * rect to the full width by height. The class has only the static reveal method and cannot be
 * instantiated.
 */
package app.ui.popup;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Opens a popup with a circular reveal of its content while its background grows from the
 * start rect to the full size.
 */
public final class RevealAnimator {
    private RevealAnimator() {
    }

    /**
     * The reveal is centred on (centerX + offsetX, centerY - offsetY), kept inside the content,
     * and its radius grows to the content's diagonal in duration ms.
     */
    public static void reveal(final Drawable background, View content, int width, int height, int centerX, int centerY,
                              final Rect start, int offsetX, int offsetY, int duration) {
        // A zero-sized content returns before anything starts, so neither the reveal nor the
        // background bounds change.
        if (width == 0 || height == 0) return;
        int cx = Math.max(0, Math.min(width, centerX + offsetX));
        int cy = Math.max(0, Math.min(height, centerY - offsetY));
        // cx and cy are clamped into [0, width] and [0, height], and the radius reaches the corner
        // farthest from that centre: 200 by 100 with centre (50, 30) gives hypot(150, 70), about
        // 165.5.
        float radius = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));
        ViewAnimationUtils.createCircularReveal(content, cx, cy, 0, radius).setDuration(duration).start();
        if (background != null) {
            final Rect end = new Rect(0, 0, width, height);
            ValueAnimator grow = ValueAnimator.ofFloat(0f, 1f);
            grow.setDuration(duration);
            grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    // Each edge moves linearly with f and is truncated to int; from (10,10,50,50)
                    // towards (0,0,200,100), f = 0.5 gives (5,5,125,75).
                    background.setBounds(
                            (int) (start.left + (end.left - start.left) * f),
                            (int) (start.top + (end.top - start.top) * f),
                            (int) (start.right + (end.right - start.right) * f),
                            (int) (start.bottom + (end.bottom - start.bottom) * f));
                }
            });
            grow.start();
        }
    }
}
