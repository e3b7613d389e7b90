/*
 * Reads its icon, sizes, padding, label, tooltip and checked flag from styled attributes once, in
 * the constructor, and paints everything itself in onDraw instead of using child views. Colours
 * come from theme attributes resolved on each draw through resolveThemeColor, so they follow the
 * current theme and the enabled state. The checked flag drives both the painting and the
 * state_checked drawable state added in onCreateDrawableState.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.TooltipHelper;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Checkable view that paints one themed icon inside an iconWidth x iconHeight box, plus a rounded
 * bar at the left edge while checked.
 * The label (text attribute) is drawn under the icon box, which is centred across the view.
 */
public class AdvancedActionButton extends View implements Checkable {
    /**
     * Extra state merged into the drawable state while checked, so state-list backgrounds can show
     * the checked look.
     */
    public final static int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };

    /**
     * Icon box size in pixels, fixed at construction, with a default of 46 dp each way.
     */
    public final float iconWidth;
    public final float iconHeight;

    public int iconResId;
    /**
     * Inset in pixels from each side of the icon box to the drawable's bounds.
     */
    public int iconPadding;

    public String tooltipText;
    /**
     * Mode 1 attaches tooltipText through TooltipHelper; any other value attaches nothing.
     */
    public int tooltipMode;

    public boolean checked;

    public String label;
    public float labelSize;

    public AdvancedActionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0, 0);
        setFocusable(true);
        setClickable(true);

        TypedArray array;

        if(attrs != null) {
            array = context.obtainStyledAttributes(attrs, R.styleable.AdvancedActionButton);
        } else {
            // Without XML attributes, the values come from the CurrentTheme style instead.
            array = context.obtainStyledAttributes(R.style.CurrentTheme, R.styleable.AdvancedActionButton);
        }

        // The indexes are positions in the AdvancedActionButton styleable array; ID_NULL means no
        // icon is drawn.
        iconResId = array.getResourceId(0, Resources.ID_NULL);

        tooltipText = array.getString(6);
        tooltipMode = array.getInt(10, 0);

        iconWidth = array.getDimension(3, Utils.dpToPixels(46));
        iconHeight = array.getDimension(4, Utils.dpToPixels(46));

        String text = array.getString(9);
        label = text;
        labelSize = array.getDimension(1, Utils.dpToPixels(getContext(), 12));
        int textAppearance = array.getInt(8, 0);
        boolean icon = array.getBoolean(7, false);

        checked = array.getBoolean(5, false);
        iconPadding = array.getDimensionPixelSize(2, Utils.dpToPixels(getContext(), 11));

        // Recycled only after every attribute has been read, because the TypedArray can't be used
        // afterwards.
        array.recycle();

        switch (tooltipMode) {
            case 1:
                TooltipHelper.setTooltip(this, tooltipText);
                break;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The icon box and its label are centred across the tab.
        int saved = canvas.save();
        canvas.translate((getWidth() - iconWidth) / 2f, 0);
        // Draw icon if available
        if(iconResId != Resources.ID_NULL) {
            // The drawable is loaded on every draw with the current theme, so a theme change shows
            // on the next invalidate.
            @SuppressLint("DrawAllocation")
            Drawable icon = ResourcesCompat.getDrawable(getResources(), iconResId, getContext().getTheme());
            if(icon != null) {
                // Its own copy: a tint on the shared drawable (white on the checked tab) showed on
                // every other view that draws the same icon.
                icon.mutate();
                // The tint follows the enabled state: iconColor when enabled, iconColorDisabled
                // otherwise.
                DrawableCompat.setTintList(icon, ColorStateList.valueOf(
                        resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)
                ));
                // The bounds are the box inset by iconPadding on each side; a 46 dp box with 11 dp
                // padding leaves a 24 dp icon.
                icon.setBounds(iconPadding, iconPadding, (int) (iconWidth - iconPadding), (int) (iconHeight - iconPadding));

                if(checked) {
                    // When checked, this tint replaces the one set above.
                    icon.setTint(resolveThemeColor(R.attr.appIconColorLightInverse));
                }

                icon.mutate().draw(canvas);
            }
        }

        // Draw the checked indicator bar
        if(checked) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(resolveThemeColor(R.attr.appIconColorLightInverse));
            paint.setStyle(Paint.Style.FILL);

            // The bar spans the middle third of the icon height. At 138 px high, vAdj is 46, so it
            // runs from 46 to 92 and sits at x 5..15 inside the translated box.
            int vAdj = (int) (iconHeight / 3.0f);
            canvas.drawRoundRect(new RectF(5, vAdj, 15, (iconHeight - vAdj)), 20, 20, paint);
        }

        // The label under the icon, in the icon's colour.
        if(label != null) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(labelSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(resolveThemeColor(checked ? R.attr.appIconColorLightInverse : R.attr.iconColor));
            // Because the text is centre-aligned, x is the middle of the icon box; the baseline
            // sits half the label size below the bottom of the box.
            canvas.drawText(label, iconWidth / 2f, iconHeight + labelSize / 2f, textPaint);
        }
        // Restoring to the saved count undoes the centring translation before any later drawing.
        canvas.restoreToCount(saved);
    }

    /**
     * Returns the raw data word of the resolved theme attribute, which is a colour only when the
     * attribute resolves to one.
     */
    public final int resolveThemeColor(@AttrRes int id) {
        final TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(id, value, true);
        return value.data;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(getParent() instanceof VerticalTabLayout) {
            // Do nothing
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if(isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshing the drawable state and invalidating make both the background states and
        // onDraw show the new value.
        this.checked = checked;
        refreshDrawableState();
        invalidate();
    }

    @Override
    public final void toggle() {
        this.checked = !checked;
    }

    public void setOnCheckItemChangeListener(OnCheckItemChangeListener checkItemChangeListener) {
    }

    public interface OnCheckItemChangeListener {
    }
}
