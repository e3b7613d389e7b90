/*
 * LinearLayout that carries a checked flag, exposes it to its background as the state_checked
 * drawable state, and keeps it through instance-state save and restore using SavedState.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * Used only as the prefix in SavedState.toString.
     */
    public static final String CLASS_NAME = CheckableLinearLayout.class.getCanonicalName();

    public final static int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };

    public boolean checked;

    public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * Pushes the new drawable state onto the background and redraws, so a background state list
     * follows checked and pressed changes.
     */
    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = getBackground();
        if (d != null) {
            d.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One slot beyond what the superclass needs holds state_checked when the layout is
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if(isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state that onSaveInstanceState produced. The superclass part is
        // restored first, then the checked flag.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        setChecked(ss.checked);
        // setChecked has already refreshed the drawable state; a layout pass is requested after
        // it.
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // The checked flag travels alongside the superclass state in one SavedState.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.checked = isChecked();
        return ss;
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    @Override
    public final boolean performLongClick() {
        return super.performLongClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Only the drawable state is refreshed here; drawableStateChanged then applies it to the
        // background.
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    /**
     * Parcels the checked flag after the superclass state, so the Parcel constructor must read it
     * back in the same order it was written.
     */
    public static final class SavedState extends BaseSavedState {
        public boolean checked;

        public SavedState(Parcelable p) {
            super(p);
        }

        public SavedState(Parcel p) {
            super(p);
            // writeToParcel writes the flag as a boxed Boolean, so it is read back with readValue
            // and cast.
            checked = (Boolean) p.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel p, int flags) {
            super.writeToParcel(p, flags);
            p.writeValue(checked);
        }

        @Override
        public String toString() {
            return CLASS_NAME + ".SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }

        /**
         * The framework uses this to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
