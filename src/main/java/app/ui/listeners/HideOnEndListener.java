/*
 * Animator listener that sets the given view to INVISIBLE once an animation ends, used after the
 * circular collapse of the save overlay.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideOnEndListener
	extends AnimatorListenerAdapter {
	public final View view;

	public HideOnEndListener(View viewIn) {
	        view = viewIn;
	    }

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		view.setVisibility(View.INVISIBLE);
	}
}
