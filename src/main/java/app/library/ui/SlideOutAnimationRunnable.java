/*
 * Slides a layout off to the right over 300 ms, moving it by its width plus its end padding plus
 * Utils.dpToPixels(20). It should run after layout, because getWidth() is 0 before the view is
 * measured.
 */
package app.library.ui;

import br.com.telbetix.leitor_manga.utils.Utils;

public final class SlideOutAnimationRunnable implements java.lang.Runnable {
    public final android.widget.LinearLayout layout;

    public SlideOutAnimationRunnable(android.widget.LinearLayout linearLayout) {
        this.layout = linearLayout;
    }

    @Override
    public void run() {
        // Moves the layout fully out of view to the right.
        this.layout.animate()
                .setDuration(300)
                .translationX((this.layout.getWidth() + this.layout.getPaddingEnd()) + Utils.dpToPixels(20))
                .start();
    }
}
