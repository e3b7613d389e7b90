package app.dialogs;

import android.view.View;


public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // kind decides how target is cast: 0 as CollectionEditDialog, 1 as CollectionCreateDialog.
        // A mismatched target throws ClassCastException. Runs on both focus gain and focus loss.
        switch (kind) {
            case 0:
                ((CollectionEditDialog) target).nameLayout.setError(null);
                break;
            case 1:
                ((CollectionCreateDialog) target).tagsInput.setError(null);
                break;
        }
    }
}
