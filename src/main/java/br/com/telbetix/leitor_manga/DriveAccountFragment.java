/*
 * Shows the cloud-sync dialog: a login page when no account is known and a profile page with
 * photo, name and e-mail when one is, plus switches and a spinner for sync preferences.
 * onInflateContent inflates the layout, and onViewCreated then binds the view fields, restores the
 * preference values, wires the listeners and, if a previous sign-in is remembered, fills in the
 * profile. startGoogleSignIn locks the controls and launches the sign-in screen with request code
 * 114. onActivityResult turns the returned intent into a completed Task and hands the account or
 * the ApiException to listeners on the main thread. Both rely on the view fields, so they only
 * work after onViewCreated.
 */
package br.com.telbetix.leitor_manga;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.material.button.MaterialButton;

import app.base.BaseDialogFragment;
import app.ui.listeners.ActionClickListener;
import app.ui.listeners.AppStartListener;
import app.ui.listeners.DispatchListener;
import app.ui.listeners.SyncCloseListener;

import app.ui.listeners.ActionClickListener2;
import app.callbacks.SelectionChangeListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.util.concurrent.Executor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class DriveAccountFragment extends BaseDialogFragment
{
	public static final int DEFAULT_STATE = 0;

	/**
	 * These view fields are assigned in onViewCreated and are null before it, so any method that
	 * touches them, such as startGoogleSignIn or the cancel branch of onActivityResult, needs the
	 * view to exist.
	 */
	public View loginPage;
	public View infoPage;
	public ImageView userImage;
	public TextView userName;
	public TextView userEmail;
	public CircleButton logoutButton;
    public MaterialButton loginButton;

	public ActionCallback resultCallback;

	public interface ActionCallback
	{
		void onAction();
	}
	
	@Override
	public final void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
	}

	@Override
	public final void onInflateContent(LayoutInflater inflater, ViewGroup parent)
	{
		inflater.inflate(R.layout.alert_dialog_gdrive_profile, parent, true);
	}

	/**
	 * Locks the dialog while sign-in runs; within this class only the cancel branch of
	 * onActivityResult unlocks it again. The code 114 must match the check in onActivityResult.
	 */
	public final void startGoogleSignIn()
	{
        loginButton.setText(R.string.menu_gd_login_exec);
        loginButton.setEnabled(false);
        setControlsEnabled(false);

        // default sign-in options extended with the e-mail and Drive app-data scopes
        GoogleSignInOptions value = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
        // the client picks the sign-in intent that matches the installed Play services
        Intent intent = GoogleSignIn.getClient(getActivity(), value).getSignInIntent();
        startActivityForResult(intent, 114, null);
	}

	/**
	 * Enables or disables the account and sync controls of the dialog while a sign-in runs.
	 */
	public final void setControlsEnabled(boolean enabled)
	{
		// getView is null before onViewCreated and after the view is destroyed, and the method
		// then does nothing.
		View root = getView();
		if (root == null)
			return;
		// Ids not found in the layout are skipped instead of failing. The login button is not in
		// this list, so callers set it directly.
		for (int id : new int[] { R.id.logout_button, R.id.sync_app_start, R.id.sync_app_close, R.id.sync_app_interval, R.id.sync_app_interval_selection })
			if (root.findViewById(id) != null)
				root.findViewById(id).setEnabled(enabled);
	}

    /**
     * Acts only on request 114 with a non-null intent; other requests and results without data
     * fall through untouched.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent value)
    {
    	Status extraStatus;
    	Status resultStatus;
    	GoogleSignInAccount extraAccount;
    	GoogleSignInAccount signedInAccount;
    	GoogleSignInResult signinresult;
    	Task<GoogleSignInAccount> task;
        if (requestCode == 114 && value != null)
        {
            // A cancelled sign-in restores the logged-out look: placeholder avatar, login label,
            // hidden name, e-mail and logout button, then a short toast.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                loginButton.setEnabled(true);
                setControlsEnabled(true);
                userImage.setImageResource(R.drawable.ic_author);
                loginButton.setText(R.string.menu_gd_login);                
                userName.setVisibility(View.GONE);
				userEmail.setVisibility(View.GONE);
                logoutButton.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.menu_gd_login_cancelled), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The sign-in screen reports back through these two parcelable extras, and either
                // may be missing.
                extraStatus = (Status)value.getParcelableExtra("googleSignInStatus");
                extraAccount = (GoogleSignInAccount)value.getParcelableExtra("googleSignInAccount");
                // Without an account extra the result is a failure. The extra status is used if
                // present, otherwise Status.RESULT_INTERNAL_ERROR.
                if (extraAccount == null)
                {
                    if (extraStatus != null)
                        resultStatus = extraStatus;
                    else
                        resultStatus = Status.RESULT_INTERNAL_ERROR;
                    // Example: with no account and no status extra the result carries
                    // RESULT_INTERNAL_ERROR, whose isSuccess is false, so the check below takes
                    // the exception branch.
                    signinresult = new GoogleSignInResult(null, resultStatus);
                } else
                {
                    signinresult = new GoogleSignInResult(extraAccount, Status.RESULT_SUCCESS);
                }
                signedInAccount = signinresult.getSignInAccount();
                // Success needs both a successful status and a non-null account. Anything else
                // becomes an ApiException.
                if (signinresult.getStatus().isSuccess() && signedInAccount != null)
                {
                    // Tasks.forResult and Tasks.forException return tasks that are already
                    // complete, so each listener added below is called as soon as it is added, on
                    // the given executor.
                    task = Tasks.forResult(signedInAccount);
                } else
                {
                    ApiException exception = ApiExceptionUtil.fromStatus(signinresult.getStatus());
                    task = Tasks.forException(exception);
                }
                // Both listeners receive this fragment and run on the main thread, so they may
                // touch the views. Exactly one of them fires, since the task either succeeded or
                // failed.
                DispatchListener successListener = new DispatchListener(this, 1);
                Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, successListener);
                SelectionChangeListener failureListener = new SelectionChangeListener(this, 3);
                task.addOnFailureListener(executor, failureListener);
            }
        }
    }

	@Override
	public final void onViewCreated(View view, Bundle savedState)
	{
		super.onViewCreated(view, savedState);
        loginPage = view.findViewById(R.id.login_page);
        infoPage = view.findViewById(R.id.info_page);
        userImage = (ImageView)view.findViewById(R.id.user_image);
        userName = (TextView)view.findViewById(R.id.user_name);
        userEmail = (TextView)view.findViewById(R.id.user_email);
        loginButton = (MaterialButton)view.findViewById(R.id.login_button);
        logoutButton = (CircleButton)view.findViewById(R.id.logout_button);
        SwitchCompat appStartSwitch = (SwitchCompat)view.findViewById(R.id.sync_app_start);
        SwitchCompat syncCloseSwitch = (SwitchCompat)view.findViewById(R.id.sync_app_close);
        SwitchCompat syncIntervalSwitch = (SwitchCompat)view.findViewById(R.id.sync_app_interval);
        // The spinner is kept as a raw AdapterView, which is all that setSelection and
        // setOnItemSelectedListener need.
        AdapterView ctrl = (AppCompatSpinner)view.findViewById(R.id.sync_app_interval_selection);

        // Each switch defaults to on and the interval index defaults to 0 when the preference is
        // unset. States are restored before the listeners are attached below, so restoring does
        // not trigger the switch listeners.
        appStartSwitch.setChecked(KuroReaderApp.getInstance().prefs.getBooleanPref("gd_app_start", true));
        syncCloseSwitch.setChecked(KuroReaderApp.getInstance().prefs.getBooleanPref("gd_sync_close", true));
        syncIntervalSwitch.setChecked(KuroReaderApp.getInstance().prefs.getBooleanPref("gd_sync_interval", true));
        ctrl.setSelection(KuroReaderApp.getInstance().prefs.getIntPref("gd_sync_interval_time", 0));
        appStartSwitch.setOnCheckedChangeListener(AppStartListener.INSTANCE);
        syncCloseSwitch.setOnCheckedChangeListener(SyncCloseListener.INSTANCE);
        syncIntervalSwitch.setOnCheckedChangeListener(app.ui.listeners.SyncIntervalListener.INSTANCE);
        // Unlike the qualified listener above, this is the SyncIntervalListener of this package,
        // which stores the spinner position and updates a running sync service.
        ctrl.setOnItemSelectedListener(new SyncIntervalListener());
        // Profile fields start hidden and are shown only when a remembered account is found below.
        userName.setVisibility(View.GONE);
        userEmail.setVisibility(View.GONE);
        logoutButton.setVisibility(View.GONE);
        loginPage.setClipToOutline(true);
        loginButton.setOnClickListener(new ActionClickListener(this, 2));
        view.findViewById(R.id.logout_button).setOnClickListener(new ActionClickListener2(this,3));
        // Returns null when no sign-in is remembered, and the login page then stays visible.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        view.findViewById(R.id.user_image).setClipToOutline(true);
        if (account != null)
        {
        	// Glide loads the photo URL asynchronously into userImage, which the clipping set just
        	// above shapes to its outline.
        	Glide.with(getContext()).load(account.getPhotoUrl()).into(userImage);
            loginPage.setVisibility(View.GONE);
            infoPage.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
			userEmail.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            userName.setText(account.getDisplayName());
            userEmail.setText(account.getEmail());
            // Creates a Drive credential limited to the app-data scope and selects the signed-in
            // account on it.
            GoogleAccountCredential.usingOAuth2(getContext(), Collections.singleton("https://www.googleapis.com/auth/drive.appdata")).setSelectedAccount(account.getAccount());
        }
    }
}
