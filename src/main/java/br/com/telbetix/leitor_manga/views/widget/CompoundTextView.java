/*
 * Caps the size of a text view's compound drawables at a maximum width and height from attributes
 * while keeping each drawable's aspect ratio. The constructor rescales the drawables already set
 * from XML. Every later setCompoundDrawablesRelative call goes through the same scaling before it
 * reaches the superclass.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.telbetix.leitor_manga.R;

import java.util.Arrays;

public class CompoundTextView extends AppCompatTextView {

    /**
     * -1 when the attribute is absent; zero or less means no limit on that side.
     */
    public int maxWidth;
    public int maxHeight;

    public CompoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompoundTextView, 0, 0);
        try {
            maxWidth = typedArray.getDimensionPixelSize(1, -1);
            maxHeight = typedArray.getDimensionPixelSize(0, -1);
        } finally {
            typedArray.recycle();
        }

        // With neither limit set, the drawables keep their bounds.
        if (maxWidth <= 0 && maxHeight <= 0) return;

        Drawable[] drawables = this.getCompoundDrawablesRelative();

        for (Drawable d : drawables) {
            if (d == null) continue;
            Rect bounds = d.getBounds();

            // E.g. 100x50 bounds, maxWidth 40, maxHeight 15: ratio 0.5, the width step gives
            // 40x20, and the height step then gives 15 tall and 30 wide.
            float aspectRatio = (float) bounds.height() / (float) bounds.width();
            float w = bounds.width();
            float h = bounds.height();

            if (maxWidth > 0 && w > maxWidth) {
                w = maxWidth;
                h = aspectRatio * maxWidth;
            }

            if (maxHeight > 0 && h > maxHeight) {
                h = maxHeight;
                w = maxHeight / aspectRatio;
            }

            // Only right and bottom move, so each drawable stays anchored at its left and top.
            bounds.right = bounds.left + Math.round(w);
            bounds.bottom = bounds.top + Math.round(h);

            d.setBounds(bounds);
        }
        // The non-intrinsic setter keeps the bounds just computed instead of resetting them to
        // intrinsic size.
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public final void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        // Any call made before the constructor reads the limits sees both at 0 and scales nothing,
        // which is why the constructor runs its own pass.
        for (Drawable d : Arrays.asList(start, top, end, bottom)) {
            if (d == null) continue;
            Rect bounds = d.getBounds();

            float aspectRatio = (float) bounds.height() / (float) bounds.width();
            float w = bounds.width();
            float h = bounds.height();

            if (maxWidth > 0 && w > maxWidth) {
                w = maxWidth;
                h = aspectRatio * maxWidth;
            }

            if (maxHeight > 0 && h > maxHeight) {
                h = maxHeight;
                w = maxHeight / aspectRatio;
            }

            bounds.right = bounds.left + Math.round(w);
            bounds.bottom = bounds.top + Math.round(h);

            d.setBounds(bounds);
        }
        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }
}
