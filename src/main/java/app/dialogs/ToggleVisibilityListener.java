/*
 * Click handler for the CollectionEditDialog panels. Mode 0 shows the edit panel, and any other
 * mode hides the delete panel.
 */
package app.dialogs;

import android.view.View;

public final class ToggleVisibilityListener implements View.OnClickListener {
    public final CollectionEditDialog owner;
    public final int mode;

    public ToggleVisibilityListener(CollectionEditDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                this.owner.editFragment.setVisibility(View.VISIBLE);
                break;
            // Hides the delete panel that DeleteCollectionListener's action 0 reveals, so the two
            // listeners open and close it as a pair.
            default:
                this.owner.deleteFragment.setVisibility(View.GONE);
                break;
        }
    }
}
