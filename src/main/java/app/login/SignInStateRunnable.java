/*
 * Enables or disables the Drive sign-in button on the UI thread; busy true disables it while
 * LoginTask runs.
 */
package app.login;

public final class SignInStateRunnable implements Runnable {
    public final GDriveLoginFragment fragment;
    public final boolean busy;

    public SignInStateRunnable(GDriveLoginFragment gDriveLoginFragment, boolean z) {
        this.fragment = gDriveLoginFragment;
        this.busy = z;
    }

    @Override
    public final void run() {
        this.fragment.signInButton.setEnabled(!this.busy);
    }
}
