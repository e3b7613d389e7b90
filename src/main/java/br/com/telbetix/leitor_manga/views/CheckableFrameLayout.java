package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;


public class CheckableFrameLayout extends FrameLayout implements Checkable {

    public boolean checked;

    public CheckableFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0, R.style.CheckableIcon);

        TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.CheckableFrameLayout);

        // Indices 9 and 7 are positions in R.styleable.CheckableFrameLayout and must match
        // its order. A missing icon falls back to ic_book.
        String title = attr.getString(9);
        int icon = attr.getResourceId(7, R.drawable.ic_book);

        // Children get themed contexts so their styles apply even though they are built in code.
        ContextThemeWrapper iconCtx = new ContextThemeWrapper(context, R.style.CheckableIconIcon);
        ImageView iconView = new ImageView(iconCtx, null, R.style.CheckableIconIcon);
        iconView.setImageResource(icon);
        // The icon is added before the text, so the text draws above it. It takes the size that
        // CheckableIconIcon gives (32dp), at the top, leaving the bottom to the text.
        int iconSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
        this.addView(iconView, new LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        ContextThemeWrapper textCtx = new ContextThemeWrapper(context, R.style.CheckableIconText);
        TextView textView = new TextView(textCtx, null, R.style.CheckableIconText);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(title);
        this.addView(textView);

        // Recycled only after all attributes have been read.
        attr.recycle();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The background is set again on every call, even when the state is unchanged.
        checked = isChecked;

        setBackgroundResource((checked) ? R.drawable.checkable_icon_bg_checked : R.drawable.checkable_icon_bg);
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
