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
import listeners.IndexedClickListener;
import app.ui.listeners.AppStartListener;
import app.ui.listeners.DispatchListener;
import app.ui.listeners.SyncCloseListener;
import listeners.SyncIntervalSwitchListener;

import app.xml.BackgroundTask;

import callbacks.SelectionChangeListener;
import exceptions.DialogFactory;
import auth.SignInPlan;
import auth.SignInResult;
import signin.OptionsExtension;
import signin.SignInIntents;
import errors.StatusException;
import credentials.DriveCredential;
import images.ImageLoader;
import tasks.FailureCallback;
import tasks.ResultTask;
import tasks.SuccessCallback;
import tasks.TaskExecutor;
import tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

/**
 * Google Drive dialog. It shows the login page when no account is signed in, and otherwise the
 * name, email and photo. It also holds the sync switches, which are stored in the app preferences.
 */
public class DriveAccountFragment extends BaseDialogFragment
{
	public static final int DEFAULT_STATE = 0;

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
	 * The controls are disabled before launching so no second sign-in can start. The cancel branch
	 * of onActivityResult re-enables them.
	 */
	public final void startGoogleSignIn()
	{
        loginButton.setText(R.string.menu_gd_login_exec);
        loginButton.setEnabled(false);
        setControlsEnabled(false);

        // default sign-in options extended with the Drive app-data scope
        GoogleSignInOptions defaults = GoogleSignInOptions.G1;
        // The fields of defaults are copied into a new options object below, so it must not be
        // null.
        Objects.requireNonNull(defaults, "null reference");
        // A new set, so adding scopes leaves the scope collection of defaults untouched.
        HashSet<Scope> scopeSet = new HashSet<>(defaults.x);
        boolean serverAuthCodeRequested = defaults.A1;
        boolean forceCodeForRefreshToken = defaults.B1;
        boolean idTokenRequested = defaults.z1;
        String serverClientId = defaults.C1;
        Account account = defaults.y;
        String hostedDomain = defaults.D1;
        Map<Integer, OptionsExtension> extensions = GoogleSignInOptions.F(defaults.E1);
        String logSessionId = defaults.F1;
        scopeSet.add(GoogleSignInOptions.H1);
        Scope driveScope = new Scope("https://www.googleapis.com/auth/drive.appdata");
        Scope[] extraScopes = new Scope[0];
        scopeSet.add(driveScope);
        scopeSet.addAll(Arrays.asList(extraScopes));
        if (scopeSet.contains(GoogleSignInOptions.K1))
        {
            Scope replacedScope = GoogleSignInOptions.J1;
            if (scopeSet.contains(replacedScope))
                scopeSet.remove(replacedScope);
        }
        if (idTokenRequested && (account == null || !scopeSet.isEmpty()))
            scopeSet.add(GoogleSignInOptions.I1);
        GoogleSignInOptions value = new GoogleSignInOptions(3, new ArrayList<>(scopeSet), account, idTokenRequested,
                serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions, logSessionId);
        SignInPlan apiClient = BackgroundTask.createPlan(getActivity(), value);

        Context context = apiClient.context;
        int mode = apiClient.mode();
        // Mode 0 is rejected; throw null raises NullPointerException. Valid modes start at 1, so
        // mode 4 maps to case 3 (plain intent) and mode 3 to case 2 (APPAUTH action). Any other
        // mode gets NO_IMPL.
        if (mode == 0)
            throw null;
        Intent intent;
        // picks the sign-in intent matching the client's mode
        switch (mode - 1)
        {
        default:
            GoogleSignInOptions googleSignInOptions = apiClient.options;
            SignInIntents.logger.debug("getNoImplementationSignInIntent()");
            intent = SignInIntents.getSignInIntent(context, googleSignInOptions);
            intent.setAction("com.google.android.gms.auth.NO_IMPL");
            break;

        case 3:
            intent = SignInIntents.getSignInIntent(context, apiClient.options);
            break;

        case 2:
            GoogleSignInOptions fallbackOptions = apiClient.options;
            SignInIntents.logger.debug("getFallbackSignInIntent()");
            intent = SignInIntents.getSignInIntent(context, fallbackOptions);
            intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
            break;
        }
        // 114 is the request code that onActivityResult checks. Both must change together.
        startActivityForResult(intent, 114, null);
	}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent value)
    {
    	Status extraStatus;
    	Status resultStatus;
    	GoogleSignInAccount extraAccount;
    	GoogleSignInAccount signedInAccount;
    	SignInResult signinresult;
    	ResultTask task;
        // Any other request code, or a null data intent, leaves the controls as startGoogleSignIn
        // set them.
        if (requestCode == 114 && value != null)
        {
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
                extraStatus = (Status)value.getParcelableExtra("googleSignInStatus");
                extraAccount = (GoogleSignInAccount)value.getParcelableExtra("googleSignInAccount");
                // Without an account extra the result is a failure. The extra status is used if
                // present, otherwise Status.D1.
                if (extraAccount == null)
                {
                    if (extraStatus != null)
                        resultStatus = extraStatus;
                    else
                        resultStatus = Status.D1;
                    signinresult = new SignInResult(null, resultStatus);
                } else
                {
                    signinresult = new SignInResult(extraAccount, Status.B1);
                }
                signedInAccount = signinresult.account;
                // Success needs both D() on the status and a non-null account. Anything else
                // becomes a StatusException.
                if (signinresult.status.D() && signedInAccount != null)
                {
                    task = new ResultTask<>();
                    task.setResult(signedInAccount);
                } else
                {
                    StatusException exception = DialogFactory.toException(signinresult.status);
                    task = new ResultTask<>();
                    task.setException(exception);
                }
                // The task already holds its result or exception before these listeners are added.
                // Both listeners run on the main-thread executor.
                DispatchListener successListener = new DispatchListener(this, 1);
                TaskExecutor executor = TaskExecutors.MAIN_THREAD;
                task.listeners.add(new SuccessCallback(executor, successListener));
                task.flushListeners();
                SelectionChangeListener failureListener = new SelectionChangeListener(this, 3);
                task.listeners.add(new FailureCallback(executor, failureListener));
                task.flushListeners();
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
        AdapterView ctrl = (AppCompatSpinner)view.findViewById(R.id.sync_app_interval_selection);

        // The sync switches default to on and the interval index to 0 when nothing has been
        // stored.
        appStartSwitch.setChecked(KuroReaderApp.getInstance().prefs.getBoolean("gd_app_start", true));
        syncCloseSwitch.setChecked(KuroReaderApp.getInstance().prefs.getBoolean("gd_sync_close", true));
        syncIntervalSwitch.setChecked(KuroReaderApp.getInstance().prefs.getBoolean("gd_sync_interval", true));
        ctrl.setSelection(KuroReaderApp.getInstance().prefs.getInt("gd_sync_interval_time", 0));
        // The switch listeners are attached after setChecked, so restoring the saved states does
        // not trigger them.
        appStartSwitch.setOnCheckedChangeListener(AppStartListener.INSTANCE);
        syncCloseSwitch.setOnCheckedChangeListener(SyncCloseListener.INSTANCE);
        syncIntervalSwitch.setOnCheckedChangeListener(SyncIntervalSwitchListener.INSTANCE);
        ctrl.setOnItemSelectedListener(new SyncIntervalListener());
        // These stay hidden until a signed-in account is found below.
        userName.setVisibility(View.GONE);
        userEmail.setVisibility(View.GONE);
        logoutButton.setVisibility(View.GONE);
        loginPage.setClipToOutline(true);
        loginButton.setOnClickListener(new ActionClickListener(this, 2));
        view.findViewById(R.id.logout_button).setOnClickListener(new IndexedClickListener(this,3));
        // An account that is already signed in skips the login page and fills the info page
        // straight away.
        GoogleSignInAccount account = BackgroundTask.getSignedInAccount(getActivity());
        view.findViewById(R.id.user_image).setClipToOutline(true);
        if (account != null)
        {
        	ImageLoader.with(getContext()).load(account.B1).into(userImage);
            loginPage.setVisibility(View.GONE);
            infoPage.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
			userEmail.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            userName.setText(account.A1);
            userEmail.setText(account.z1);
            // The credential uses the same app-data scope that sign-in requests.
            DriveCredential.usingOAuth2(getContext(), Collections.singleton("https://www.googleapis.com/auth/drive.appdata")).setSelectedAccount(account.a());
        }
    }
}
