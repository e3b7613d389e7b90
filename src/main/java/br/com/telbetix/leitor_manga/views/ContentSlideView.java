/*
 * Slides the content_layout child sideways over drawer_layout using a ViewDragHelper. Touch events
 * go to the helper, whose callback captures, clamps and settles the content view, while open() and
 * close() slide it in code. The closed position, minSlide, is 0 unless the screen is mid-size or
 * in narrow drawer mode, where it is 60dp; the open position is the drawer's width. The opened
 * flag is set by these paths and read by tryCaptureView and onDraw, and locked makes open, close
 * and touch interception do nothing. computeScroll advances each settle animation frame by frame.
 */
package br.com.telbetix.leitor_manga.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.core.view.ViewCompat;

import app.library.ui.ContentSlideButtonListener;

import app.util.PopupViews;
import app.util.ShowOnStartListener;

import androidx.customview.widget.ViewDragHelper;

/**
 * ContentSlideView is a FrameLayout that holds a drawer view and a content view.
 *
 * The content view can be dragged aside to reveal the drawer behind it. While the drawer is open,
 * opacity_fg is faded in.
 *
 * On tablets the content view keeps a start margin next to the drawer. In landscape orientation
 * the drawer cannot be opened or closed; in portrait orientation the content view only slides
 * back to a narrow offset, leaving part of the drawer visible.
 */
public class ContentSlideView extends FrameLayout {

    /**
     * Set at once when a slide starts in code or on release, before the animation ends.
     */
    public boolean opened = false;
    /**
     * Blocks open, close and interception; onTouchEvent does not check it.
     */
    public boolean locked = false;
    public final static int SLIDE_OFFSET_NONE = 0;
    public ViewDragHelper dragHelper;

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        /**
         * Captures the content view while the drawer is closed.
         */
        @Override
        public final void onEdgeDragStarted(int edgeFlags, int state) {
            // Edge drags capture the content on phones and in narrow drawer mode, never on a
            // tablet in landscape.
            if (!opened && !Utils.isTablet(getContext())) {
                dragHelper.captureChildView(findViewById(R.id.content_layout), state);
            }
            if (!opened && isNarrowDrawerMode()) {
                dragHelper.captureChildView(findViewById(R.id.content_layout), state);
            }
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int i, int dx) {
            // Keeps the left edge between minSlide and the drawer width: with a 300 px drawer and
            // minSlide 0, 350 becomes 300 and -20 becomes 0.
            int minSlide = (!Utils.isMidSizeScreen(getContext()) && !isNarrowDrawerMode())
                    ? SLIDE_OFFSET_NONE
                    : Utils.dpToPixels(getContext(), 60);
            return Math.max(minSlide, Math.min(i, findViewById(R.id.drawer_layout).getWidth()));
        }

        @Override
        public final void onViewPositionChanged(View view, int i, int i2, int dx, int dy) {}

        public final void f() {}

        @Override
        public final void onViewDragStateChanged(int state) {
            int minSlide = (!Utils.isMidSizeScreen(getContext()) && !isNarrowDrawerMode())
                    ? SLIDE_OFFSET_NONE
                    : Utils.dpToPixels(getContext(), 60);
            View content = findViewById(R.id.content_layout);
            // dragging
            if (state == 1) {
                PopupViews.fadeOut(findViewById(R.id.opacity_fg));
                content.setElevation(Utils.dpToPixels(getContext(), 8));
            }
            // idle
            if (state == 0) {
                content.setElevation(0);
                // Any resting position other than minSlide counts as open.
                opened = content.getLeft() != minSlide;
                if (opened) {
                    View opacityFg = findViewById(R.id.opacity_fg);
                    opacityFg.setAlpha(0.0F);
                    // Fades the overlay in to 70% over 200 ms.
                    opacityFg.animate().setDuration(200L).alpha(0.7F).setListener(new ShowOnStartListener(opacityFg));
                } else {
                    PopupViews.fadeOut(findViewById(R.id.opacity_fg));
                }
            }
        }

        /**
         * Settles the released view open or closed, depending on its velocity and position.
         *
         * @param view The child view or the slidable part. It is same as the view passed into the last
         *             {@link ViewDragHelper.Callback#tryCaptureView} call.
         */
        @Override
        public final void onViewReleased(View view, float xvel, float yvel) {
            // With a 1080 px wide view, the view opens when released past 270 px.
            int closeXOffset = (int) (getWidth() * 0.25f);
            // A vertical fling above 2400 px/s cancels the fast horizontal fling rule but not the
            // position rule.
            boolean swipeCompleted = Math.abs(yvel) > 2400;
            int left = view.getLeft();
            int offsetToMove = 0;

            // Rightward releases open on a fast fling or past the threshold, a still release opens
            // only past it, and any leftward release closes.
            if (xvel > 0) {
                if (Math.abs(xvel) > 2400 && !swipeCompleted || left > closeXOffset) {
                    offsetToMove = findViewById(R.id.drawer_layout).getWidth();
                }
            } else if (xvel == 0 && left > closeXOffset) {
                offsetToMove = findViewById(R.id.drawer_layout).getWidth();
            }

            int minSlide = (!Utils.isMidSizeScreen(getContext()) && !isNarrowDrawerMode())
                    ? SLIDE_OFFSET_NONE
                    : Utils.dpToPixels(getContext(), 60);

            // The target is never below minSlide.
            dragHelper.settleCapturedViewAt(Math.max(minSlide, offsetToMove), view.getTop());

            opened = (Math.max(minSlide, offsetToMove) != minSlide);
            invalidate();
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public final boolean tryCaptureView(View child, int i) {
            // Direct capture only happens on phones while open; otherwise only onEdgeDragStarted
            // captures.
            if (opened && !Utils.isTablet(getContext())) {
                if (child.getId() != R.id.content_layout) {
                    return false;
                }

                return true;
            }
            return false;
        }

        @Override
        public final int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal movement as a drag.
            return findViewById(R.id.drawer_layout).getWidth();
        }
    };

    public ContentSlideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        // FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        // At density 2 the minimum fling speed is 800 px/s.
        final float minimumVelocity = 400 * density;
        dragHelper = ViewDragHelper.create(this, dragCallback);
        dragHelper.setMinVelocity(minimumVelocity);

        // Left-edge tracking is what makes onEdgeDragStarted fire.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // Keeps all pointers in this view, so the helper sees one gesture.
        setMotionEventSplittingEnabled(false);
    }

    public final void open() {
        if (locked) {
            return;
        }
        // On a tablet in landscape the drawer stays put.
        if (Utils.isTablet(getContext()) && Utils.isLandscape(getContext())) {
            return;
        }
        opened = true;
        dragHelper.smoothSlideViewTo(findViewById(R.id.content_layout),
                findViewById(R.id.drawer_layout).getWidth(),
                findViewById(R.id.content_layout).getTop());
        invalidate();
    }

    public final void close() {
        if (locked) {
            return;
        }
        if (Utils.isTablet(getContext()) && Utils.isLandscape(getContext())) {
            return;
        }
        opened = false;
        PopupViews.fadeOut(findViewById(R.id.opacity_fg));
        int minSlide = (!Utils.isMidSizeScreen(getContext()) && !isNarrowDrawerMode())
                ? SLIDE_OFFSET_NONE
                : Utils.dpToPixels(getContext(), 60);

        dragHelper.smoothSlideViewTo(findViewById(R.id.content_layout),
                minSlide,
                findViewById(R.id.content_layout).getTop());
        invalidate();
    }

    public final boolean isNarrowDrawerMode() {
        return Utils.isTablet(getContext()) && !Utils.isLandscape(getContext());
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // While the helper is still moving the view, posting another frame keeps computeScroll
        // running until it settles.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Only tablets get margins: landscape hides menu_button2 and uses a 300dp start margin,
     * portrait shows it with 60dp.
     */
    public final void updateLayoutMargins() {
        if (Utils.isTablet(getContext())) {
            ConstraintLayout mangaLayout = findViewById(R.id.content_layout);

            FrameLayout.LayoutParams menuParams = (LayoutParams) mangaLayout.getLayoutParams();
            if (Utils.isLandscape(getContext())) {
                findViewById(R.id.menu_button2).setVisibility(GONE);
                menuParams.setMarginStart(Utils.dpToPixels(getContext(), 300));
            } else {
                findViewById(R.id.menu_button2).setVisibility(VISIBLE);
                menuParams.setMarginStart(Utils.dpToPixels(getContext(), 60));
            }

            mangaLayout.setLayoutParams(menuParams);
            mangaLayout.requestLayout();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutMargins();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int minSlide = (!Utils.isMidSizeScreen(getContext()) && !isNarrowDrawerMode())
                ? SLIDE_OFFSET_NONE
                : Utils.dpToPixels(getContext(), 60);

        // keeps the content view out of the way while the drawer is open
        if (opened && findViewById(R.id.content_layout).getLeft() == minSlide) {
            // With a 300 px drawer and minSlide 0, an open content view found at 0 is shifted 300
            // px right.
            findViewById(R.id.content_layout).offsetLeftAndRight(
                    findViewById(R.id.drawer_layout).getWidth() - minSlide);
        }

        if (findViewById(R.id.opacity_fg) != null) {
            // The overlay's click listener is set again on every draw.
            findViewById(R.id.opacity_fg).setClipToOutline(true);
            findViewById(R.id.opacity_fg).setOnClickListener(new ContentSlideButtonListener(this, 1));
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }

        // Any exception from the helper means the event is not intercepted.
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            dragHelper.processTouchEvent(ev);
            // Returning true keeps later events of the gesture coming here; an
            // IllegalArgumentException returns false.
            return true;
        } catch (IllegalArgumentException ignored) {}
        return false;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Margins are redone for the new size.
        updateLayoutMargins();
    }
}
