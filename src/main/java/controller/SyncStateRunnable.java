/*
 * Applies a sync state to the controller's indicator: true starts an endless spin around the
 * view's centre and false clears it. Callers post it so it runs on the view's thread.
 */
package controller;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Runs on the indicator's thread: while syncing the indicator turns continuously, otherwise it
 * stops.
 */
public final class SyncStateRunnable implements Runnable {
    public final SyncController controller;
    public final boolean syncing;

    public SyncStateRunnable(SyncController controller, boolean syncing) {
        this.controller = controller;
        this.syncing = syncing;
    }

    @Override
    public void run() {
        View view = controller.statusView;
        // The indicator is optional in the layout, so there may be nothing to animate.
        if (view == null) {
            return;
        }
        if (syncing) {
            // Pivots of 0.5 relative to the view put the axis at its centre. 1000 ms, linear and
            // repeating, gives one even turn per second with no easing at each turn.
            RotateAnimation rotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(1000);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(Animation.INFINITE);
            view.startAnimation(rotation);
        } else {
            view.clearAnimation();
        }
    }
}
