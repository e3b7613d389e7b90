/*
 * LinearLayout that holds CheckboxRoundView items and reads its own styled attributes. Each
 * Checkable child added gets a CollectionPickerListener bound to this group and to that child.
 * getSelectedIndex reports the first checked item, and a selection listener can be stored for
 * callers.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import app.library.ui.CollectionPickerListener;
import br.com.telbetix.leitor_manga.R;

public class CheckableViewGroup extends LinearLayout {
    public static final int DEFAULT_MODE = 0;

    public OnSelectionChangeListener selectionListener;

    public CheckableViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray array;

        if(attributeSet != null) {
            array = context.obtainStyledAttributes(attributeSet, R.styleable.CheckableViewGroup);
        } else {
            // Without attributes, the values come from the CurrentTheme style.
            array = context.obtainStyledAttributes(R.style.CurrentTheme, R.styleable.CheckableViewGroup);
        }

        boolean multiSelect = array.getBoolean(1, false);
        boolean expandable = array.getBoolean(2, true);
        int collapseIndex = array.getInteger(0, 1);

        // Drawing is clipped to this view's outline.
        setClipToOutline(true);

        array.recycle();
    }

    /**
     * Casts without checking the child's type.
     */
    public final CheckboxRoundView getItemAt(int index) {
        return (CheckboxRoundView) getChildAt(index);
    }

    public void getCheckedView() {
        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if(view instanceof CheckboxRoundView) {
                CheckboxRoundView item = (CheckboxRoundView) view;
            }
        }
    }

    public void setSelectedIndex(int index) {

    }

    /**
     * Returns the child index of the first checked CheckboxRoundView, where non-checkbox children
     * also count toward the index. Returns -1 when nothing is checked or the group is empty.
     */
    public int getSelectedIndex() {
        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof CheckboxRoundView) {
                CheckboxRoundView item = (CheckboxRoundView) view;
                if(item.isChecked()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        // Each Checkable child is handled as a CheckboxRoundView and given a listener bound to
        // this group and to itself.
        if(child instanceof Checkable) {
            CheckboxRoundView view = (CheckboxRoundView) child;
            view.setOnCheckItemChangeListener(new CollectionPickerListener(this, child));
        }
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Callback that receives the selected index.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selectedIndex);
    }
}
