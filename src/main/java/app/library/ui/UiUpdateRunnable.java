/*
 * UI-thread update chosen by type, where progress and value mean different things. Type 0 advances
 * a ReaderLoadListener's progress bar, with progress as the total and value as the step. Any other
 * type scrolls a SlidingPopupWindow's content from a previous height to a current one.
 */
package app.library.ui;

import android.view.View;

import popup.SlidingPopupWindow;

public final class UiUpdateRunnable implements Runnable {

	public final int type;
	public final Object target;
	public final int progress;
	public final int value;
	
	public UiUpdateRunnable(Object target, int progress, int value, int type) {
		this.type = type;
		this.target = target;
		this.progress = progress;
		this.value = value;
	}
	
	@Override
	public void run() {
		switch(type) {
			case 0: {
				ReaderLoadListener self = (ReaderLoadListener) target;
		        int total = progress;
		        int progressStep = value;
		        // A total of -1 resets the bar so the next update sets a fresh maximum
		        if (total == -1) {
          	        self.progressBar.setVisibility(View.VISIBLE);
        	        self.progressBar.setMax(0);
		        }
		        // After a reset, a total of 100 with step 5 sets max 100 and progress 5; a later
		        // step of 5 gives 10.
		        if(self.progressBar.getMax() != 0 && self.progressBar.getVisibility() != View.GONE) {
            	    self.progressBar.setIndeterminate(false);
            	    self.progressBar.setProgress(self.progressBar
					    .getProgress() + progressStep);
		        } else {
					self.progressBar.setVisibility(View.VISIBLE);
          	        self.progressBar.setMax(total);
                    self.progressBar.setProgress(progressStep);
		        }
			} break;
			default: {
				SlidingPopupWindow popup = (SlidingPopupWindow) target;
		        final int previousHeight = progress;
		        final int currentHeight = value;
		        int topbarSlideLimit = SlidingPopupWindow.topbarSlideLimit;
		        // Undoing the previous offset before applying the current one moves the content by
		        // their difference, so 40 then 60 scrolls 20 further.
		        popup.getContentView().scrollBy(0, -previousHeight);
		        popup.getContentView().scrollBy(0, currentHeight);
			}
		}
	}
}
