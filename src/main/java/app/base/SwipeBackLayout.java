/*
 * Lets the user close a fragment by dragging its content view to the right, drawing a fading scrim
 * over the uncovered strip. A ViewDragHelper, fed by the touch overrides, moves the child whose id
 * matches content between 0 and screenWidth. On release the callback settles the view fully open
 * or back to 0, and computeScroll advances that settle frame by frame. When dragging stops with
 * the content off its origin, the fragment's activity pops its back stack. When enabled is false,
 * the callback pins the content at 0 and ignores releases.
 */
package app.base;

import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class SwipeBackLayout extends FrameLayout {

    public int screenWidth;
    public float maxScrimAlpha = 0.8f;
    public View content;
    public Paint scrimPaint;
    public ViewDragHelper dragHelper;
    public boolean enabled = true;

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            return child.getId() == content.getId();
        }

        @Override
        public final int getViewHorizontalDragRange(View child) {
            return screenWidth;
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            if (!enabled)
                return 0;
            // Limits the drag to the range 0 to screenWidth, so the content can only move right of
            // its origin.
            return Math.max(0, Math.min(screenWidth, left));
        }

        @Override
        public final void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (!enabled)
                return;
            // threshold is a quarter of the layout width, e.g. 270 px for 1080 px; fastX and fastY
            // compare speeds against 2400 px per second.
            int left = releasedChild.getLeft(), threshold = (int) (getWidth() * 0.25f);
            boolean fastX = Math.abs(xvel) > 2400, fastY = Math.abs(yvel) > 2400;
            // Settle fully open or closed depending on the fling speed and the current position
            int left_ = xvel > 0 ? fastX && !fastY || left > threshold ? screenWidth : 0 : xvel == 0 && left > threshold ? screenWidth : 0;
            dragHelper.settleCapturedViewAt(left_, releasedChild.getTop());
            invalidate();
        }

        @Override
        public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Update the scrim's alpha
            float scrimAlpha = StringUtils.interpolate(maxScrimAlpha, 0, 1 - ((float) left / screenWidth), 0f);
            // The interpolated alpha is scaled to 0..255, e.g. 0.8 gives 204.
            scrimPaint.setAlpha((int) (255 * scrimAlpha));
            // Update the scrim's space (which is between 0 and the current content's position)
            Rect rect = new Rect();
            rect.set(0, 0, content.getLeft(), getMeasuredHeight());
            // Only the strip between 0 and the content's left edge is redrawn, since onDraw paints
            // the scrim there alone.
            invalidate(rect);
        }

        @Override
        public final void onViewDragStateChanged(int state) {
            // State 0 is ViewDragHelper.STATE_IDLE, reached after a settle, so a nonzero left
            // means the content ended open and the fragment is popped, provided it is still
            // attached to an activity.
            if (state == 0) {
                if (content.getLeft() != 0 && fragment.getActivity() != null)
                    fragment.requireActivity().getSupportFragmentManager().popBackStack();
            }
            // State 1 is STATE_DRAGGING: the content is raised 8 dp while held and flattened again
            // at idle.
            if (state == 1)
                content.setElevation(Utils.dpToPixels(getContext(), 8));
            if (state == 0)
                content.setElevation(0);
        }
    };
    public Fragment fragment;

    public SwipeBackLayout(Fragment dialogFragment, View contentViewChild) {
        super(dialogFragment.requireContext());
        this.fragment = dialogFragment;
        this.content = contentViewChild;
        // FrameLayout skips onDraw by default; without this the scrim would never be painted.
        this.setWillNotDraw(false);
        // Uses the display's pixel width, not the layout's; onConfigurationChanged refreshes it
        // after rotation.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        float edge = getResources().getDisplayMetrics().density * 400;
        // 1. Create a new drag helper
        dragHelper = ViewDragHelper.create(this, dragCallback);
        // Flings slower than 400 dp per second, in pixels, are reported as zero velocity, which
        // sends onViewReleased into its position-only branch.
        dragHelper.setMinVelocity(edge);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // 2. Don't split touch events between children
        setMotionEventSplittingEnabled(false);
        // 3. Set up the scrim paint
        scrimPaint = new Paint();
        // The scrim is white for the classic_light theme and black for any other, starting at
        // alpha 204.
        scrimPaint.setColor(KuroReaderApp.getInstance().prefs.getTheme().equals("classic_light") ? Color.WHITE : Color.BLACK);
        scrimPaint.setAlpha((int) (255 * maxScrimAlpha));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag read by the drag callback; super is not called, so the view's own
        // enabled state is unchanged.
        this.enabled = enabled;
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // continueSettling(true) steps the settle animation, and another frame is posted until it
        // reports completion.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Any exception from the helper is swallowed and the event is not intercepted, leaving it
        // to the children.
        try {
            ret = dragHelper.shouldInterceptTouchEvent(event);
        } catch (Exception ignored) {
        }
        return ret;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            // Consumes every event the helper accepts so the drag keeps receiving the gesture; an
            // IllegalArgumentException from it returns false instead.
            dragHelper.processTouchEvent(event);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Draw the scrim.
        canvas.drawRect(0, 0, content.getLeft(), getMeasuredHeight(), scrimPaint);
    }
}
