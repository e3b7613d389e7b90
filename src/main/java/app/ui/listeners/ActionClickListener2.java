/*
 * Routes view clicks for many screens through one listener class. The constructor stores a target
 * object and an integer action code, and onClick switches on the code, casts the target to the
 * type that code expects and runs that screen's step. The steps include exporting a backup and
 * returning its content URI, starting library sync from first setup, signing out of Google Drive,
 * opening the all-files-access settings and the document-tree picker, sharing a comic file, and
 * starting background threads for batch collection removal and status changes. The code and the
 * target type must match, and any code not listed falls through to dismissing a FileActionDialog.
 */
package app.ui.listeners;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BarCloseListener;
import app.base.BaseActivity;
import app.base.BaseDialogFragment;
import app.base.DismissibleTipSnackbar;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.CollectionEditDialog;
import app.dialogs.CollectionRemoveThread;
import app.dialogs.FileActionDialog;
import app.dialogs.PagesPreviewSheet;
import app.dialogs.SetStatusDialog;
import app.dialogs.SetStatusThread;
import app.folders.SyncSetupDialog;
import app.library.ui.ComicInfoFragment;
import app.login.GDriveLoginFragment;
import app.login.GDriveLoginThread;
import app.service.LibraryAction;
import app.ui.AlertToast;
import app.ui.list.LibraryAdapter3;
import app.util.ActivityTracker;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.filesystem.DefaultPickerCallbacks;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import saf.PermissionRequestFragment;
import saf.SafUriUtils;

/**
 * Holds no state beyond its two final fields, so one instance serves every click on its view. A
 * target of the wrong type for the code fails with a ClassCastException at click time.
 */
public final class ActionClickListener2 implements android.view.View.OnClickListener {

    /**
     * Selects the branch in onClick: values 0 to 16 have their own cases and every other value
     * goes to the default branch.
     */
    public final int action;
    /**
     * Receiver of the action, cast in onClick to the type the chosen case needs.
     */
    public final Object target;

    public ActionClickListener2(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                BackupRestoreActivity activity = (BackupRestoreActivity) target;
                // Any earlier backup with this name is deleted, so the export starts from an
                // absent file.
                File file = new File(activity.getFilesDir(), "KuroReader_Backup.krbx");
                if (file.exists()) {
                    file.delete();
                }
                Uri uri;
                // From API 24, file URIs may not be handed to other apps, so a FileProvider
                // content URI under the package's ".provider" authority is used. Older versions
                // use the plain file URI.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                activity.exportBackup(uri);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Let every app that can receive the result read the backup file
                for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = info.activityInfo.packageName;
                    activity.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The URI is attached after the grant loop, and the returned intent keeps the read
                // flag set above so the caller can open the file.
                intent.setData(uri);
                activity.setResult(Activity.RESULT_OK, intent);
                // Finishing delivers the RESULT_OK intent to the activity that started this one
                // for a result.
                activity.finish();
                return;
            }
            case 1: {
                FirstSetupActivity.WelcomePagerAdapter adapter = (FirstSetupActivity.WelcomePagerAdapter) target;
                // Mode 3 starts the library sync at once.
                BaseDialogFragment dialog = SyncSetupDialog.newInstance(3);
                // When the sync dialog closes, SwitchCallback code 1 leaves the setup for the
                // main screen.
                dialog.dismissCallback = new SwitchCallback(adapter, 1);
                // The tag lets the fragment manager find this dialog again by name.
                dialog.show(adapter.activity.getSupportFragmentManager(), "lib_update_dialog");
                return;
            }
            case 2:
                ((FlexMainActivity.ActionHandler) target).activity.performMainAction();
                return;
            case 3: {
                DriveAccountFragment fragment = (DriveAccountFragment) target;
                // Sign out of Google and reset the account screen
                GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
                // The client is built with email and the Drive app-data scope. The task returned
                // by signOut is not awaited, so the views below are reset without waiting for it.
                GoogleSignIn.getClient(fragment.requireActivity(), signInOptions).signOut();
                // Restores the logged-out look: placeholder avatar, enabled login button, and the
                // login page shown in place of the account info page.
                fragment.userImage.setImageResource(R.drawable.ic_author);
                fragment.loginButton.setText(R.string.menu_gd_login);
                fragment.loginButton.setEnabled(true);
                fragment.userName.setVisibility(View.GONE);
                fragment.userEmail.setVisibility(View.GONE);
                fragment.logoutButton.setVisibility(View.GONE);
                fragment.infoPage.setVisibility(View.GONE);
                fragment.loginPage.setVisibility(View.VISIBLE);
                DriveAccountFragment.ActionCallback listener = fragment.resultCallback;
                if (listener != null) {
                    // With no callback attached, no exit-sync broadcast is sent.
                    Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                    // The action value travels under the LibraryManagerService key, and
                    // LocalBroadcastManager keeps the broadcast inside this app's process.
                    intent.putExtra("LibraryManagerService", LibraryAction.EXIT_SYNC_SERVICE);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                }
                return;
            }
            case 4: {
                PermissionManagerActivity activity = (PermissionManagerActivity) target;
                try {
                    // The per-package all-files-access screen is tried first. If building or
                    // launching it throws, the general settings list is opened without package
                    // data. Either way the button is refreshed on return.
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The package URI ties the settings screen to this app, in the form package:
                    // followed by this app's package name.
                    intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                    // DispatchListener code 2 is the callback that runs when the settings screen
                    // returns.
                    activity.resultLauncher.launch(intent, new DispatchListener(activity, 2));
                } catch (Exception e) {
                    Intent intent = new Intent();
                    // This general action takes no data, so it is launched with a bare intent.
                    intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    activity.resultLauncher.launch(intent, new DispatchListener(activity, 2));
                }
                return;
            }
            case 5: {
                LibraryAdapter3.QuickInfoTouchListener listener = (LibraryAdapter3.QuickInfoTouchListener) target;
                // The popup is hidden before the info fragment opens, so it does not stay over the
                // new screen.
                listener.hidePopup();
                listener.openInfoFragment();
                return;
            }
            case 6: {
                // Simulate a back key press
                View rootView = ((ViewGroup) target).getRootView();
                // Both halves are sent because Android back handling reacts to the UP event that
                // follows a DOWN. Dispatching from the root view lets the window's normal back
                // handling run.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            }
            case 7: {
                AdvancedFilePicker picker = ((AdvancedFilePicker.LayoutFragment) target).picker;
                // Nothing happens while the fragment has no picker. picker.context must be a
                // FragmentActivity.
                if (picker != null) {
                    AdvancedFilePicker.FilePickerDialog dialog = new AdvancedFilePicker.FilePickerDialog();
                    // The dialog uses the design dialog style and reports its selection through
                    // DefaultPickerCallbacks. A null tag shows it without a lookup name.
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                    dialog.selectionListener = new DefaultPickerCallbacks();
                    dialog.show(((FragmentActivity) picker.context).getSupportFragmentManager(), null);
                }
                return;
            }
            case 8:
                ((AdvancedFilePickerBrowser) target).navigateUp();
                return;
            case 9:
                // load() opens the driver's login form.
                ((StorageDriver<?>) target).load();
                return;
            case 10: {
                GDriveLoginFragment fragment = (GDriveLoginFragment) target;
                boolean valid = true;
                // Only the connection name is checked. Because of trim(), a name made only of
                // blanks counts as empty; for example, "  " shows the field error.
                if (TextUtils.isEmpty(fragment.connectionName.getEditText().getText().toString().trim())) {
                    fragment.connectionName.setError(fragment.getString(R.string.cloud_login_field_not_empty));
                    valid = false;
                } else {
                    // Clearing the error and also disabling it removes the space reserved for the
                    // error text.
                    fragment.connectionName.setError(null);
                    fragment.connectionName.setErrorEnabled(false);
                }
                if (valid) {
                    // The dialog cannot be cancelled and the create button is disabled while the
                    // login thread runs, so a second tap cannot start another thread.
                    fragment.setCancelable(false);
                    fragment.createButton.setIcon(null);
                    fragment.createButton.setEnabled(false);
                    new GDriveLoginThread(fragment).start();
                }
                return;
            }
            case 11: {
                // The result goes to the launcher of whichever BaseActivity is current, and
                // MultiCallbackDispatcher code 6 handles the picked tree. The current activity
                // must therefore be a BaseActivity.
                PermissionRequestFragment fragment = (PermissionRequestFragment) target;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // Asks for read and write access to the chosen tree. The extras limit the picker
                // to local storage and ask it to show advanced storage roots.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                // The initial-location extra is only set from API 26, so older versions open the
                // picker at its default location.
                if (Build.VERSION.SDK_INT >= 26) {
                    String storagePath = fragment.findStorageRoot();
                    // The storage root found for the folder is preferred, and the folder itself is
                    // used when no root is found. A null document string means no document URI
                    // could be built, and the user gets a snackbar instead of a picker.
                    String initialUri = SafUriUtils.toDocumentString(storagePath == null ? fragment.folder : storagePath);
                    if (initialUri == null) {
                        ViewGroup rootLayout = fragment.rootView;
                        View snackbarView = LayoutInflater.from(rootLayout.getContext())
                                .inflate(R.layout.simple_snackbar_confirmation, null, false);
                        DismissibleTipSnackbar snackbar = new DismissibleTipSnackbar(rootLayout, snackbarView);
                        // The snackbar's action button closes the snackbar.
                        snackbarView.findViewById(R.id.snackbar_action).setOnClickListener(new BarCloseListener(snackbar));
                        snackbar.setMessageText(R.string.cloud_error_storage_device);
                        snackbar.show();
                        // Returning here means no picker opens for an unusable storage device.
                        return;
                    }
                    intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(initialUri));
                }
                ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).resultLauncher
                        .launch(intent, new MultiCallbackDispatcher(fragment, 6));
                return;
            }
            case 12: {
                ComicInfoFragment fragment = (ComicInfoFragment) target;
                Context context = fragment.requireContext();
                int messageRes;
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    // A generic application MIME type lets any app that accepts application data
                    // receive the comic file.
                    intent.setType("application/*");
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fragment.comic.getFile());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The query runs on the SEND intent with its type already set, so each app
                        // able to receive the share gets read access to the content URI.
                        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                            String packageName = info.activityInfo.packageName;
                            context.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        uri = Uri.fromFile(fragment.comic.getFile());
                    }
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    // addFlags keeps the read-grant flag added above alongside the per-package
                    // grants.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On success the method returns here; the toast below is reached only through
                    // one of the catch blocks.
                    fragment.startActivity(intent, null);
                    return;
                } catch (ActivityNotFoundException e) {
                    // No installed app can handle SEND for this type.
                    messageRes = R.string.share_error_noapp;
                } catch (Exception e) {
                    // Any other failure, such as FileProvider rejecting a path outside its
                    // configured roots, gets the generic message.
                    messageRes = R.string.share_error_unknown;
                }
                // The toast title is the general share-error string, and its body is the specific
                // reason chosen above.
                AlertToast.showToastText(context, R.drawable.ic_warning, context.getString(R.string.share_error), context.getString(messageRes));
                return;
            }
            case 13: {
                BatchCollectionDialog dialog = (BatchCollectionDialog) target;
                // The dialog is made non-cancellable, and its collection list is swapped for the
                // progress layout before the thread starts. The bar's maximum is set to the number
                // of selected comics; for example, 12 comics give a maximum of 12.
                dialog.setCancelable(false);
                dialog.rootView.findViewById(R.id.collectionsView).setVisibility(View.GONE);
                dialog.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((ProgressBar) dialog.rootView.findViewById(R.id.deleteProgress)).setMax(dialog.comics.size());
                new CollectionRemoveThread(dialog).start();
                return;
            }
            case 14: {
                // Same pattern as the batch removal: block cancelling, show the progress layout,
                // size the bar to the comic count, then start SetStatusThread with this dialog.
                SetStatusDialog dialog = (SetStatusDialog) target;
                dialog.setCancelable(false);
                dialog.rootView.findViewById(R.id.default_layout).setVisibility(View.GONE);
                dialog.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((ProgressBar) dialog.rootView.findViewById(R.id.deleteProgress)).setMax(dialog.comics.size());
                new SetStatusThread(dialog).start();
                return;
            }
            case 15:
                ((CollectionEditDialog) target).editFragment.setVisibility(View.GONE);
                return;
            case 16:
                ((PagesPreviewSheet) target).dismiss();
                return;
            default:
                ((FileActionDialog) target).dismiss();
        }
    }
}
