/*
 * Clears a TextInputLayout's error as soon as the user types into its field, so a validation
 * message goes away once the input changes.
 */
package app.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public final class ErrorClearWatcher implements TextWatcher {
    public final TextInputLayout layout;

    public ErrorClearWatcher(TextInputLayout textInputLayout) {
        this.layout = textInputLayout;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // All three conditions must hold: the layout is enabled, the new text is not empty
        // (deleting down to empty keeps the error), and an error is currently shown.
        if (this.layout.isEnabled() && charSequence.length() > 0 && !TextUtils.isEmpty(this.layout.getError())) {
            this.layout.setError(null);
            this.layout.setErrorEnabled(false);
        }
    }
}
