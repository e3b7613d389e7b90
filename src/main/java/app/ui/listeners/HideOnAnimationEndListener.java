package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * This class is responsible for listening the animation end and hiding the view in the correct moment
 */
public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    public final View view;

    public HideOnAnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Runs only after the animation ends, so the shrinking reveal is seen first. INVISIBLE
        // keeps the view's space in the layout.
        view.setVisibility(View.INVISIBLE);
    }
}
