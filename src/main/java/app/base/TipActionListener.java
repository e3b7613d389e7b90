package app.base;

import android.view.View;

public final class TipActionListener implements View.OnClickListener {
    public final DismissibleTipSnackbar bar;

    public TipActionListener(DismissibleTipSnackbar bar) {
        this.bar = bar;
    }

    /**
     * Every click, on any view, calls b(3) on the held snackbar.
     */
    @Override
    public final void onClick(View v) {
        bar.b(3);
    }
}
