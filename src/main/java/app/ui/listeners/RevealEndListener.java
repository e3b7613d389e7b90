/*
 * Hides a view once the animator it is attached to ends, leaving it invisible but still taking up
 * layout space. It is used this way after a shrinking circular reveal.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class RevealEndListener extends AnimatorListenerAdapter {

    private final View view;

    public RevealEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Once it has finished, set visibility to INVISIBLE
        view.setVisibility(View.INVISIBLE);
    }
}
