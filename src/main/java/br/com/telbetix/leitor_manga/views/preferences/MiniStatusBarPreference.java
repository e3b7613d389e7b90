/*
 * Builds a preference row for the reader's mini status bar and the dialog that configures it.
 * StatusBarSetupFragment inflates a sample status bar next to checkboxes, sliders, radio groups
 * and a master switch. onViewCreated reads each stored value from AppPreferences, applies it to
 * the sample and to the controls, and attaches listeners. After that, each control writes its
 * "mini_status_*" key and updates the sample at once, so the preview tracks what was saved.
 * statusToggleListener and the checkbox loop in onViewCreated apply the same visibility, padding
 * and background rules, so a change to one must be mirrored in the other.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;

import app.base.BaseDialogFragment;
import app.ui.listeners.SwitchCallback;
import app.util.AppPreferences;
import app.util.ColorUtils;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.slider.Slider;

/**
 * Preference row whose click is handled by a SwitchCallback built from the row's context; this
 * class sets no layout or stored value of its own.
 */
public class MiniStatusBarPreference extends Preference {

    public MiniStatusBarPreference(Context context) {
        this(context, null);
    }

    public MiniStatusBarPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.preferenceStyle);
    }

    public MiniStatusBarPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, defStyleAttr);
    }

    /**
     * The other constructors funnel into this one, so the click listener is attached whether the
     * preference is created from XML or from code.
     */
    public MiniStatusBarPreference(
            Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        setOnPreferenceClickListener(new SwitchCallback(context, 10));
    }

    /**
     * Dialog content for the setup screen. Its public view fields and settings are assigned in
     * onViewCreated and are null until then, so nothing that touches them, including
     * statusToggleListener, may run before that method has filled them.
     */
    public static class StatusBarSetupFragment extends BaseDialogFragment {
        public View rootView;
        public AppPreferences settings;
        public TextView clockText;
        public TextView batteryPercent;
        public ImageView batteryIcon;
        public TextView chapterText;
        public TextView pagesText;
        public TextView pagesPercent;
        public static final int DEFAULT_STATE = 0;
        public CheckBox paddingCheckBox;
        public CheckBox transparencyCheckBox;
        public Slider paddingSlider;
        public Slider transparencySlider;
        public RadioGroup positionGroup;
        public RadioGroup fontSizeGroup;

        /**
         * Shared by all eight checkboxes and dispatched on the checkbox id. Each branch first
         * persists the new checked state under its key, then updates the sample bar. The load loop
         * in onViewCreated repeats these branches and must give the same preview for the same
         * stored values.
         */
        public CompoundButton.OnCheckedChangeListener statusToggleListener =
                (c, b) -> {
                    // Visibility used by the branches that only show or hide a single view.
                    int state = b ? View.VISIBLE : View.GONE;
                    switch (c.getId()) {
                        case R.id.show_battery:
                            settings.setBooleanPref("mini_status_show_battery", b);
                            if (b) {
                                batteryIcon.setVisibility(View.VISIBLE);
                                batteryPercent.setVisibility(View.VISIBLE);
                            } else {
                                batteryIcon.setVisibility(View.GONE);
                                batteryPercent.setVisibility(View.GONE);
                            }
                            break;
                        case R.id.show_clock:
                            settings.setBooleanPref("mini_status_show_clock", b);
                            clockText.setVisibility(state);
                            break;
                        // Hiding the chapter name uses INVISIBLE rather than GONE, so the view
                        // keeps its layout space and the items next to it do not shift.
                        case R.id.show_chapter:
                            settings.setBooleanPref("mini_status_show_chapter_name", b);
                            if (b) {
                                chapterText.setVisibility(View.VISIBLE);
                            } else {
                                chapterText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        // Current and total page share one text view, so this branch reads the
                        // other flag to pick the sample text: both on gives "12/100", only total
                        // gives "100", only current gives "12", and neither hides the view. The
                        // view is made visible first so that an earlier GONE is undone when either
                        // flag comes back on.
                        case R.id.show_current_page:
                            settings.setBooleanPref("mini_status_show_current_page", b);
                            pagesText.setVisibility(View.VISIBLE);
                            if (settings.getBooleanPref("mini_status_show_total_pages", true)) {
                                if (b) pagesText.setText("12/100");
                                else pagesText.setText("100");
                            } else {
                                if (b) pagesText.setText("12");
                                else pagesText.setVisibility(View.GONE);
                            }
                            break;
                        // Mirror of the current-page branch with the roles swapped; for example,
                        // turning total off while current is on leaves "12".
                        case R.id.show_total_pages:
                            settings.setBooleanPref("mini_status_show_total_pages", b);
                            pagesText.setVisibility(View.VISIBLE);
                            if (settings.getBooleanPref("mini_status_show_current_page", true)) {
                                if (b) pagesText.setText("12/100");
                                else pagesText.setText("12");
                            } else {
                                if (b) pagesText.setText("100");
                                else pagesText.setVisibility(View.GONE);
                            }
                            break;
                        case R.id.show_total_percent:
                            settings.setBooleanPref("mini_status_show_pages_percent", b);
                            pagesPercent.setVisibility(state);
                            break;
                        // Padding comes from the slider only while the box is checked. Unchecking
                        // keeps the slider value but disables the slider and sets the side padding
                        // to 0. The slider value passes through Utils.dpToPixels because
                        // setPadding takes pixels.
                        case R.id.add_padding:
                            settings.setBooleanPref("mini_status_enable_padding_seekbar", b);
                            paddingSlider.setEnabled(b);
                            int progress = b ? Utils.dpToPixels(getContext(), (int) paddingSlider.getValue()) : 0;
                            rootView.findViewById(R.id.mini_status_bar).setPadding(progress, 0, progress, 0);
                            break;
                        // With the box unchecked the value is forced to 100, which paints the
                        // plain theme window background. Otherwise the slider value, for example
                        // 40, goes to ColorUtils.withAlpha together with that background, and
                        // Color.parseColor turns the returned string into the colour. The
                        // background is resolved from the theme again on each change.
                        case R.id.transparency:
                            settings.setBooleanPref("mini_status_enable_transparency", b);
                            transparencySlider.setEnabled(b);
                            float value = (b ? transparencySlider.getValue() : 100);
                            int windowBackgroundColor = Utils.resolveThemeAttr(getContext(), R.attr.window_background);
                            if (value == 100) {
                                rootView.findViewById(R.id.mini_status_bar).setBackgroundColor(windowBackgroundColor);
                            } else {
                                rootView
                                        .findViewById(R.id.mini_status_bar)
                                        .setBackgroundColor(
                                                Color.parseColor(ColorUtils.withAlpha(windowBackgroundColor, (int) value)));
                            }

                            break;
                    }
                };

        /**
         * Inflates the setup layout straight into the given container (attachToRoot is true), so
         * onViewCreated later finds every control under the root view.
         */
        @Override
        public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
            inflater.inflate(R.layout.fragment_mini_statusbar_setup, container, true);
        }

        @Override
        public boolean isFilePicker() {
            return true;
        }

        /**
         * Order matters here. View references are captured first. Slider values are restored
         * before the checkbox loop reads them. Listeners are attached before stored states are
         * applied. The master switch's state is applied last, so it overrides whatever the loop
         * enabled.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            rootView = view;
            // A new AppPreferences is created on each view creation and kept in settings; every
            // listener in this fragment reads and writes through it.
            settings = new AppPreferences(getContext());
            // Layout Objects
            View statusLayout = rootView.findViewById(R.id.mini_status_bar);
            batteryIcon = statusLayout.findViewById(R.id.battery_icon);
            batteryPercent = statusLayout.findViewById(R.id.battery_percent);
            clockText = statusLayout.findViewById(R.id.clock_text);
            chapterText = statusLayout.findViewById(R.id.chapter_name_mini);
            pagesText = statusLayout.findViewById(R.id.pages_text);
            pagesPercent = statusLayout.findViewById(R.id.pages_percent);

            paddingCheckBox = rootView.findViewById(R.id.add_padding);
            paddingSlider = rootView.findViewById(R.id.add_padding_seekbar);
            transparencyCheckBox = rootView.findViewById(R.id.transparency);
            transparencySlider = rootView.findViewById(R.id.transparency_seekbar);
            positionGroup = view.findViewById(R.id.status_position);
            // PositionListener receives this fragment; the positionGroup.check call further down
            // fires it when the stored choice differs from the currently checked button.
            positionGroup.setOnCheckedChangeListener(new PositionListener(this));
            //Start of padding block
            paddingSlider.setValue(
                    settings.getIntPref(
                            "mini_status_enable_padding_seekbar_spacing", (int) paddingSlider.getValue()));
            // When no spacing is stored, the value restored just above defaults to the slider's
            // layout value. The label shows the padding after Utils.dpToPixels, followed by "px",
            // so it matches what setPadding receives.
            paddingSlider.setLabelFormatter(
                    value -> String.format("%spx", Utils.dpToPixels(getContext(), (int) value)));
            // The fromUser check ignores programmatic setValue calls, so only drags and taps
            // repaint the preview. The value is persisted only when the touch ends, giving one
            // write per gesture rather than one per step.
            paddingSlider.addOnChangeListener(
                    (slider, value, fromUser) -> {
                        if (fromUser) {
                            int padding = Utils.dpToPixels(getContext(), (int) value);
                            statusLayout.setPadding(padding, 0, padding, 0);
                        }
                    });
            paddingSlider.addOnSliderTouchListener(
                    new Slider.OnSliderTouchListener() {
                        @Override
                        public void onStartTrackingTouch(Slider o) {

                        }

                        // Saves the final slider position as an int, dropping any fraction, under
                        // the spacing key that is read back as the slider's starting value.
                        @Override
                        public void onStopTrackingTouch(Slider o) {
                            Slider slider = (Slider) o;
                            settings.setIntPref(
                                    "mini_status_enable_padding_seekbar_spacing", (int) slider.getValue());
                        }
                    });
            //start of transparency block
            transparencySlider.setValue(
                    settings.getIntPref(
                            "mini_status_transparency_value", (int) transparencySlider.getValue()));
            // Follows the same pattern as padding. The stored transparency was restored above,
            // labels show a whole percentage, and the window background is resolved once here and
            // handed to TransparencyListener, which repaints on user changes only. The value is
            // persisted when the touch ends.
            transparencySlider.setLabelFormatter(new PercentLabelFormatter());
            final int windowBackgroundColor = Utils.resolveThemeAttr(getContext(), R.attr.window_background);
            transparencySlider.addOnChangeListener(new TransparencyListener(statusLayout, windowBackgroundColor));
            transparencySlider.addOnSliderTouchListener(
                    new Slider.OnSliderTouchListener() {
                        @Override
                        public void onStartTrackingTouch(Slider o) {

                        }

                        @Override
                        public void onStopTrackingTouch(Slider o) {
                            Slider slider = (Slider) o;
                            settings.setIntPref(
                                    "mini_status_transparency_value", (int) slider.getValue());
                        }
                    });
            // Aligns
            positionGroup.check(
                    settings.getIntPref("mini_status_position", 2) == 1
                            ? R.id.position_top
                            : R.id.position_bottom);
            // Font size
            fontSizeGroup = rootView.findViewById(R.id.font_size);
            // FontSizeListener handles the 11 to 15 radio buttons; the stored size defaults to 11
            // when none is saved.
            fontSizeGroup.setOnCheckedChangeListener(new FontSizeListener(this));
            int fontSize = settings.getIntPref("mini_status_font_size", 11);
            // A stored size outside 11 to 15 leaves no radio button checked, yet the text sizes
            // below still use that value.
            switch (fontSize) {
                case 11:
                    fontSizeGroup.check(R.id.font_size_11);
                    break;
                case 12:
                    fontSizeGroup.check(R.id.font_size_12);
                    break;
                case 13:
                    fontSizeGroup.check(R.id.font_size_13);
                    break;
                case 14:
                    fontSizeGroup.check(R.id.font_size_14);
                    break;
                case 15:
                    fontSizeGroup.check(R.id.font_size_15);
                    break;
            }
            // setTextSize(float) reads the number as scaled pixels, so 11 gives 11sp on each text
            // item of the sample bar; the battery icon is not resized.
            batteryPercent.setTextSize(fontSize);
            clockText.setTextSize(fontSize);
            chapterText.setTextSize(fontSize);
            pagesText.setTextSize(fontSize);
            pagesPercent.setTextSize(fontSize);

            // Setup checkboxes
            int[] checkboxes = {
                    R.id.show_battery,
                    R.id.show_clock,
                    R.id.show_chapter,
                    R.id.show_current_page,
                    R.id.show_total_pages,
                    R.id.show_total_percent,
                    R.id.add_padding,
                    R.id.transparency
            };

            // Reused by the checkbox loop and by the master switch below; each path assigns it
            // before reading it.
            boolean state;

            // statusToggleListener is attached before setChecked on purpose. If the stored state
            // differs from the layout's, setChecked fires the listener, which writes the same
            // value back and applies the same view change. If they match, the listener stays
            // silent and only the switch branches below set the preview.
            for (int checkbox : checkboxes) {
                ((CheckBox) (rootView.findViewById(checkbox)))
                        .setOnCheckedChangeListener(statusToggleListener);

                // Stored defaults are true for the display flags and false for padding and
                // transparency. Each branch applies the stored state to the preview the same way
                // statusToggleListener would, and leaves state set for the setChecked call that
                // follows the switch.
                switch (checkbox) {
                    case R.id.show_battery:
                        state = settings.getBooleanPref("mini_status_show_battery", true);
                        if (state) {
                            batteryIcon.setVisibility(View.VISIBLE);
                            batteryPercent.setVisibility(View.VISIBLE);
                        } else {
                            batteryIcon.setVisibility(View.GONE);
                            batteryPercent.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.show_clock:
                        state = settings.getBooleanPref("mini_status_show_clock", true);
                        clockText.setVisibility(state ? View.VISIBLE : View.GONE);
                        break;
                    case R.id.show_chapter:
                        state = settings.getBooleanPref("mini_status_show_chapter_name", true);
                        if (state) {
                            chapterText.setVisibility(View.VISIBLE);
                        } else {
                            chapterText.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case R.id.show_current_page:
                        state = settings.getBooleanPref("mini_status_show_current_page", true);
                        pagesText.setVisibility(View.VISIBLE);
                        if (settings.getBooleanPref("mini_status_show_total_pages", true)) {
                            if (state) pagesText.setText("12/100");
                            else pagesText.setText("100");
                        } else {
                            if (state) pagesText.setText("12");
                            else pagesText.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.show_total_pages:
                        state = settings.getBooleanPref("mini_status_show_total_pages", true);
                        pagesText.setVisibility(View.VISIBLE);
                        if (settings.getBooleanPref("mini_status_show_current_page", true)) {
                            if (state) pagesText.setText("12/100");
                            else pagesText.setText("12");
                        } else {
                            if (state) pagesText.setText("100");
                            else pagesText.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.show_total_percent:
                        state = settings.getBooleanPref("mini_status_show_pages_percent", true);
                        pagesPercent.setVisibility(state ? View.VISIBLE : View.GONE);
                        break;
                    // Runs after the padding slider was restored, so the applied padding uses the
                    // stored spacing rather than the layout default.
                    case R.id.add_padding:
                        state = settings.getBooleanPref("mini_status_enable_padding_seekbar", false);
                        paddingSlider.setEnabled(state);
                        int progress = state ? Utils.dpToPixels(getContext(), (int) paddingSlider.getValue()) : 0;
                        rootView
                                .findViewById(R.id.mini_status_bar)
                                .setPadding(progress, 0, progress, 0);
                        break;
                    // As in the listener, transparency off means 100 and the plain window
                    // background; when it is on, the restored slider value, for example 40, picks
                    // the alpha.
                    case R.id.transparency:
                        state = settings.getBooleanPref("mini_status_enable_transparency", false);
                        transparencySlider.setEnabled(state);
                        float value = (state ? transparencySlider.getValue() : 100);
                        final int windowBackgroundColorr =
                                Utils.resolveThemeAttr(getContext(), R.attr.window_background);
                        if (value == 100) {
                            rootView
                                    .findViewById(R.id.mini_status_bar)
                                    .setBackgroundColor(windowBackgroundColorr);
                        } else {
                            rootView
                                    .findViewById(R.id.mini_status_bar)
                                    .setBackgroundColor(
                                            Color.parseColor(ColorUtils.withAlpha(windowBackgroundColorr, (int) value)));
                        }
                        break;
                    default:
                        state = true;
                }

                ((CheckBox) (rootView.findViewById(checkbox))).setChecked(state);
            }

            // Set default states
            SwitchCompat enableSwitch = rootView.findViewById(R.id.enable_button);
            // Every control governed by the master switch, including both sliders and each
            // position and font-size radio button.
            int[] disables = {
                    R.id.show_battery,
                    R.id.show_clock,
                    R.id.show_chapter,
                    R.id.show_current_page,
                    R.id.show_total_pages,
                    R.id.show_total_percent,
                    R.id.transparency,
                    R.id.transparency_seekbar,
                    R.id.position_top,
                    R.id.position_bottom,
                    R.id.font_size_11,
                    R.id.font_size_12,
                    R.id.font_size_13,
                    R.id.font_size_14,
                    R.id.font_size_15,
                    R.id.add_padding,
                    R.id.add_padding_seekbar,
            };
            // EnableToggleListener receives this id list. It is attached before setChecked, so
            // during setup it runs only when the stored flag differs from the switch's layout
            // state; that is why the loop below applies the state unconditionally.
            enableSwitch.setOnCheckedChangeListener(new EnableToggleListener(this, disables));
            // The mini status bar counts as off unless "mini_status_enabled" has been stored as
            // true.
            state = settings.getBooleanPref("mini_status_enabled", false);
            enableSwitch.setChecked(state);


            // Sets both enabled and clickable on each listed view, so a master switch that is off
            // blocks the whole form.
            for (int id : disables) {
                rootView.findViewById(id).setEnabled(state);
                rootView.findViewById(id).setClickable(state);
            }
            // The loop above enabled both sliders from the master switch alone. These lines narrow
            // each slider back to "master on and its own checkbox checked", so a master switch
            // that is on with padding unchecked leaves the padding slider disabled. The
            // non-short-circuit & gives the same result as && for these booleans.
            paddingSlider.setEnabled(paddingCheckBox.isChecked() & state);
            transparencySlider.setEnabled(transparencyCheckBox.isChecked() & state);
        }

    }
}
