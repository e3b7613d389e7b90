/*
 * Slider listener that repaints a status bar view's background from a fixed base colour while the
 * user drags. At 100 it uses the colour unchanged; otherwise ColorUtils.withAlpha applies the
 * value and Color.parseColor converts the returned string.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.slider.Slider;

import app.util.ColorUtils;

public final class TransparencyListener implements Slider.OnChangeListener {
    public final int backgroundColor;

    public final View statusBar;

    public TransparencyListener(View view, int i) {
        statusBar = view;
        backgroundColor = i;
    }

    @Override
    public void onValueChange(Slider sl, float value, boolean fromUser) {
        if (fromUser) {
            statusBar.setBackgroundColor(
                value == 100
                    ? backgroundColor
                    : Color.parseColor(
                        ColorUtils.withAlpha(backgroundColor, (int) value)));
        }
    }
}
