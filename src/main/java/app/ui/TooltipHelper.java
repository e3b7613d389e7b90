/*
 * Attaches or removes a tooltip on a view. Empty or null text hides any tooltip for that view and
 * clears its long-click and hover handling; other text installs a new TooltipController as the
 * view's listeners.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

/** TooltipHelper allows to attach a custom tooltip to a view. */
public final class TooltipHelper {
    public static void setTooltip(View view, CharSequence tooltipText) {

    // A pending hover show for this view is cancelled in both branches, so the old text can't
    // appear after the change.
    TooltipController prev = TooltipController.pendingLongPressTooltip;
        if (prev != null && prev.anchorView == view) {
        TooltipController.setPendingTooltip(null);
    }
        if (TextUtils.isEmpty(tooltipText)) {
        TooltipController prevHover = TooltipController.hoveredTooltip;
        if (prevHover != null && prevHover.anchorView == view) {
            prevHover.hide();
        }
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setOnHoverListener(null);
    } else {
        new TooltipController(view, tooltipText);
    }
}
}
