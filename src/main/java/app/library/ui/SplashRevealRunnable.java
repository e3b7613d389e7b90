/*
 * Posted work for a ReaderFragment, chosen by type: 0 asks the pager to reapply its transform, 1
 * puts the reader in fullscreen, and any other type closes the comic splash with a 500 ms circular
 * reveal whose end is handled by an AnimationEndListener.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;

import br.com.telbetix.leitor_manga.R;

public final class SplashRevealRunnable implements Runnable {

	public final int type;
	public final ReaderFragment owner;
	
	public SplashRevealRunnable(ReaderFragment owner, int type) {
		this.type = type;
		this.owner = owner;
	}
	
	@Override
	public void run() {
		switch(type) {
		    case 0: {
		        owner.pager.requestTransform();
			} break;
			case 1: {
				ReaderFragment fragment = owner;
				LinearLayout layout = ReaderFragment.screenFilter;
				fragment.setFullscreen(true);
			} break;
			default: {
				final ReaderFragment fragment = owner;
				View loading = fragment.activity.findViewById(R.id.comic_splash);
				// createCircularReveal needs an attached view, so a detached splash is left
				// untouched.
				if(loading.isAttachedToWindow()) {
					// Close the splash with a circular reveal from its diagonal down to the center
					int x = loading.getWidth();
					int y = loading.getHeight();
					// For a 300 by 400 splash, the radius starts at 500 and shrinks to 0.
					float startRadius = (float) Math.sqrt((x * x + y * y));
					Animator anim = ViewAnimationUtils.createCircularReveal(loading, loading.getWidth() / 2, loading.getHeight() / 2, 
						startRadius, 0);
					anim.setDuration(500);
					anim.addListener(new AnimationEndListener(fragment, loading));
					anim.start();
				}
			} break;
		}
	}

}
