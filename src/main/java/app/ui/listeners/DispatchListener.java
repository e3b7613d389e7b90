/*
 * Routes callbacks from several screens through one class: x holds the screen object and selector
 * decides which cast and action each callback performs. Activity results load a backup preview
 * (selector 0) or refresh the all-files permission button (selector 2). Preference clicks open the
 * backup screen, the library sync dialog or the blacklist dialog, and dismissals finish the
 * viewer, show SMB logins, pop a back stack or post library updates. Every branch casts x to a
 * fixed type, so an instance must be built with the x its selector expects or the cast throws
 * ClassCastException.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseDialogFragment;
import app.dialogs.BlacklistFragment;
import app.dialogs.TableOfContentsSheet;
import app.filesystem.smb.SmbFileSystem;
import app.folders.SyncSetupDialog;
import app.library.ui.FileListFragment;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import app.util.LauncherWrapper;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * Shared callback for several screens; the selector picks which target and behaviour apply.
 */
public final class DispatchListener implements LauncherWrapper.ResultCallback, OnSuccessListener, Preference.OnPreferenceClickListener,
	SwipeRefreshLayout.OnRefreshListener, BaseDialogFragment.DismissCallback, TableOfContentsSheet.TocListener {
    public final int selector;
    public final Object x;

    public DispatchListener(Object x, int selector) {
        this.x = x;
        this.selector = selector;
    }

    @Override
    public void onDismissed() {
        // Only selectors 5, 7, 8, 10 and 11 are named here; every other value, including 0, treats
        // x as a LibraryFragment2.
        switch (selector) {
            case 5:
                ((ViewerActivity) x).finish();
                break;
            case 7:
                ((SmbFileSystem) x).providerInfo.showProviderLogins((StorageDriver<?>) x);
                break;
            case 8:
            case 11: // LibraryMenuClickListener's batch-collection dialog
                LibraryFragment f = (LibraryFragment) x;
                // The follow-up runs as UiStepRunnable step 10, posted through runOnUiThread so it
                // runs on the activity's main thread.
                f.activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(f, 10));
                break;
            case 10:
                ((androidx.fragment.app.FragmentManager) x).popBackStack();
                break;
            default:
                LibraryFragment2 f2 = (LibraryFragment2) x;
                // Posts UiTaskRunnable with code 15 to the main thread through the fragment's
                // mainActivity.
                f2.mainActivity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(f2, 15));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Selector 6 refreshes the file picker; every other value assumes x is a
        // FileListFragment.
        switch (selector) {
            case 6:
                AdvancedFilePickerBrowser browser = (AdvancedFilePickerBrowser) x;
                browser.onRefresh();
                break;
            default:
                ((FileListFragment) x).reloadCurrentFolder();
                break;
        }
    }

    @Override
    public void onResult(Object resultObject){
        // Selectors other than 0 and 2 match no case and do nothing.
        switch(selector){
            case 0: // BackupRestoreActivity
                BackupRestoreActivity act = (BackupRestoreActivity) x;
                ActivityResult result = (ActivityResult) resultObject;
                // -1 is Activity.RESULT_OK; a cancelled picker ends here, as do a missing Intent
                // or Uri below, so loadBackupPreview only receives a non-null Uri.
                if (result.getResultCode() != -1)
                    return;
                Intent data = result.getData();
                if (data == null)
                    return;
                Uri backupUri = data.getData();
                if (backupUri == null)
                    return;
                act.loadBackupPreview(backupUri);
                break;
            case 2: // PermissionManagerActivity
                PermissionManagerActivity a = (PermissionManagerActivity) x;
                a.refreshAllFilesButton();
                break;
        }
    }

    // Google sign-in succeeded: show the account and build the Drive client
    @Override
    public void onSuccess(Object o) {
        // onSuccess ignores selector: x is always cast to DriveAccountFragment and o to
        // GoogleSignInAccount.
        DriveAccountFragment fragment = (DriveAccountFragment) x;
        GoogleSignInAccount account = (GoogleSignInAccount) o;
        fragment.loginPage.setVisibility(View.GONE);
        fragment.infoPage.setVisibility(View.VISIBLE);
        fragment.loginButton.setEnabled(true);
        fragment.loginButton.setVisibility(View.GONE);
        fragment.setControlsEnabled(true);
        fragment.userName.setVisibility(View.VISIBLE);
        fragment.userEmail.setVisibility(View.VISIBLE);
        fragment.logoutButton.setVisibility(View.VISIBLE);
        Glide.with(fragment.getContext()).load(account.getPhotoUrl()).into(fragment.userImage);
        fragment.userName.setText(account.getDisplayName());
        fragment.userEmail.setText(account.getEmail());
        fragment.loginButton.setText(R.string.menu_gd_login);

        // The optional resultCallback is told only after the UI has switched to the signed-in
        // state.
        if (fragment.resultCallback != null)
            fragment.resultCallback.onAction();

        // The credential requests only the drive.appdata scope, the app's own data folder in
        // Drive, and is bound to the signed-in account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(fragment.getContext(),
                Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        credential.setSelectedAccount(account.getAccount());

        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential);
        builder.setApplicationName(fragment.getString(R.string.app_name));
        // The root URL is read from the drive_root_url preference, with Drive.DEFAULT_ROOT_URL
        // passed as the default value.
        builder.setRootUrl(br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getStringPref("drive_root_url", Drive.DEFAULT_ROOT_URL));
        builder.build();

        Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Selector 3 returns false and the others true; Preference reads the return value as
        // whether the click was handled.
        switch(selector){
            case 3:
                SettingsActivity.InterfaceSettingsFragment f = (SettingsActivity.InterfaceSettingsFragment) x;
                // Started with startActivity rather than a launcher, so no result comes back to
                // this fragment.
                f.startActivity(new Intent(f.getActivity(), BackupRestoreActivity.class), null);
                return false;
            case 4: // LibrarySettingsFragment
                SettingsActivity.LibrarySettingsFragment f1 = (SettingsActivity.LibrarySettingsFragment) x;
                // SyncSetupDialog is built with argument 2 and shown on the host activity's
                // fragment manager under the lib_update_dialog tag.
                SyncSetupDialog.newInstance(2).
                        show(f1.requireActivity().getSupportFragmentManager(), "lib_update_dialog");
                return true;
            default:
                // The default branch needs x to be a SettingsActivity: it is cast to Context and
                // then to SettingsActivity to reach its fragment manager.
                Context context = (Context) x;
                BlacklistFragment blacklistFragment = new BlacklistFragment();
                blacklistFragment.setStyle(2, R.style.CurrentTheme_DesignDialog);
                blacklistFragment.show(((SettingsActivity) context).getSupportFragmentManager(), null);
                return true;
        }
    }
}
