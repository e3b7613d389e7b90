/*
 * Shows a warning toast for a failed Drive sign-in, with the given message substituted into the
 * menu_gd_login_error format string. showError posts it to the UI thread.
 */
package app.login;

import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;

public final class LoginErrorRunnable implements Runnable {
    public final GDriveLoginFragment fragment;
    public final String message;

    public LoginErrorRunnable(GDriveLoginFragment gDriveLoginFragment, String str) {
        this.fragment = gDriveLoginFragment;
        this.message = str;
    }

    @Override
    public final void run() {
        AlertToast.showToastText(this.fragment.getContext(), R.drawable.ic_warning, String.format(this.fragment.getString(R.string.menu_gd_login_error), this.message), null);
    }
}
