/*
 * An animator listener that runs one Runnable both on cancel and on end. A cancelled Animator also
 * reports its end, so a cancel runs the action twice.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RunnableAnimatorListener extends AnimatorListenerAdapter {
    public final Runnable action;

    public RunnableAnimatorListener(final Runnable action) {
        this.action = action;
    }

    @Override
    public final void onAnimationCancel(final Animator animation) {
        this.action.run();
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        this.action.run();
    }
}
