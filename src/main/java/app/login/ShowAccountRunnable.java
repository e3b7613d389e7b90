package app.login;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.m_2;

import br.com.telbetix.leitor_manga.R;

import app.util.PopupViews;

import u3.d;
import u3.g_2;
import u3.k_2;

import y7.a_2;

public final class ShowAccountRunnable implements Runnable {
    public final GDriveLoginFragment.LoginTask task;
    public final a_2 account;

    public ShowAccountRunnable(GDriveLoginFragment.LoginTask loginTask, a_2 about) {
        this.task = loginTask;
        this.account = about;
    }

    @Override
    public final void run() {
        m_2 fragment = this.task.fragment;
        // If the fragment's view is gone, nothing is shown.
        if (fragment.b2_3 != null) {
            k_2 requestManager = g_2.j(fragment.o());
            String photoUrl = this.account.l().o();
            d request = requestManager.f(String.class);
            request.D1 = photoUrl;
            request.F1 = true;
            request.e((ImageView) this.task.fragment.b2_3.findViewById(R.id.user_image));
            // The connection name is prefilled with the same value shown as the user name.
            this.task.fragment.connectionName.getEditText().setText(this.account.l().l());
            PopupViews.expand(this.task.fragment.b2_3.findViewById(R.id.info_logged));
            PopupViews.collapse(this.task.fragment.signInButton);
            GDriveLoginFragment gDriveLoginFragment = this.task.fragment;
            // Create is enabled only if the terms were already checked. This mirrors
            // TermsCheckListener.
            gDriveLoginFragment.createButton.setEnabled(gDriveLoginFragment.termsCheckBox.isChecked());
            ((TextView) this.task.fragment.b2_3.findViewById(R.id.user_name)).setText(this.account.l().l());
            ((TextView) this.task.fragment.b2_3.findViewById(R.id.user_email)).setText(this.account.l().n());
        }
    }
}
