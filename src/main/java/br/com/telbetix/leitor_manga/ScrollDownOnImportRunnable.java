/*
 * Holds a NestedScrollView and scrolls it fully down with fullScroll(FOCUS_DOWN) when run;
 * onCreate posts it after opening a backup preview.
 */
package br.com.telbetix.leitor_manga;

import androidx.core.widget.NestedScrollView;

public final class ScrollDownOnImportRunnable implements Runnable {

    public final NestedScrollView scrollView;

    public ScrollDownOnImportRunnable(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.fullScroll(android.view.View.FOCUS_DOWN);
    }

}
