/*
 * A ViewPager that can lock scrolling and report a swipe past either end. onInterceptTouchEvent
 * records where each touch starts, and onTouchEvent compares the release point with it. A
 * rightward release on the first page or a leftward one on the last calls the matching listener
 * method.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

/**
 * Extended view pager that can lock the scroll and expose swipe listeners.
 */

public class ExtendedViewPager extends ViewPager {

    /**
     * Only updated while unlocked, so a locked pager compares against the last recorded start.
     */
    public float downX;

    public SwipeListener swipeListener;
    public boolean locked = false;

    public interface SwipeListener {
        void onFirstPageSwiped();
        void onLastPageSwiped();
    }

    public ExtendedViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Positive means the finger moved right, toward the page before.
            float diffX = ev.getX() - downX;

            if (diffX > 0 && this.getCurrentItem() == 0 && swipeListener != null) {
                swipeListener.onFirstPageSwiped();
            } else if (diffX < 0
                    && this.getCurrentItem() == Objects.requireNonNull(this.getAdapter()).getCount() - 1
                    && swipeListener != null) {
                swipeListener.onLastPageSwiped();
            }
        }

        // While locked, super is not called and the event is reported as unhandled.
        return !locked && super.onTouchEvent(ev);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = false;

        if (!locked) {
            try {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getX();
                }

                // An IllegalArgumentException from the pager is printed and the event is not
                // intercepted.
                isIntercepted = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return isIntercepted;
    }

    public void setOnSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
