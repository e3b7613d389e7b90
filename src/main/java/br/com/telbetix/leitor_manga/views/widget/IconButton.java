/*
 * Checkable button built in code: a frame holding a horizontal row of a 38 dp icon and a one-line
 * label, with background and foreground drawables from resources. The constructor reads text,
 * tooltip, icon and direction from attributes and builds the row. setChecked refreshes the
 * drawable state so onCreateDrawableState can add state_checked, which lets those drawables show
 * the checked flag; setEnabled re-tints the icon.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.TooltipHelper;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class IconButton extends FrameLayout implements Checkable {

    /**
     * Read by isChecked and folded into the drawable state; changed only through setChecked or
     * toggle.
     */
    public boolean checked;
    public ImageView image;
    public TextView textView;

    public IconButton(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setClickable(true);

        LinearLayout horizontalLayout = new LinearLayout(this.getContext());
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        setClickable(true);
        setFocusable(true);
        // Padding is in raw pixels, unlike the dp sizes used below.
        setPadding(16, 8, 8, 8);
        setBackgroundResource(R.drawable.icon_button_background);
        setForeground(getResources().getDrawable(R.drawable.icon_button_foreground, getContext().getTheme()));

        // Attributes are read by styleable index; the icon falls back to the book drawable and
        // direction to left-to-right.
        TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.IconButton);

        final String text = args.getString(2);
        final String tooltip = args.getString(3);
        final int icon = args.getResourceId(1, R.drawable.ic_book);
        Drawable iconDrawable = ResourcesCompat.getDrawable(getResources(), icon, getContext().getTheme());

        boolean isRtl = args.getBoolean(0, false);

        ImageView imageView = new ImageView(new ContextThemeWrapper(context, R.style.CheckableIconIcon));
        // A 38 dp box with 8 dp padding on each side leaves 22 dp for the drawable.
        int iconSize = Utils.dpToPixels(context, 38);
        int iconPadding = Utils.dpToPixels(context, 8);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        imageView.setImageDrawable(iconDrawable);
        // mutate gives this drawable its own state, so tinting it in setEnabled leaves other
        // drawables from the same resource unchanged.
        iconDrawable.mutate();

        TextView textView = new TextView(context);

        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // If the font can't be loaded, the default typeface stays.
        try {
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.google_sans_medium));
        } catch (Exception ignored) {
        }

        // One line, cut with a trailing ellipsis when it is too long.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLines(1);
        int pad = Utils.dpToPixels(context, 5);
        textView.setPadding(pad, 0, pad, 0);

        if (text != null) {
            textView.setText(text);
        }

        this.textView = textView;
        this.image = imageView;
        
        // Children inherit this direction, so RTL places the icon to the right of the text.
        this.setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        
        horizontalLayout.addView(imageView);
        horizontalLayout.addView(textView);
        this.addView(horizontalLayout);

        if (tooltip != null) {
            TooltipHelper.setTooltip(this, tooltip);
        }

        args.recycle();
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The tint is chosen from one of two fixed colours by the new enabled state and set before
        // super runs.
        DrawableCompat.setTint(image.getDrawable(), Color.parseColor(enabled ? "#ff616161" : "#ff999999"));
        super.setEnabled(enabled);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Rebuilds the drawable state, so the background and foreground pick up the new flag.
        refreshDrawableState();
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
            mergeDrawableStates(drawableState, new int[]{android.R.attr.state_checked});
        return drawableState;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    public void setSrc(int value) {
        image.setImageResource(value);
    }

    public void setText(int value) {
        textView.setText(value);
    }

    public void setText(String value) {
        textView.setText(value);
    }
}
