/*
 * Dialog that links a Google Drive account as a storage connection. A sign-in or authorization
 * result arrives in onActivityResult, which stores the account name on the fragment and on the
 * OAuth credential, then starts LoginTask on the thread pool. LoginTask fetches the Drive About
 * record off the UI thread. On success it saves the email and ShowAccountRunnable fills in the
 * user's details; failures go through showError. The public fields are shared with helpers in this
 * package: the save thread reads accountName and accountEmail, and once an account is known
 * TermsCheckListener and ShowAccountRunnable tie the create button to the terms box.
 */
package app.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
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
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ButtonClickListener;

import java.util.Collections;

public class GDriveLoginFragment extends BaseDialogFragment {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Built in onViewCreated with no account; it gets one only when onActivityResult runs, so
     * LoginTask has to start after that.
     */
    public GoogleAccountCredential credential;
    public TextInputLayout connectionName;
    public MaterialButton createButton;
    public SignInButton signInButton;
    /**
     * Null until an account result arrives; TermsCheckListener checks it to decide whether the
     * terms box may enable the create button.
     */
    public String accountName;
    /**
     * Filled from the About record in LoginTask.onPostExecute and read when the connection is
     * saved.
     */
    public String accountEmail;
    public CheckBox termsCheckBox;

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The credential asks for full Drive scope. onActivityResult sets the account on it before
        // LoginTask uses it.
        this.credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton("https://www.googleapis.com/auth/drive"));

        view.findViewById(R.id.dialog_content).setClipToOutline(true);

        this.connectionName = view.findViewById(R.id.connection_name);

        this.signInButton = view.findViewById(R.id.request_login_button);
        this.signInButton.setSize(SignInButton.SIZE_WIDE);
        SignInButton signInButton2 = this.signInButton;
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.darkTheme, typedValue, true);
        // Resolves the theme's darkTheme attribute and inverts it. A dark theme (data not zero)
        // gives 1 ^ 1 = 0 and a light theme gives 1 ^ 0 = 1, which are SignInButton's dark and
        // light colour schemes.
        signInButton2.setColorScheme(1 ^ (typedValue.data != 0 ? 1 : 0));
        this.signInButton.setOnClickListener(new ActionClickListener(this, 6));
        this.createButton = view.findViewById(R.id.edit_create_button);
        this.createButton.setOnClickListener(new ButtonClickListener(this, 10));

        this.termsCheckBox = view.findViewById(R.id.terms_conditions);
        // LinkMovementMethod makes links in the checkbox label clickable.
        this.termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        this.termsCheckBox.setOnCheckedChangeListener(new TermsCheckListener(this));
    }

    @Override
    public final void onInflateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.inflate(R.layout.fragment_login_gdrive, viewGroup, true);
    }

    /**
     * LoginTask can call this from its background thread, so the toast is posted to the UI thread.
     * If the fragment is detached, the error is dropped.
     */
    public final void showError(String str) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new LoginErrorRunnable(this, str));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the account sign-in / authorization request
        if (requestCode == 10101023) {
            // Any result other than RESULT_OK shows the retrieve-account error.
            if (resultCode == Activity.RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // A RESULT_OK that carries no account name is handled the same way as a failed
                // result.
                if (accountName == null) {
                    showError(getString(R.string.cloud_error_retrieve_user_account));
                    return;
                }
                this.accountName = accountName;
                this.credential.setSelectedAccount(new Account(accountName, "com.google"));
                // The Drive request must not run on the main thread. THREAD_POOL_EXECUTOR lets it
                // run in parallel rather than queue behind other AsyncTasks.
                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            showError(getString(R.string.cloud_error_retrieve_user_account));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Checks the selected account against Drive by requesting its About record. The result is that
     * record, or null on any failure.
     */
    public final class LoginTask extends AsyncTask {
        // outer fragment, read by ShowAccountRunnable
        public final GDriveLoginFragment fragment = GDriveLoginFragment.this;

        @Override
        public final Object doInBackground(Object[] params) {
            About about = null;
            try {
                Drive.Builder driveServiceBuilder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), GDriveLoginFragment.this.credential);
                driveServiceBuilder.setApplicationName(getString(R.string.app_name));
                // The root URL comes from the drive_root_url preference and falls back to the
                // library's default Drive endpoint.
                driveServiceBuilder.setRootUrl(br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getStringPref("drive_root_url", Drive.DEFAULT_ROOT_URL));
                Drive drive = driveServiceBuilder.build();
                Drive.About aboutApi = drive.about();
                Drive.About.Get aboutRequest = aboutApi.get();
                // Asks for every field of About, which covers the email, display name and photo
                // link used afterwards.
                aboutRequest.setFields("*");
                about = aboutRequest.execute();
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                // let the user grant access, then retry through onActivityResult
                Intent intent = e.getIntent();
                GDriveLoginFragment.this.startActivityForResult(intent == null ? null : new Intent(intent), 10101023, null);
            } catch (Exception e2) {
                e2.printStackTrace();
                showError(e2.getMessage());
            }
            return about;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Runs after every attempt. The sign-in button is re-enabled first, even on failure,
            // and the account is shown only when About came back and the fragment is still
            // attached.
            About about = (About) result;
            if (GDriveLoginFragment.this.getActivity() != null) {
                GDriveLoginFragment.this.getActivity().runOnUiThread(new SignInStateRunnable(GDriveLoginFragment.this, false));
            }
            if (about != null && GDriveLoginFragment.this.getActivity() != null) {
                GDriveLoginFragment.this.accountEmail = about.getUser().getEmailAddress();
                GDriveLoginFragment.this.getActivity().runOnUiThread(new ShowAccountRunnable(this, about));
            }
        }

        @Override
        public final void onPreExecute() {
            if (GDriveLoginFragment.this.getActivity() != null) {
                GDriveLoginFragment.this.getActivity().runOnUiThread(new SignInStateRunnable(GDriveLoginFragment.this, true));
            }
        }
    }
}
