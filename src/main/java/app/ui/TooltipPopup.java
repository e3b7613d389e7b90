/*
 * Holds the tooltip window's view, its text view and preset WindowManager.LayoutParams.
 * TooltipController fills in the token, gravity and position before adding the view, and dismiss
 * removes it. The location arrays and the rect are scratch space that TooltipController.show
 * reuses for each placement.
 */
package app.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

/** Window that shows the text of a tooltip. */
public final class TooltipPopup {

    public final Context context;

    public final View view;

    public final TextView textView;

    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public final int[] anchorLocation = new int[2];
    public final int[] rootLocation = new int[2];
    public final Rect displayFrame = new Rect();

    public TooltipPopup(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.tooltip, null);
        textView = (TextView) view.findViewById(R.id.message);

        layoutParams.setTitle(TooltipPopup.class.getSimpleName());
        layoutParams.packageName = this.context.getPackageName();
        // A sub-panel window type, so it needs the parent window token that TooltipController sets
        // before adding the view.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations =  R.style.Tooltip_Animation;
        // Neither touchable nor focusable, so input goes to the windows underneath and focus stays
        // where it was.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public void dismiss() {
        // The view has a parent only after addView, so calling dismiss before show or a second
        // time does nothing.
        if (view.getParent() != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(view);
        }
    }
}
