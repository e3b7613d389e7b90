/*
 * Clears the error on the CollectionEditDialog's tags field whenever the watched view gains or
 * loses focus.
 */
package app.dialogs;

import android.view.View;

public final class ErrorClearingFocusListener implements View.OnFocusChangeListener {
    public final CollectionEditDialog owner;

    public ErrorClearingFocusListener(CollectionEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        owner.tagsLayout.setError(null);
    }
}
