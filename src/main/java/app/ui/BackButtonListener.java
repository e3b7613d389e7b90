/*
 * Click listener for a CircleButton that calls onBackPressed on the tracked current activity, but
 * only while the button's clickAction is 1.
 */
package app.ui;

import android.view.View;

import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.util.ActivityTracker;

public final class BackButtonListener implements View.OnClickListener {
    public final CircleButton button;

    public BackButtonListener(CircleButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        if (button.clickAction == 1) {
            ActivityTracker.getInstance().getCurrentActivity().onBackPressed();
        }
    }
}
