/*
 * Ties the Drive dialog's create button to the terms checkbox, but only after an account name has
 * been set; before that, toggling the box changes nothing.
 */
package app.login;

import android.widget.CompoundButton;

public final class TermsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final GDriveLoginFragment fragment;

    public TermsCheckListener(GDriveLoginFragment gDriveLoginFragment) {
        this.fragment = gDriveLoginFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        GDriveLoginFragment gDriveLoginFragment = this.fragment;
        if (gDriveLoginFragment.accountName != null) {
            gDriveLoginFragment.createButton.setEnabled(z);
        }
    }
}
