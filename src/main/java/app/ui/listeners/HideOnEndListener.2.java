package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the view INVISIBLE once the animation ends. The view keeps its layout space.
 */
public final class HideOnEndListener extends AnimatorListenerAdapter {
    public final View view;

    public HideOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setVisibility(View.INVISIBLE);
    }
}
