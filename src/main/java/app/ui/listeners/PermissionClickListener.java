package app.ui.listeners;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.PreferenceBiometricCallback;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;

import app.ui.AlertToast;
import app.util.LauncherWrapper;
import app.util.StoragePaths;

/**
 * Shared by two callbacks that cast target and extra differently. onResult needs a
 * PermissionManagerActivity and a folder path String. onPreferenceClick needs an InterfaceSettingsFragment and a
 * SwitchPreferenceCompat. A mismatched pair throws ClassCastException.
 */
public final class PermissionClickListener implements LauncherWrapper.ResultCallback, Preference.OnPreferenceClickListener {

    public final Object target;
    public final Object extra;

    @Override
    public void onResult(Object result) {
        PermissionManagerActivity manager = (PermissionManagerActivity)target;
        String folderPath = (String)extra;
        ActivityResult activityResult = (ActivityResult)result;
        int RESULT_CANCELLED = PermissionManagerActivity.RESULT_CANCELLED;
        // Make sure the user has selected a dir
        if(activityResult.getResultCode() == Activity.RESULT_OK) {
            Uri treeUri = activityResult.getData().getData();
            // If the user has selected no dir, treeUri will be null
            if(treeUri != null) {
                // The pick is accepted when its path equals folderPath or is a prefix of it. For
                // example, picking /storage/emulated/0 passes for /storage/emulated/0/Manga.
                String selectedPath = StoragePaths.resolveTreePath(treeUri, manager);
                // If selectedPath comes out as null it's translating to an unknown or inaccessable storage provider
                // so show the error
                if(selectedPath == null) {
                    AlertToast.showToastText(manager, R.drawable.ic_warning,
                            manager.getString(R.string.permission_write_error), null);
                }
                // Make sure that is an ancestor folder we are granting access to
                else if(selectedPath.equals(folderPath) || folderPath.startsWith(selectedPath)) {
                    // Yes - we are good - send RESULT_OK and create the persistent permission
                    manager.setResult(Activity.RESULT_OK);
                    // Grant and store the new Uri permission
                    manager.grantUriPermission(manager.getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ContentResolver cr = manager.getContentResolver();
                    // Taking a persistable permission keeps access across restarts; the grant
                    // alone would not survive them.
                    cr.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    KuroReaderApp.getInstance().prefs.addGrantedUri(selectedPath, treeUri.toString());
                    // Report to the user and finish
                    String successMessage = manager.getString(R.string.permission_granted);
                    AlertToast.showToastText(manager, R.drawable.ic_folder_multiple, successMessage, null);
                    // setResult runs before finish, so the caller receives RESULT_OK.
                    manager.finish();
                } else {
                    // Error - no access to what we selected
                    String errorMessage = manager.getString(R.string.permission_write_incorrect_storage);
                    String errorDescription = manager.getString(R.string.permission_saf_folder_grant_access_error);
                    AlertToast.showToastText(manager, R.drawable.ic_warning, errorMessage, errorDescription);
                }
            }
        }
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsActivity.InterfaceSettingsFragment fragment =
                (SettingsActivity.InterfaceSettingsFragment) target;
        SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) extra;
        int PRIVACY_FLAG = SettingsActivity.InterfaceSettingsFragment.PRIVACY_FLAG;
        // Biometric is only available on API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.getActivity() != null) {
            fragment.executor = ContextCompat.getMainExecutor(fragment.getActivity());
            fragment.biometricPrompt = new BiometricPrompt(fragment.getActivity(), fragment.executor, new PreferenceBiometricCallback(switchPref));
            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
            builder.setTitle(fragment.getString(R.string.app_name));
            // Allowing DEVICE_CREDENTIAL lets the user fall back to the screen lock when no
            // biometric is enrolled.
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK |
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL);
            BiometricPrompt.PromptInfo promptInfo = builder.build();
            // The outcome reaches PreferenceBiometricCallback, which holds the switch to update.
            fragment.biometricPrompt.authenticate(promptInfo);
        } else {
            // Biometrics unavailable - keep the switch off
            ((SwitchPreferenceCompat)preference).setChecked(false);
        }
        return false;
    }

    public PermissionClickListener(Object a, Object b) {
        target = a;
        extra = b;
    }
}
