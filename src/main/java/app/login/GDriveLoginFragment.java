package app.login;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.base.BaseDialogFragment;

import br.com.telbetix.leitor_manga.R;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ButtonClickListener;

import java.util.Collections;

/**
 * Google Drive login dialog. Sign-in yields an account name, LoginTask fetches the profile, and
 * GDriveLoginThread saves the account.
 */
public class GDriveLoginFragment extends BaseDialogFragment {
    public static final int DEFAULT_FLAG = 0;
    public l7.a_2 credential;
    public TextInputLayout connectionName;
    public MaterialButton createButton;
    public SignInButton signInButton;
    public String accountName;
    public String accountEmail;
    public CheckBox termsCheckBox;

    @Override
    public final void W(View view, Bundle bundle) {
        super.W(view, bundle);
        // The credential asks for full Drive scope. G sets the account on it before LoginTask uses
        // it.
        this.credential = l7.a_2.d(k(), Collections.singleton("https://www.googleapis.com/auth/drive"));

        view.findViewById(R.id.dialog_content).setClipToOutline(true);

        this.connectionName = view.findViewById(R.id.connection_name);

        this.signInButton = view.findViewById(R.id.request_login_button);
        this.signInButton.setSize(SignInButton.SIZE_WIDE);
        SignInButton signInButton2 = this.signInButton;
        Context context = o();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.darkTheme, typedValue, true);
        // A dark theme gives color scheme 0, and any other theme gives 1.
        signInButton2.setColorScheme(1 ^ (typedValue.data != 0 ? 1 : 0));
        this.signInButton.setOnClickListener(new ActionClickListener(this, 6));
        this.createButton = view.findViewById(R.id.edit_create_button);
        this.createButton.setOnClickListener(new ButtonClickListener(this, 10));

        this.termsCheckBox = view.findViewById(R.id.terms_conditions);
        this.termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        this.termsCheckBox.setOnCheckedChangeListener(new TermsCheckListener(this));
    }

    @Override
    public final void onInflateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.inflate(R.layout.fragment_login_gdrive, viewGroup, true);
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    public final void showError(String str) {
        if (k() != null) {
            k().runOnUiThread(new LoginErrorRunnable(this, str));
        }
    }

    @Override
    public final void G(int i, int i2, Intent intent) {
        super.G(i, i2, intent);
        // result of the account sign-in / authorization request
        if (i == 10101023) {
            // -1 is Activity.RESULT_OK. Any other result shows the retrieve-account error.
            if (i2 == -1) {
                // "authAccount" is the account-name extra, the same key AccountManager uses.
                String stringExtra = intent.getStringExtra("authAccount");
                if (stringExtra == null) {
                    showError(B(R.string.cloud_error_retrieve_user_account));
                    return;
                }
                this.accountName = stringExtra;
                // The account must be set on the credential before the task starts, because the
                // task reads it.
                this.credential.c(new Account(stringExtra, "com.google"));
                // The thread-pool executor keeps the network call from queueing behind other
                // serial AsyncTasks.
                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            showError(B(R.string.cloud_error_retrieve_user_account));
        }
    }

    @Override
    public final void R() {
        Z1 = true;
    }

    /**
     * Fetches the Drive profile off the UI thread. Sign-in is disabled from pre-execute until
     * post-execute.
     */
    public final class LoginTask extends AsyncTask {
        // outer fragment, read by ShowAccountRunnable
        public final GDriveLoginFragment fragment = GDriveLoginFragment.this;

        @Override
        public final Object doInBackground(Object[] params) {
            y7.a_2 about = null;
            try {
                x7.a_2.b_2 driveServiceBuilder = new x7.a_2.b_2(new r7.f_2(), new u7.a_2(), GDriveLoginFragment.this.credential);
                // The application name is set on the Drive service from the app_name string.
                driveServiceBuilder.f = B(R.string.app_name);
                x7.a_2 drive = new x7.a_2(driveServiceBuilder);
                x7.a_2.a_3 aboutApi = drive.new a_3();
                x7.a_2.a_3.a_4 aboutRequest = aboutApi.new a_4();
                aboutRequest.t("*");
                about = aboutRequest.e();
            } catch (l7.d e) {
                e.printStackTrace();
                // let the user grant access, then retry through G
                Intent intent = e.getCause().d;
                GDriveLoginFragment.this.r0(intent == null ? null : new Intent(intent), 10101023, null);
            } catch (Exception e2) {
                e2.printStackTrace();
                showError(e2.getMessage());
            }
            // This is null on any failure, so post-execute only re-enables sign-in.
            return about;
        }

        @Override
        public final void onPostExecute(Object result) {
            y7.a_2 about = (y7.a_2) result;
            if (GDriveLoginFragment.this.k() != null) {
                GDriveLoginFragment.this.k().runOnUiThread(new SignInStateRunnable(GDriveLoginFragment.this, false));
            }
            if (about != null) {
                // The email stored here becomes basePath when GDriveLoginThread saves the account.
                GDriveLoginFragment.this.accountEmail = about.l().l();
                GDriveLoginFragment.this.k().runOnUiThread(new ShowAccountRunnable(this, about));
            }
        }

        @Override
        public final void onPreExecute() {
            if (GDriveLoginFragment.this.k() != null) {
                GDriveLoginFragment.this.k().runOnUiThread(new SignInStateRunnable(GDriveLoginFragment.this, true));
            }
        }
    }
}
