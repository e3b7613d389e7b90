/*
 * Animator listener that makes the held bottom navigation bar VISIBLE as an animation starts, so
 * setActionMode's slide-in is seen from its first frame; the counterpart of HideViewOnEndListener.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class ShowViewOnStartListener extends AnimatorListenerAdapter {

    public final LinearLayoutCompat bottomNavigation;

    public ShowViewOnStartListener(LinearLayoutCompat navigation) {
        super();
        this.bottomNavigation = navigation;
    }

    @Override
    public void onAnimationStart(Animator p0) {
        bottomNavigation.setVisibility(View.VISIBLE);
    }
}
