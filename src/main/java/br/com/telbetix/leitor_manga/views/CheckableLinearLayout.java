/*
 * A checkable tile built in code: it reads a label and an icon from its XML attributes, stacks an
 * icon view and a bottom-aligned, one-line label inside the frame, and shows its check state only
 * through its background.
 */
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


public class CheckableLinearLayout extends FrameLayout implements Checkable {
  public boolean checked;

  public CheckableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs, R.style.CheckableIcon);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
    String text = a.getString(6);
    // Attributes are read by their position in the styleable array; with no icon given, ic_book is
    // shown.
    int icon = a.getResourceId(4, R.drawable.ic_book);

    ImageView iconImage = new ImageView(new ContextThemeWrapper(context, R.style.CheckableIconIcon), null, R.style.CheckableIconIcon);
    iconImage.setImageResource(icon);
    addView(iconImage);

    TextView label = new TextView(new ContextThemeWrapper(context, R.style.CheckableIconText), null, R.style.CheckableIconText);
    label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    label.setLines(1);
    label.setEllipsize(TextUtils.TruncateAt.END);
    label.setText(text);

    addView(label);

    a.recycle();
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean b) {
    checked = b;
    // The background is set only here, so until the first setChecked call the tile keeps the one
    // it was built with.
    setBackgroundResource(checked ? R.drawable.checkable_icon_bg_checked : R.drawable.checkable_icon_bg);
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }
}
