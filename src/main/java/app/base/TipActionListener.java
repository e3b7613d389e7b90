package app.base;

import android.view.View;

public final class TipActionListener implements View.OnClickListener {
    public final DismissibleTipSnackbar bar;

    public TipActionListener(DismissibleTipSnackbar bar) {
        this.bar = bar;
    }

    /**
     * Every click, on any view, dismisses the held snackbar (DISMISS_EVENT_MANUAL, 3).
     */
    @Override
    public final void onClick(View v) {
        bar.dismiss();
    }
}
