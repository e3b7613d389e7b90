/*
 * Runs one of two jobs against a ReaderFragment, chosen by mode: a blocking countdown on its
 * controlsHideDelay field, or a direct call to onComicReady.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.widget.LinearLayout;

import java.util.Objects;

/**
 * Mode 0 counts down the controls hide delay; any other mode calls onComicReady.
 */
public final class PollingTask
implements Runnable {
    public final int mode;
    public final ReaderFragment owner;

    public PollingTask(ReaderFragment readerFragment, int mode) {
        this.mode = mode;
        this.owner = readerFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    ReaderFragment owner = this.owner;
                    LinearLayout screenFilter = ReaderFragment.screenFilter;
                    Objects.requireNonNull(owner);
                    // counts the hide delay down in 100 ms steps until the controls should be hidden
                    while (!Thread.interrupted()) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            // Re-sets the interrupt flag cleared by the exception, so after one
                            // more decrement the loop test sees it and exits.
                            Thread.currentThread().interrupt();
                        }
                        // Acts only when the count lands exactly on 0 outside fullscreen, e.g. 300
                        // gives 200, 100, 0 after about 300 ms; View.post runs
                        // SplashRevealRunnable on the pager's UI thread.
                        if ((owner.controlsHideDelay -= 100) == 0 && !owner.fullscreen) {
                            owner.pager.post(new SplashRevealRunnable(owner, 1));
                            break;
                        }
                    }
                    return;
                }
            default:
                this.owner.onComicReady();
                return;
        }
    }
}
