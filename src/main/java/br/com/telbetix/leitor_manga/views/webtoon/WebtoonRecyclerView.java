/*
 * A vertical list of WebtoonFrameLayout pages that handles nested pre-scroll itself. A drag first
 * scrolls inside pages taller than the screen, and the list itself moves only by what they leave.
 * startNestedScroll always reports success, so every drag reaches this pre-scroll hook. After each
 * pre-scroll, the adapter position of the child under the screen centre is written into every
 * registered ItemPosition anchor.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WebtoonRecyclerView extends RecyclerView {
    public final ArrayList<ItemPosition> anchors = new ArrayList<>();

    public WebtoonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        return true;
    }

    @Override
    public final boolean startNestedScroll(int axes, int type) {
        return true;
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Treats the legacy call as a touch scroll.
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        int totalScrollUsed = 0;
        // Implement scrolling of large images
        if (getChildCount() != 0) {
            // Scrolling down goes to the top child first.
            if (dy > 0) {
                WebtoonFrameLayout firstView = (WebtoonFrameLayout) getChildAt(0);
                int scrollUsed = firstView.consumeScroll(dy);
                totalScrollUsed += scrollUsed;

                if (scrollUsed < dy && getChildCount() > 1) {
                    WebtoonFrameLayout secondView = (WebtoonFrameLayout) getChildAt(1);
                    // Only the leftover past the second page's top is given to it, e.g. dy 100, 30
                    // used, top 50 passes 20 on.
                    scrollUsed = dy - scrollUsed - secondView.getTop();
                    if (scrollUsed > 0) {
                        // Use the second layout when there is no visible part of the first one
                        totalScrollUsed += secondView.consumeScroll(scrollUsed);
                    }
                }
            } else if (dy < 0) {
                // Scroll up
                WebtoonFrameLayout lastView = (WebtoonFrameLayout) getChildAt(getChildCount() - 1);
                int scrollUsed = lastView.consumeScroll(dy);
                totalScrollUsed += scrollUsed;

                if (scrollUsed > dy && getChildCount() > 1) {
                    WebtoonFrameLayout secondLastView = (WebtoonFrameLayout) getChildAt(getChildCount() - 2);
                    // Mirrors the downward case, e.g. height 1000, bottom 960, dy -100, -30 used:
                    // 40 - 70 = -30 is passed on.
                    scrollUsed = getHeight() - secondLastView.getBottom() + (dy - scrollUsed);
                    if (scrollUsed < 0) {
                        totalScrollUsed += secondLastView.consumeScroll(scrollUsed);
                    }
                }
            }
        }

        if (consumed != null) {
            // Only the vertical axis is ever reported as consumed.
            consumed[0] = 0;
            consumed[1] = totalScrollUsed;
        }
        // update positions
        View center = findChildViewUnder(getWidth() / 2, getHeight() / 2);
        int position = center == null ? NO_POSITION : getChildAdapterPosition(center);
        for (ItemPosition saver : anchors) {
            // Anchors are left unchanged when no child sits under the centre.
            if (position != NO_POSITION && position != saver.position) {
                saver.position = position;
            }
        }
        // Reports the event as handled when any delta was consumed or there was no vertical delta.
        return totalScrollUsed != 0 || dy == 0;
    }

    /**
     * Holds the last centre position seen, starting at NO_POSITION until the first pre-scroll
     * finds a child under the centre.
     */
    public static abstract class ItemPosition {
        public int position = NO_POSITION;
    }
}
