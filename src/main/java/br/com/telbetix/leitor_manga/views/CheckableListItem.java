/*
 * A LinearLayout row whose checked flag switches its background between the theme's toolbar colour
 * and a translucent colour.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.LinearLayout;

import br.com.telbetix.leitor_manga.R;

public class CheckableListItem extends LinearLayout implements Checkable {

    public boolean checked;

    public CheckableListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.style.CheckableIcon);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;

        int backgroundColor;
        if (checked) {
            TypedValue tv = new TypedValue();
            // With resolveRefs true, tv.data holds the final colour value of toolbarColor.
            getContext().getTheme().resolveAttribute(R.attr.toolbarColor, tv, true);
            backgroundColor = tv.data;
        } else {
            // Unchecked rows get the translucent colour rather than no background.
            backgroundColor = getResources().getColor(R.color.translucent);
        }

        setBackgroundColor(backgroundColor);
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
