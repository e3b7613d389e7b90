/*
 * Round checkbox row built by inflating a layout of icon, text, description and expand views into
 * itself, with initial values from styled attributes. The checked state shows both by swapping the
 * icon drawable and through the state_checked drawable state. Inside a CheckableViewGroup,
 * setChecked passes the change to the CollectionPickerListener installed by the group instead of
 * changing the flag itself; anywhere else it updates the flag and the icon directly.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.library.ui.CollectionPickerListener;
import app.ui.listeners.ActionClickListener;
import br.com.telbetix.leitor_manga.R;

public class CheckboxRoundView extends ConstraintLayout implements Checkable {
    public final static int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };

    /**
     * This initialiser runs before the constructor body, which then overwrites the value from the
     * attributes.
     */
    public boolean checked = false;
    public String text, description;
    public boolean expandable, iconVisible;

    public CheckboxRoundView.OnCheckItemChangeListener checkItemChangeListener;

    public CheckboxRoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // The layout is inflated into this view first, so the findViewById calls below can find
        // its children.
        inflate(context, R.layout.view_checkable_round, this);
        setBackgroundResource(R.drawable.checkable_round_bg_drawable);

        TypedArray array;

        if(attrs != null) {
            array = context.obtainStyledAttributes(attrs, R.styleable.CheckboxRoundView);
        } else {
            array = context.obtainStyledAttributes(R.style.CurrentTheme, R.styleable.CheckboxRoundView);
        }

        text = array.getString(2);
        description = array.getString(1);
        checked = array.getBoolean(0, false);
        expandable = array.getBoolean(4, false);
        iconVisible = array.getBoolean(3, true);

        // The expand view shows only when expandable is set, and the icon shows unless iconVisible
        // is false, which defaults to true. The icon image is set directly on the next lines.
        findViewById(R.id.check_expand).setVisibility(expandable ? VISIBLE : GONE);
        findViewById(R.id.check_icon).setVisibility(iconVisible ? VISIBLE : GONE);
        ((ImageView) findViewById(R.id.check_icon)).setImageResource(checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
        setText(text);
        setDescription(description);
        // checked already equals the attribute value here, so this call changes nothing and the
        // icon stays as set above; during construction there is no parent yet, so the group branch
        // is not taken.
        setChecked(checked);

        setClipToOutline(true);

        // Clicks are handled by an ActionClickListener bound to this view.
        setOnClickListener(new ActionClickListener(this, 16));

        array.recycle();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if(isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Inside a group, neither the flag nor the icon changes here. The request goes to the
        // group's CollectionPickerListener through syncChecked, and the requested value is not
        // stored.
        if (getParent() instanceof CheckableViewGroup) {
            if(checkItemChangeListener != null) {
                ((CollectionPickerListener) checkItemChangeListener).syncChecked();
            }
        } else {
            // Outside a group, the icon and drawable state are updated only on a real change.
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();

                ((ImageView) findViewById(R.id.check_icon)).setImageResource(
                        checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle
                );
            }

            // The listener is told only while the view is pressed, so calls made at other times
            // don't notify it.
            if (isPressed() && checkItemChangeListener != null) {
                ((CollectionPickerListener) checkItemChangeListener).syncChecked();
            }
        }
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    /**
     * Resolves the string resource and shows it through setText(String).
     */
    public void setText(@StringRes int resId) {
        setText(getResources().getString(resId));
    }

    public void setText(String text) {
        TextView textView = findViewById(R.id.check_text);

        if(textView != null) {
            // Null or empty text hides the view with GONE so it takes no space; otherwise it is
            // shown with the text.
            if(text == null || text.length() == 0) {
                textView.setVisibility(GONE);
            } else {
                textView.setVisibility(VISIBLE);
                textView.setText(text);
            }
        }
    }

    public void setDescription(@StringRes int resId) {
        setDescription(getResources().getString(resId));
    }

    public void setDescription(String text) {
        TextView textView = findViewById(R.id.check_description);

        if(textView != null) {
            if(text == null || text.length() == 0) {
                textView.setVisibility(GONE);
            } else {
                textView.setVisibility(VISIBLE);
                textView.setText(text);
            }
        }
    }

    /**
     * CheckableViewGroup sets this to a CollectionPickerListener when the view is added, and
     * setChecked casts it to that type.
     */
    public void setOnCheckItemChangeListener(CheckboxRoundView.OnCheckItemChangeListener listener) {
        this.checkItemChangeListener = listener;
    }

    public interface OnCheckItemChangeListener {}
}
