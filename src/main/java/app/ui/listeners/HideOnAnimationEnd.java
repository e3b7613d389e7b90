/*
 * Animator listener that makes one view invisible when an animation ends. It uses INVISIBLE rather
 * than GONE, so the view keeps its layout space.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the attached view once the animation completes.
 */
public final class HideOnAnimationEnd extends AnimatorListenerAdapter {
    public final View view;

    public HideOnAnimationEnd(final View view) {
        super();

        this.view = view;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);

        this.view.setVisibility(View.INVISIBLE);
    }
}
