/*
 * Holds a NestedScrollView and, when run, scrolls it to the bottom with fullScroll(FOCUS_DOWN),
 * like ScrollDownOnImportRunnable.
 */
package br.com.telbetix.leitor_manga;

import androidx.core.widget.NestedScrollView;

public final class ScrollDownOnSetupRunnable implements Runnable {

    public final NestedScrollView scrollView;

    public ScrollDownOnSetupRunnable(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.fullScroll(android.view.View.FOCUS_DOWN);
    }
}
