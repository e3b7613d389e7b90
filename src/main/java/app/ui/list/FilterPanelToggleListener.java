/*
 * Click handler that flips a CircleButton's checked state and makes the visibility of the panel's
 * filter_text_view follow that new state.
 */
package app.ui.list;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

/**
 * Filter button of a filter panel: each click flips the button and shows or hides the panel's
 * text filter, clearing it so a closed filter no longer narrows the list.
 */
public final class FilterPanelToggleListener implements View.OnClickListener {
    public final CircleButton button;
    public final View panel;
    public final int kind;

    public FilterPanelToggleListener(CircleButton button, View panel, int kind) {
        this.button = button;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Reads the button's current checked field and writes its inverse, so the visibility set
        // below follows the state after the flip.
        button.setChecked(!button.checked);
        TextView filterText = panel.findViewById(R.id.filter_text_view);
        // A panel without a filter_text_view still has its button flipped; only the text steps are
        // skipped.
        if (filterText != null) {
            // Clearing the text fires the panel's TextWatcher, so the list shows everything again.
            filterText.setText("");
            filterText.setVisibility(button.checked ? View.VISIBLE : View.GONE);
        }
    }
}
