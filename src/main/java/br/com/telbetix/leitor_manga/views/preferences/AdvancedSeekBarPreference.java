/*
 * Provides a preference row with a SeekBar that stores an int between a minimum and a maximum,
 * optionally showing the number and reacting to arrow keys. The bar itself starts at 0, so each
 * conversion adds or subtracts minValue: with min 10 and max 50 the bar max is 40 and value 25
 * sits at progress 15. User changes pass from the seek bar listener through callChangeListener
 * into setValueInternal, which clamps, persists and updates the label. onBindViewHolder connects
 * the row's current views to these fields each time the row is bound. Non-persistent values
 * survive recreation through SavedState.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.AbsSavedState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.R;

import androidx.preference.PreferenceViewHolder;

public class AdvancedSeekBarPreference extends Preference {

    public boolean updatesContinuously;
    public int currentValue;
    public int keyIncrement = 0;
    public int maxValue, minValue;
    public boolean adjustableByKeys, showValue, isTracking;
    public SeekBar seekBar;
    public TextView valueView;
    /**
     * While a drag is in progress and continuous updates are off, only the label follows the
     * finger, and the value is committed when tracking stops. Changes not made by the user, such
     * as setProgress in onBindViewHolder, also just refresh the label.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser) {
            int newValue = progress + minValue;
            if (fromUser && (updatesContinuously || !isTracking)) {
                newValue = seekBar.getProgress() + minValue;
                if (newValue != currentValue) {
                    // A change listener may refuse the value, and the bar then goes back.
                    if (callChangeListener(newValue)) setValueInternal(newValue, false);
                    else seekBar.setProgress(currentValue - minValue);
                }
            } else {
                updateValueText(newValue);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            isTracking = false;

            if (seekBar.getProgress() + minValue != currentValue) {
                int newValue = seekBar.getProgress() + minValue;
                if (newValue != currentValue) {
                    if (callChangeListener(newValue)) setValueInternal(newValue, false);
                    else seekBar.setProgress(currentValue - minValue);
                }
            }
        }
    };
    /**
     * Set on the whole row, so arrow keys move the bar while the row has focus by forwarding them
     * to SeekBar.onKeyDown.
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (!adjustableByKeys
                    && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return false;
            }
            // Center and Enter are left unhandled so they still act as a click on the preference.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (seekBar != null) {
                return seekBar.onKeyDown(keyCode, event);
            }
            Log.e("SeekBarPreference", "SeekBar view is null and hence cannot be adjusted.");
            return false;
        }
    };

    public AdvancedSeekBarPreference(Context context) {
        this(context, null);
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdvancedSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Values come by position from the androidx SeekBarPreference styleable, with min 0 and
        // max 100 when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);
        this.minValue = a.getInt(3, 0);
        int maxValue = a.getInt(1, 100);
        int min = this.minValue;
        // A max below min is raised to min, giving a zero range rather than a negative bar max.
        if (maxValue < min) {
            maxValue = min;
        }
        if (maxValue != this.maxValue) {
            this.maxValue = maxValue;
            notifyChanged();
        }
        int keyIncrement = a.getInt(4, 0);
        if (keyIncrement != this.keyIncrement) {
            // The sign is dropped and the step is capped at the range: with min 0, max 100 and an
            // increment of -150, the step becomes 100.
            this.keyIncrement = Math.min(this.maxValue - this.minValue, Math.abs(keyIncrement));
            notifyChanged();
        }
        this.adjustableByKeys = a.getBoolean(2, true);
        this.showValue = a.getBoolean(5, false);
        this.updatesContinuously = a.getBoolean(6, false);
        a.recycle();
    }

    /**
     * Values outside the range are clamped, so 150 with max 100 is stored as 100. Nothing is
     * persisted or redrawn when the clamped value equals the current one. notifyChanged asks for a
     * rebind and is skipped for user drags, where the bar already shows the value.
     */
    public final void setValueInternal(int seekBarValue, boolean notifyChanged) {
        if (seekBarValue < this.minValue) {
            seekBarValue = this.minValue;
        }
        if (seekBarValue > this.maxValue) {
            seekBarValue = this.maxValue;
        }
        if (seekBarValue != this.currentValue) {
            this.currentValue = seekBarValue;
            updateValueText(seekBarValue);
            persistInt(seekBarValue);
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    public final void updateValueText(int displayValue) {
        if (this.valueView != null) {
            this.valueView.setText(String.valueOf(displayValue));
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        holder.itemView.setOnKeyListener(this.keyListener);
        this.seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        this.valueView = (TextView) holder.findViewById(R.id.seekbar_value);

        // Dropping the hidden value view makes updateValueText do nothing for this row.
        if (this.showValue) {
            this.valueView.setVisibility(View.VISIBLE);
        } else {
            this.valueView.setVisibility(View.GONE);
            this.valueView = null;
        }

        if (this.seekBar == null) {
            Log.e("SeekBarPreference", "SeekBar view is null in onBindViewHolder.");
            return;
        }
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekBar.setMax(this.maxValue - this.minValue);
        // With no increment configured, the bar's own default step is adopted and kept for later
        // binds.
        if (this.keyIncrement != 0) {
            this.seekBar.setKeyProgressIncrement(this.keyIncrement);
        } else {
            this.keyIncrement = this.seekBar.getKeyProgressIncrement();
        }

        // Progress is set after the listener is attached, so the listener sees fromUser false and
        // only refreshes the label.
        this.seekBar.setProgress(this.currentValue - this.minValue);
        updateValueText(this.currentValue);
        this.seekBar.setEnabled(isEnabled());
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent value can be read back from storage, so only the parent state is kept.
        if (isPersistent()) {
            return superState;
        }
        SavedState myState = new SavedState(superState);
        myState.value = this.currentValue;
        myState.min = this.minValue;
        myState.max = this.maxValue;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The exact class is required; any other state, including the parent's own, goes straight
        // to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        this.currentValue = myState.value;
        this.minValue = myState.min;
        this.maxValue = myState.max;
        notifyChanged();
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // The stored int wins over the XML default, which itself falls back to 0; passing true
        // rebinds the row with the loaded value.
        setValueInternal(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue), true);
    }

    public static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int max;
        public int min;
        public int value;

        @SuppressWarnings("WeakerAccess") // Needed for parcel Creator
        public SavedState(Parcel source) {
            super(source);
            this.value = source.readInt();
            this.min = source.readInt();
            this.max = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.value);
            dest.writeInt(this.min);
            dest.writeInt(this.max);
        }
    }
}
