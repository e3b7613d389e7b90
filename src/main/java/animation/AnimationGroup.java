/*
 * Runs several per-view animations as one unit. Holders are collected only while idle; start()
 * then gives each target view's animator the shared duration and interpolator and starts it. The
 * inner listener is attached only when an outer ProgressHost is set. It forwards one start event
 * and one end event for the whole group, and clears the running flag when the last animator ends.
 */
package animation;

import android.view.View;
import android.view.animation.Interpolator;

import app.xml.EpubParser;

import java.util.ArrayList;

import animator.ProgressHost;
import animator.ViewTagHolder;

public final class AnimationGroup {
	public final ArrayList<ViewTagHolder> animators;
	public Interpolator interpolator;
	public boolean running;
	public final GroupListener groupListener;
	public ProgressHost listener;
	/**
	 * The value -1 means no shared duration; any value of 0 or more is passed to each holder's
	 * setDuration.
	 */
	public long delay=-1;

	public AnimationGroup() {
		groupListener = new GroupListener();
		animators = new ArrayList<ViewTagHolder>();
	}
	public final void start() {
		if(!running) {
			for(ViewTagHolder holder:animators) {
				if(delay >= 0) {
					holder.setDuration(delay);
				}
				if(interpolator!=null) {
					View target = holder.viewRef.get();
					if(target != null) {
						target.animate().setInterpolator(interpolator);
					}
				}
				// With no outer listener, no group listener is attached, so running stays true
				// after the animations end until cancel() is called.
				if(listener != null)
					holder.setListener(groupListener);
				View view = holder.viewRef.get();
				if(view != null) {
					view.animate().start();
				}
			}
			running = true;
		}
	}
	public final void cancel() {
		if(running) {
			for(ViewTagHolder holder:animators) {
				holder.cancel();
			}
			running = false;
		}
	}
	public final AnimationGroup addAnimator(ViewTagHolder animator) {
		if(!running) {
			animators.add(animator);
		}
		return this;
	}
	// Reports the group's start once and its end after every animator has finished.
	private final class GroupListener extends EpubParser {
		public boolean started = false;
		public int finishedCount = 0;

		@Override
		public final void onAnimationEnd() {
			// Ends are counted against the current list size. With three holders, the third end
			// notifies, resets the counter and clears both flags.
			if(++finishedCount==animators.size()) {
				if(listener!=null)
					listener.onAnimationEnd();
				finishedCount=0;
				started = false;
				running = false;
			}
		}

		@Override
		public final void onAnimationStart() {
			if(!started) {
				started = true;
				if(listener!=null)
					listener.onAnimationStart();
			}
		}
	}
}
