/*
 * Draws a round, checkable button: a tinted icon, an optional text label under it, and a
 * translucent fill while checked. The constructor reads the styled attributes, sets the label and
 * tooltip, builds the fill paint through setChecked and then loads the icon. On each frame, onDraw
 * re-tints and draws the icon, and hands icon layout to drawLabel whenever a label is set. Later
 * calls to setIcon, setChecked, setLabel and setTooltip change these shared fields and invalidate
 * the view.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import android.view.ContextThemeWrapper;

import app.ui.BackButtonListener;
import app.ui.CircleOutlineProvider;
import app.ui.TooltipHelper;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.core.content.res.ResourcesCompat;

public class CircleButton extends View {

    /**
     * Rounded-rectangle clip over the attribute width by height with 150 px corner radii, built
     * once in the constructor and applied in dispatchDraw.
     */
    public final Path clipPath;
    /**
     * Drawing size comes from the attributes, not from measurement; onDraw uses it for the default
     * icon bounds, and drawLabel falls back to it only while the view has no measured size.
     */
    public final float width;
    public final float height;
    /**
     * Any nonzero value makes the constructor install a BackButtonListener as the click listener;
     * 0 leaves clicks unhandled here.
     */
    public final int clickAction;
    public final String tooltip;


    public float progress = 0f;

    /**
     * Returned by getIcon; the constructor replaces the -1 start with the attribute value, or with
     * the book drawable when the attribute is absent.
     */
    public int iconResId = -1;
    /**
     * Pixel inset of the icon from each edge when there is no label; with a label, drawLabel uses
     * it only to cap the icon side at width minus twice this.
     */
    public int iconPadding;

    public boolean checked = false;
    /**
     * Rebuilt on every setChecked call; onDraw draws with it only while checked.
     */
    public Paint fillPaint;
    public RectF outlineRect;
    public Drawable icon;
    /** The word drawn under the icon: the tooltip, else the content description; null draws none. */
    public String label;

    public CircleButton(Context context, AttributeSet attributeSet) {
        // The view itself is built on a wrapper with the Button style, but the attributes below
        // are read through the caller's unwrapped context.
        super(new ContextThemeWrapper(context, R.style.Button), attributeSet, 0);

        setFocusable(true);
        setClickable(true);

        final TypedArray args;
        // Without XML attributes, the values come from the CurrentTheme style instead.
        if (attributeSet != null) {
            args = context.obtainStyledAttributes(attributeSet, R.styleable.CircleButton);
        } else {
            args = context.obtainStyledAttributes(R.style.CurrentTheme, R.styleable.CircleButton);
        }

        // Attributes are read by their index in the CircleButton styleable; each default applies
        // when that attribute is absent.
        tooltip = args.getString(10);
        String shortcutKey = args.getString(8);
        iconResId = args.getResourceId(7, R.drawable.ic_book);
        iconPadding = args.getDimensionPixelSize(5, Utils.dpToPixels(11));
        checked = args.getBoolean(3, false);
        clickAction = args.getInt(4, 0);

        float defaultSize = Utils.dpToPixels(46);
        width = args.getDimension(1, defaultSize);
        height = args.getDimension(2, defaultSize);

        // The icon is still null here, so the tint step in setEnabled is skipped; the icon gets
        // its enabled or disabled tint when it is loaded at the end.
        setEnabled(args.getBoolean(0, true));

        // Turned on before setLabel so that a non-null label can switch it back off.
        setClipToOutline(true);
        setLabel(tooltip != null ? tooltip : getContentDescription() != null ? getContentDescription().toString() : null);

        if (tooltip != null) {
            // The shortcut is appended only on a QWERTY keyboard configuration, e.g. tooltip
            // "Open" with key "O" shows "Open (O)"; the label keeps the bare tooltip.
            TooltipHelper.setTooltip(this, shortcutKey != null && shortcutKey.length() != 0 && getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY ? String.format("%s (%s)", tooltip, shortcutKey) : tooltip);
        }

        if (clickAction != 0) setOnClickListener(new BackButtonListener(this));

        // Every attribute read happens above this point; the array must not be used after it is
        // recycled.
        args.recycle();

        // The fill paint must exist when the button starts out checked
        setChecked(checked);

        clipPath = new Path();
        // Built after width and height are final, so later size changes don't reshape the clip.
        clipPath.addRoundRect(new RectF(0, 0f, (float) width, (float) height), 150f, 150f, Path.Direction.CW);

        this.setOutlineProvider(new CircleOutlineProvider(this));

        icon = ResourcesCompat.getDrawable(getResources(), iconResId, getContext().getTheme());
        if (icon != null)
            icon.setTint(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled));
    }


    /**
     * Uses the tooltip read from attributes, not text set later through setTooltip; an empty key
     * or a non-QWERTY keyboard leaves the current tooltip unchanged.
     */
    public void setShortcut(String key) {
        if (key != null && key.length() != 0 && getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
            TooltipHelper.setTooltip(this, String.format("%s (%s)", tooltip, key));
        }
    }

    /**
     * Replaces both the id and the drawable, tinted for the current enabled state; the view is
     * invalidated only when the drawable loaded.
     */
    public void setIcon(int icon) {
        iconResId = icon;
        this.icon = ResourcesCompat.getDrawable(getResources(), icon, getContext().getTheme());
        if (this.icon != null) {
            this.icon.setTint(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled));
            invalidate();
        }
    }

    /**
     * Resolves the attribute through the view context's theme, following references, and returns
     * the resolved data, which for a colour attribute is its ARGB value.
     */
    public final int resolveThemeColor(@AttrRes int colorAttr){
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(colorAttr, tv, true);
        return tv.data;
    }

    @Override
    public final void dispatchDraw(@NonNull Canvas canvas) {
        // Restricts whatever super.dispatchDraw draws to the rounded clip path.
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    public int getIcon() {
        return iconResId;
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        // Default bounds inset by iconPadding on every side, e.g. a 138 px button with padding 33
        // gives 33 to 105; drawLabel, called next, overwrites them when there is a label.
        icon.setBounds(iconPadding, iconPadding, (int) (width - iconPadding), (int) (height - iconPadding));
        if (label != null) drawLabel(canvas);

        if (outlineRect == null) {
            this.outlineRect = new RectF(0f, 0f, width, height);
        }

        // A checked button switches the icon to the inverse tint; an unchecked one draws it in the
        // enabled or disabled tint.
        if (checked) {
            icon.setTint(resolveThemeColor(R.attr.appIconColorLightInverse));
            canvas.drawCircle(width / 2f, width / 2f, 360f, fillPaint);
        } else {
            icon.setTint(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled));
        }

        // Drawn last so the icon sits over the checked fill.
        icon.draw(canvas);

    }

    /**
     * Draws the label at the foot of the button in the icon's colour and sets the icon's bounds in
     * the room above it. The text is made smaller to fit the width, down to 7 sp; a label of several
     * words that still doesn't fit takes two lines.
     */
    public final void drawLabel(Canvas canvas) {
        // Uses the measured size once laid out, and otherwise the attribute size.
        float w = getWidth() > 0 ? getWidth() : width;
        float h = getHeight() > 0 ? getHeight() : height;
        float sp = getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled));
        paint.setTextAlign(Paint.Align.CENTER);
        // Starts at 10 sp and shrinks by half an sp per step while the text is wider than the
        // width less 4 sp, stopping once the size is 7 sp or less; e.g. with sp 2 the size steps
        // 20, 19, 18 and so on, and stops by 14.
        float size = 10 * sp;
        paint.setTextSize(size);
        float fit = w - 4 * sp;
        while (paint.measureText(label) > fit && size > 7 * sp) {
            paint.setTextSize(size -= sp / 2);
        }
        String[] lines = {label};
        // The split point is the first space at or after the middle, else the last space; e.g.
        // "Read later" (length 10) searches from index 4 and finds the space at 4. A space at
        // index 0 never splits.
        int space = label.indexOf(' ', label.length() / 2 - 1);
        if (space < 0) space = label.lastIndexOf(' ');
        if (paint.measureText(label) > fit && space > 0) {
            lines = new String[]{label.substring(0, space), label.substring(space + 1)};
        }
        float lineHeight = size * 1.15f;
        // The last baseline sits 0.35 of the text size above the bottom, and earlier lines stack
        // above it 1.15 sizes apart; e.g. h 138, size 20, two lines: lineHeight 23, baselines 108
        // and 131.
        float y = h - lineHeight * (lines.length - 1) - size * 0.35f;
        for (String line : lines) {
            // Each line is still ellipsized, for text that shrinking and splitting could not fit.
            canvas.drawText(TextUtils.ellipsize(line, paint, fit, TextUtils.TruncateAt.END).toString(), w / 2f, y, paint);
            y += lineHeight;
        }
        // The icon is centred in the room left above the text.
        float room = h - lineHeight * lines.length - 2 * sp;
        // E.g. w and h 138, sp 2, padding 33, two lines of 23: room is 138 - 46 - 4 = 88, side
        // min(72, 84) = 72, left 33, top max(4, 8) = 8.
        int side = (int) Math.min(w - 2 * iconPadding, room - 4 * sp);
        int left = (int) (w - side) / 2;
        int top = (int) Math.max(2 * sp, (room - side) / 2);
        icon.setBounds(left, top, left + side, top + side);
    }

    /**
     * Makes a new paint on each call; the unchecked colour has zero alpha.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(checked ? 0x44aaaaaa : 0x00aaaaaa);
        fillPaint.setStyle(Paint.Style.FILL);

        this.invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-tints at once; onDraw tints again on every draw from the checked and enabled state.
        if (icon != null) {
            icon.setTint(resolveThemeColor(enabled ? R.attr.iconColor : R.attr.iconColorDisabled));
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTooltip(int tooltipResId) {
        setTooltip(getResources().getString(tooltipResId));
    }

    /**
     * Sets the hover tooltip and uses the same text as the label, which also turns off outline
     * clipping when the text is non-null.
     */
    public void setTooltip(String tooltip) {
        TooltipHelper.setTooltip(this, tooltip);
        setLabel(tooltip);
    }

    /** The word under the icon (null: none). The round clip would cut its ends, so it goes with one. */
    public void setLabel(String text) {
        label = text;
        // Clipping is only ever switched off here; a later null label does not turn it back on.
        if (text != null) setClipToOutline(false);
        invalidate();
    }

    public void setTint(String tintColor) {
        // Color.parseColor throws IllegalArgumentException for an unparsable string, before the
        // int overload runs.
        setTint(Color.parseColor(tintColor));
    }

    public void setTint(int tintColor) {
        invalidate();
    }
}
