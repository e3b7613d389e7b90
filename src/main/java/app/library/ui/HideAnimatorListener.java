/*
 * Animator listener that sets the given LinearLayoutCompat to GONE when an animation ends, so a
 * bar that slid away stops taking space and touches.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class HideAnimatorListener extends AnimatorListenerAdapter{
    private final LinearLayoutCompat compat;

    public HideAnimatorListener(LinearLayoutCompat compat){
        this.compat = compat;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        compat.setVisibility(View.GONE);
    }
}
