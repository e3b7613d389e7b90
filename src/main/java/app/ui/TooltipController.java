/*
 * Shows a text tooltip in its own window next to an anchor view, either after a long press or
 * after a hover pointer rests for the long-press timeout. The constructor installs the controller
 * as the anchor's long-click and hover listener. Hover moves schedule showRunnable through
 * setPendingTooltip; show builds a TooltipPopup, positions it, adds it through WindowManager and
 * schedules hideRunnable; hide undoes those steps. The two static fields are shared by every
 * controller, so at most one tooltip is pending and at most one is shown at a time.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import app.ui.listeners.UiRefreshRunnable;

import br.com.telbetix.leitor_manga.R;

import androidx.core.view.ViewCompat;

/**
 * A controller for a tooltip attached to an anchor view.
 *
 * <p>It depends only on the anchor view that triggers the tooltip and the text to display. It
 * handles the show and hide delays, as well as the position depending on the touch location.
 */
public final class TooltipController
        implements View.OnLongClickListener, View.OnHoverListener, View.OnAttachStateChangeListener {

    // The tooltip that is currently shown.
    public static TooltipController hoveredTooltip = null;

    // The tooltip waiting for the long-press timeout before it is shown.
    public static TooltipController pendingLongPressTooltip = null;

    /**
     * Replaces the single pending tooltip: the previous one's showRunnable is removed from its
     * anchor, and a non-null new one is posted to run after the long-press timeout. Passing null
     * only cancels.
     */
    public static void setPendingTooltip(TooltipController tooltip) {
        if (pendingLongPressTooltip != null) {
            pendingLongPressTooltip.anchorView.removeCallbacks(pendingLongPressTooltip.showRunnable);
        }
        pendingLongPressTooltip = tooltip;
        if (pendingLongPressTooltip != null) {
            pendingLongPressTooltip.anchorView.postDelayed(
                    pendingLongPressTooltip.showRunnable,
                    ViewConfiguration.getLongPressTimeout());
        }
    }

    public final View anchorView;

    public final CharSequence tooltipText;

    /**
     * Used by the delayed hover path, so tooltips shown through it count as not from touch.
     */
    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show(/* fromTouch= */ false);
        }
    };
    /**
     * Posted by show with the computed timeout, and removed by hide and before each new post.
     */
    public final Runnable hideRunnable = new UiRefreshRunnable(this, 13);

    /**
     * Non-null only between show and hide; onHover uses it to ignore hover moves while a tooltip
     * is up.
     */
    public TooltipPopup popup;

    // The location of the last hover event within the anchor view.
    public int hoverX;
    public int hoverY;

    /** {@code true} if the popup is currently shown after a long press. */
    public boolean fromTouch;

    // The maximum delta between the hover position of two ACTION_HOVER_MOVE events above which it is
    // considered a move.
    public final int touchSlop;

    /**
     * Returns true, so the long press is consumed here.
     */
    @Override
    public boolean onLongClick(View v) {
        // Place the tooltip from the center of the view.
        hoverX = v.getWidth() / 2;
        hoverY = v.getHeight() / 2;
        show(/* fromTouch= */ true);
        return true;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {

    // While a tooltip shown by long press is up, hover events are ignored entirely, so hover exit
    // does not hide it.
    if (popup != null && fromTouch) {
        return false;
    }

        AccessibilityManager manager =
            (AccessibilityManager) anchorView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With touch exploration on, touches arrive as hover events, so the hover logic stands
        // aside.
        if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
        return false;
    }

        switch (event.getAction()) {
        case MotionEvent.ACTION_HOVER_MOVE:
            // A move counts only when it goes past touchSlop on either axis from the last recorded
            // point. E.g. with a slop of 16, going from (0,0) to (10,20) counts and restarts the
            // pending delay. The tooltip therefore appears only after the pointer rests for the
            // long-press timeout.
            if (anchorView.isEnabled() && popup == null) {
            int newX = (int) event.getX();
            int newY = (int) event.getY();
            boolean moved = false;
            if (Math.abs(newX - hoverX) > touchSlop || Math.abs(newY - hoverY) > touchSlop) {
                hoverX = newX;
                hoverY = newY;
                moved = true;
            }
            if (moved) {
                setPendingTooltip(this);
            }
        }
            break;
        // Leaving the anchor clears the stored point and hides or cancels this controller's
        // tooltip.
        case MotionEvent.ACTION_HOVER_EXIT:
            reset();
            hide();
            break;
        default:
            break;
    }

    // Never consumes hover events.
    return false;
}

    @Override
    public void onViewAttachedToWindow(View v) {}

    /**
     * This listener is registered only while a popup is shown, so detaching the anchor takes the
     * popup down.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        hide();
    }

    /**
     * Replaces any long-click and hover listeners already on the anchor; those listener references
     * keep the controller reachable.
     */
    public TooltipController(View anchorView, CharSequence tooltipText) {
        this.anchorView = anchorView;
        this.tooltipText = tooltipText;
        touchSlop =
                ViewConfiguration.get(anchorView.getContext()).getScaledPagingTouchSlop();
        reset();
        anchorView.setOnLongClickListener(this);
        anchorView.setOnHoverListener(this);
    }

    public void reset() {
        hoverX = 0;
        hoverY = 0;
    }

    /**
     * Only the currently shown controller dismisses its popup and drops its attach listener. A
     * pending show for this controller is cancelled, and hideRunnable is always removed, so
     * calling hide with nothing shown changes nothing.
     */
    public void hide() {
        if (hoveredTooltip == this) {
            hoveredTooltip = null;
            if (popup != null) {
                popup.dismiss();
                popup = null;
                reset();
                anchorView.removeOnAttachStateChangeListener(this);
            }
        }
        if (pendingLongPressTooltip == this) {
            TooltipController.setPendingTooltip(null);
        }
        anchorView.removeCallbacks(hideRunnable);
    }

    public void show(boolean fromTouch) {
        // Without a window there is no token for the popup, so nothing is shown or scheduled.
        if (!ViewCompat.isAttachedToWindow(anchorView)) {
            return;
        }

        // Cancels any pending hover show, including this controller's own, before taking the
        // single shown slot from the previous tooltip.
        setPendingTooltip(null);

        if (TooltipController.hoveredTooltip != null) {
            TooltipController.hoveredTooltip.hide();
        }
        TooltipController.hoveredTooltip = this;

        this.fromTouch = fromTouch;
        // A fresh popup is inflated on every show.
        popup = new TooltipPopup(anchorView.getContext());

        int anchorX = hoverX;
        int anchorY = hoverY;

        // If a tooltip is already showing, dismiss it.
        if (popup.view.getParent() != null) {
            popup.dismiss();
        }
        popup.textView.setText(tooltipText);

        WindowManager.LayoutParams layoutParams = popup.layoutParams;
        // The sub-panel window attaches under the anchor's application window token.
        layoutParams.token = anchorView.getApplicationWindowToken();

        int tooltipPrecisionAnchorThreshold = popup.context.getResources()
                .getDimensionPixelOffset(R.dimen.tooltip_precise_anchor_threshold);
        // For an anchor narrower than the threshold, the horizontal hover position is ignored and
        // the tooltip centers on the anchor.
        if (anchorView.getWidth() < tooltipPrecisionAnchorThreshold) {
            anchorX = anchorView.getWidth() / 2;
        }
        // Vertical span of the anchor that the tooltip is placed above or below.
        int anchorBottom;
        int anchorTop;
        // Tall anchors use a band around the hover point; e.g. hoverY 300 with an extra offset of
        // 24 gives 276 to 324. Shorter anchors use their whole height, from 0 to height.
        if (anchorView.getHeight() >= tooltipPrecisionAnchorThreshold) {
            int tooltipPreciseAnchorExtraOffset = popup.context.getResources()
                    .getDimensionPixelOffset(R.dimen.tooltip_precise_anchor_extra_offset);
            anchorBottom = anchorY + tooltipPreciseAnchorExtraOffset;
            anchorTop = anchorY - tooltipPreciseAnchorExtraOffset;
        } else {
            anchorBottom = anchorView.getHeight();
            anchorTop = 0;
        }
        // With CENTER_HORIZONTAL gravity, layoutParams.x is an offset from the window center,
        // which is why half the root width is subtracted below.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        int yOffset = popup.context.getResources().getDimensionPixelOffset(
                fromTouch ? R.dimen.tooltip_y_offset_touch : R.dimen.tooltip_y_offset_non_touch);
        View rootView = anchorView.getRootView();
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        // When the root is not a TYPE_APPLICATION window, the context wrappers are walked to find
        // the hosting Activity, and its decor view becomes the root.
        if (!(lp instanceof WindowManager.LayoutParams)
                || ((WindowManager.LayoutParams) lp).type != WindowManager.LayoutParams.TYPE_APPLICATION) {
            // Use the decor view of the hosting activity, if any.
            for (Context context = anchorView.getContext(); context instanceof ContextWrapper;
                    context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    rootView = ((Activity) context).getWindow().getDecorView();
                    break;
                }
            }
        }

        if (rootView != null) {
            Rect displayFrame = popup.displayFrame;
            rootView.getWindowVisibleDisplayFrame(displayFrame);

            // A frame whose left and top are both negative is replaced by the full display size.
            // Its top is the status bar height, or 0 if that dimension is not found.
            if (displayFrame.left < 0 && displayFrame.top < 0) {
                Resources res = popup.context.getResources();
                int statusBarHeightId =
                        res.getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = 0;
                if (statusBarHeightId != 0) {
                    statusBarHeight = res.getDimensionPixelSize(statusBarHeightId);
                }

                DisplayMetrics metrics = res.getDisplayMetrics();
                displayFrame.set(0, statusBarHeight, metrics.widthPixels, metrics.heightPixels);
            }

            int[] anchorLocation = popup.anchorLocation;
            int[] rootLocation = popup.rootLocation;
            rootView.getLocationOnScreen(rootLocation);
            anchorView.getLocationOnScreen(anchorLocation);
            // Converts the anchor's screen position into coordinates relative to the root view.
            anchorLocation[0] -= rootLocation[0];
            anchorLocation[1] -= rootLocation[1];
            // E.g. an anchor at x 100 in the root, anchorX 40 and a root width of 1080 give 140 -
            // 540 = -400, which puts the tooltip center at x 140.
            layoutParams.x = anchorLocation[0] + anchorX - rootView.getWidth() / 2;

            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measured unconstrained to learn the tooltip height before choosing above or below.
            popup.view.measure(spec, spec);
            int tooltipHeight = popup.view.getMeasuredHeight();
            int yAbove = anchorLocation[1] + anchorTop - yOffset - tooltipHeight;
            int yBelow = anchorLocation[1] + anchorBottom + yOffset;
            // Touch prefers above the finger and falls back to below when above would go past the
            // top. Hover prefers below and goes above only when below would overflow the frame.
            // E.g. anchor top 50, anchorTop 0, offset 16 and height 60 give yAbove -26, so a touch
            // tooltip goes below.
            if (fromTouch
                    ? yAbove >= 0
                    : yBelow + tooltipHeight > displayFrame.height()) {
                layoutParams.y = yAbove;
            } else {
                layoutParams.y = yBelow;
            }
        }

        WindowManager wm = (WindowManager) popup.context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(popup.view, layoutParams);
        anchorView.addOnAttachStateChangeListener(this);

        // Touch tooltips hide after 2500 ms. Hover ones hide after 15000 ms, or 3000 ms when the
        // lowest system UI visibility bit is set, minus the long-press timeout already waited;
        // e.g. a 500 ms timeout gives 14500.
        long timeout;
        if (this.fromTouch) {
            timeout = 2500;
        } else if ((ViewCompat.getWindowSystemUiVisibility(anchorView) & 1) == 1) {
            timeout = 3000 - ViewConfiguration.getLongPressTimeout();
        } else {
            timeout = 15000 - ViewConfiguration.getLongPressTimeout();
        }
        // Removing first keeps at most one hide scheduled on the anchor.
        anchorView.removeCallbacks(hideRunnable);
        anchorView.postDelayed(hideRunnable, timeout);
    }
}
