/*
 * Displays the account that LoginTask returned. It loads the Drive profile photo, shows the
 * display name and email, prefills the connection name with the display name, and swaps the
 * sign-in button for the account panel.
 */
package app.login;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.telbetix.leitor_manga.R;

import app.util.PopupViews;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.api.services.drive.model.About;

public final class ShowAccountRunnable implements Runnable {
    public final GDriveLoginFragment.LoginTask task;
    public final About account;

    public ShowAccountRunnable(GDriveLoginFragment.LoginTask loginTask, About about) {
        this.task = loginTask;
        this.account = about;
    }

    @Override
    public final void run() {
        Fragment fragment = this.task.fragment;
        // A null view means the fragment's view is already gone, so nothing is touched.
        if (fragment.getView() != null) {
            RequestManager requestManager = Glide.with(fragment.getContext());
            String photoUrl = this.account.getUser().getPhotoLink();
            DrawableTypeRequest<String> request = requestManager.load(photoUrl);
            request.into((ImageView) this.task.fragment.getView().findViewById(R.id.user_image));
            this.task.fragment.connectionName.getEditText().setText(this.account.getUser().getDisplayName());
            PopupViews.expand(this.task.fragment.getView().findViewById(R.id.info_logged));
            PopupViews.collapse(this.task.fragment.signInButton);
            GDriveLoginFragment gDriveLoginFragment = this.task.fragment;
            // The create button follows the terms checkbox, so an account shown while the box is
            // unchecked still cannot be saved; TermsCheckListener handles later toggles.
            gDriveLoginFragment.createButton.setEnabled(gDriveLoginFragment.termsCheckBox.isChecked());
            ((TextView) this.task.fragment.getView().findViewById(R.id.user_name)).setText(this.account.getUser().getDisplayName());
            ((TextView) this.task.fragment.getView().findViewById(R.id.user_email)).setText(this.account.getUser().getEmailAddress());
        }
    }
}
