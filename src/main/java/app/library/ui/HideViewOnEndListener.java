/*
 * Animator listener that sets the held bottom navigation bar to GONE when an animation ends, so
 * the slide-out plays fully before the bar stops taking space; setActionMode uses it when leaving
 * selection.
 */
package app.library.ui;

import android.view.View;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class HideViewOnEndListener extends AnimatorListenerAdapter {

    public final LinearLayoutCompat bottomNavigation;

    public HideViewOnEndListener(LinearLayoutCompat navigation) {
        super();
        this.bottomNavigation = navigation;
    }

    @Override
    public void onAnimationEnd(Animator p0) {
        bottomNavigation.setVisibility(View.GONE); // "gone" is 8
    }
}
