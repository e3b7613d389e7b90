/*
 * Holds the view, the animator and the tap event; each update passes the animated float and the
 * tap's x and y to the view's zoomAt.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

/**
 * Drives the double-tap zoom: each animation frame zooms the view to the animated scale around
 * the point that was tapped.
 */
public final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final WebtoonScalableView view;
    public final ValueAnimator animator;
    public final MotionEvent event;

    public ZoomAnimationListener(WebtoonScalableView view, ValueAnimator animator, MotionEvent event) {
        this.view = view;
        this.animator = animator;
        this.event = event;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Reads the value from the stored animator rather than the animation argument, so this
        // listener must be registered on that same animator.
        view.zoomAt((float) animator.getAnimatedValue(), event.getX(), event.getY());
    }
}
