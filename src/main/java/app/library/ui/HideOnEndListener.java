/*
 * Sets a view to GONE once its animation ends. After a fade this stops the transparent view from
 * taking layout space or receiving touches.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideOnEndListener extends AnimatorListenerAdapter {

    public final View view;

    public HideOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        super.onAnimationEnd(animation, isReverse);
        view.setVisibility(View.GONE);
    }
}
