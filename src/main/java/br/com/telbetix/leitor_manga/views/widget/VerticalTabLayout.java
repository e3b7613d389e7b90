/*
 * Vertical column of tabs that tracks the index of the selected one. On attach, every child except
 * the last gets a bottom margin of tabSpacing, and each Checkable child is checked only if its
 * position equals selectedIndex. setSelectedIndex redoes that checking. AdvancedActionButton
 * children get a MultiClickListener as they are added.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.ui.listeners.MultiClickListener;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public class VerticalTabLayout extends LinearLayout {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Gap below each tab except the last, 5 dp when the attribute is absent.
     */
    public final int tabSpacing;
    /**
     * A position among all children, not only the Checkable ones.
     */
    public int selectedIndex;
    public boolean hasPendingSelection;
    public TabSelectionListener selectionListener;
    public ViewPager viewPager;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        hasPendingSelection = false;
        setOrientation(VERTICAL);
        final TypedArray args;
        if (attrs != null) {
            args = context.obtainStyledAttributes(attrs, R.styleable.VerticalTabLayout);
        } else {
            args = context.obtainStyledAttributes(R.style.CurrentTheme, R.styleable.VerticalTabLayout);
        }
        tabSpacing = args.getDimensionPixelSize(1, Utils.dpToPixels(getContext(), 5));
        selectedIndex = args.getInt(0, DEFAULT_INDEX);
        args.recycle();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

            // E.g. three children with a spacing of 15 px get bottom margins of 15, 15 and 0.
            params.setMargins(0, 0, 0, i == getChildCount() - 1 ? 0 : tabSpacing);

            // Setting the params again requests a new layout with the margin.
            child.setLayoutParams(params);

            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(i == selectedIndex);
            }
        }
    }

    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only AdvancedActionButton children get the click handler; other children are added
        // unchanged.
        if (child instanceof AdvancedActionButton) {
            child.setOnClickListener(new MultiClickListener(this, child, 11));
        }
    }

    public void setOnSelectionChangeListener(TabSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Does not call selectionListener; an index outside the children leaves every Checkable child
     * unchecked.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        for(int i = 0; i < getChildCount(); i++){
            final View view = getChildAt(i);
            if(view instanceof Checkable) {
                ((Checkable)view).setChecked(i == this.selectedIndex);
            }
        }
    }

    public interface TabSelectionListener {
        void onSelectionChanged(int position);
    }
}
