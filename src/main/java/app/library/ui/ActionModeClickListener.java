/*
 * Handles the two buttons of the comic category selection bar, choosing behaviour by the action
 * code given at construction. Code 0 opens a batch delete dialog for the selected comics, and any
 * other code leaves selection mode.
 */
package app.library.ui;

import android.view.View;

import app.base.BaseDialogFragment;
import br.com.telbetix.leitor_manga.R;
import app.dialogs.DeleteComicsDialog;
import app.ui.listeners.SwitchCallback;

import java.util.ArrayList;

public final class ActionModeClickListener implements View.OnClickListener {
    public final int action;
    public final ComicCategoryFragment fragment;

    public ActionModeClickListener(ComicCategoryFragment comicCategoryFragment, int i) {
        this.action = i;
        this.fragment = comicCategoryFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ComicCategoryFragment comicCategoryFragment = this.fragment;
                // The selection is copied into a new list, so later changes to the adapter's
                // selection do not change what the dialog receives; SwitchCallback with code 7
                // runs when the dialog is dismissed.
                BaseDialogFragment dialog = DeleteComicsDialog.newInstance(new ArrayList<>(comicCategoryFragment.adapter.selectedComics));
                dialog.dismissCallback = new SwitchCallback(comicCategoryFragment, 7);
                dialog.show(comicCategoryFragment.getParentFragmentManager(), "batch_delete");
                break;
            default:
                ComicCategoryFragment comicCategoryFragment2 = this.fragment;
                // The selection is cleared before the checkboxes are redrawn, so keep that
                // order.
                comicCategoryFragment2.rootView.findViewById(R.id.actionView).setVisibility(View.GONE);
                // The action bar is already hidden at this point, and selection mode is switched
                // off before the selection is touched.
                comicCategoryFragment2.setActionMode(false);
                comicCategoryFragment2.adapter.clearSelection();
                comicCategoryFragment2.adapter.refreshCheckboxes();
                break;
        }
    }
}
