/*
 * Animator listener that makes the given LinearLayoutCompat VISIBLE when an animation starts, so
 * the bar can be seen during the whole slide in, not only at its end.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class ShowAnimatorListener extends AnimatorListenerAdapter{
    private final LinearLayoutCompat compat;

    public ShowAnimatorListener(LinearLayoutCompat compat){
        this.compat = compat;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        compat.setVisibility(View.VISIBLE);
    }
}
