package app.library.ui;

import reader.ReaderFragment;
import android.animation.Animator;
import android.view.View;

public final class AnimationEndListener extends android.animation.AnimatorListenerAdapter {
    public final ReaderFragment fragment;
    public final View view;

    public AnimationEndListener(ReaderFragment f, View v) {
        this.fragment = f;
        this.view = v;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        // The view is hidden once its animation ends. When auto_fullscreen is on, which is the
        // default, a new thread runs PollingTask mode 0 and is kept in coverThread.
        this.view.setVisibility(View.GONE);
        ReaderFragment f = this.fragment;
        if (f.settings.getBooleanPref("auto_fullscreen", true)) {
            ReaderFragment reader = this.fragment;
            reader.coverThread = new java.lang.Thread(new PollingTask(reader, 0));
            reader.coverThread.start();
        }
    }
}
