/*
 * Routes a view click to one of seventeen actions, so a single listener class can serve
 * activities, fragments, dialogs and widgets across the app. The constructor stores the receiver
 * and the id, and onClick casts the receiver to its case's type and calls into it. Most cases
 * launch an activity, show or dismiss a dialog, or check form input before starting a background
 * thread. Each instance holds only its two final fields, so repeated clicks rerun the same action
 * with no state carried between them.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import br.com.telbetix.leitor_manga.AboutActivity;
import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.ViewerSetupActivity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.fragment.NoOpCallback;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Objects;

import app.base.BaseActivity;
import app.toolbar.ActionItem;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.BeAProDialog;
import app.dialogs.ChangelogDialog;
import app.dialogs.FileActionDialog;
import app.dialogs.RenameFilesThread;
import app.folders.SyncSetupDialog;
import app.library.ui.BaseMenuFragment;
import reader.ReaderFragment;
import app.library.ui.ThemeChangeListener;
import app.login.GDriveLoginFragment;
import app.login.SmbLoginFragment;
import app.login.SmbLoginThread;
import app.reader.ReaderMode;
import app.library.ui.ViewerTransitionCallback;
import app.ui.AlertToast;
import saf.PermissionRequestFragment;

/**
 * Runs one of several click actions, chosen by actionId. The target must be the type that the
 * matching case casts to, or the click throws ClassCastException. Any id above 16 does nothing.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final Object target;
    public final int actionId;

    public ActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // A negative id matches no case and, like ids above 16, leaves the click without effect.
        switch (this.actionId) {
            case 0: {
                AboutActivity aboutActivity = (AboutActivity) this.target;
                int flags = AboutActivity.defaultFlags;
                Objects.requireNonNull(aboutActivity);
                ChangelogDialog changelogDialog = new ChangelogDialog();
                changelogDialog.setStyle(0, R.style.CurrentTheme_DesignDialog);
                // A null tag is passed, so the dialog cannot be looked up by tag later, and each
                // click shows a new ChangelogDialog instance.
                changelogDialog.show(aboutActivity.getSupportFragmentManager(), null);
                return;
            }
            case 1: {
                FlexMainActivity flexMainActivity = (FlexMainActivity) this.target;
                ContentSlideView contentSlideView = flexMainActivity.slideView;
                // The locked flag is read as the open state: a locked view is closed and any other
                // is opened, so repeated clicks alternate between the two.
                if (contentSlideView.locked) {
                    contentSlideView.close();
                    return;
                } else {
                    contentSlideView.open();
                    return;
                }
            }
            case 2: {
                DriveAccountFragment driveAccountFragment = (DriveAccountFragment) this.target;
                driveAccountFragment.startGoogleSignIn();
                return;
            }
            case 3: {
                ViewerSetupActivity viewerSetupActivity = (ViewerSetupActivity) this.target;
                // The manager's three button lists are emptied before the types are registered
                // again, so the reset builds on an empty state rather than adding to the current
                // one.
                viewerSetupActivity.buttonManager.availableButtons.clear();
                viewerSetupActivity.buttonManager.topBarButtons.clear();
                viewerSetupActivity.buttonManager.middleBarButtons.clear();
                viewerSetupActivity.registerButtonTypes();
                // Old button views are removed from all three bars before the attach calls below
                // add the reloaded buttons; otherwise each reset would leave the previous views
                // next to the new ones.
                viewerSetupActivity.middleBarLayout.removeAllViews();
                viewerSetupActivity.topBarLayout.removeAllViews();
                viewerSetupActivity.allButtonsLayout.removeAllViews();
                viewerSetupActivity.buttonManager.loadButtons(viewerSetupActivity, false);
                viewerSetupActivity.buttonManager.attachMiddleBar(viewerSetupActivity.middleBarLayout, null);
                viewerSetupActivity.buttonManager.attachTopBar(viewerSetupActivity.topBarLayout, null);
                viewerSetupActivity.buttonManager.attachAllButtons(viewerSetupActivity.allButtonsLayout);
                // Long-click listeners are set up again after the attach calls, because the views
                // they act on were just replaced.
                viewerSetupActivity.setupLongClickListeners();
                AlertToast.showToast(viewerSetupActivity, R.drawable.ic_save_warning, R.string.set_buttons_position_reset_message, 0);
                return;
            }
            case 4: {
                AdvancedFilePicker.FilePickerDialog filePickerDialog = (AdvancedFilePicker.FilePickerDialog) this.target;
                int requestIndex = AdvancedFilePicker.FilePickerDialog.REQUEST_INDEX;
                filePickerDialog.confirmSelection();
                return;
            }
            case 5: {
                StorageDriver<?> fileProvider = (StorageDriver<?>) this.target;
                fileProvider.save();
                return;
            }
            case 6: {
                GDriveLoginFragment driveLoginFragment = (GDriveLoginFragment) this.target;
                int flag = GDriveLoginFragment.DEFAULT_FLAG;
                Objects.requireNonNull(driveLoginFragment);
                try {
                    // Starts the credential's account chooser with request code 10101023; the
                    // error dialog below gets the same code, so both routes report back under one
                    // request code.
                    driveLoginFragment.startActivityForResult(driveLoginFragment.credential.newChooseAccountIntent(), 10101023, null);
                    return;
                } catch (ActivityNotFoundException e) {
                    // Play Services could not handle the sign-in intent; show its error dialog instead
                    int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(driveLoginFragment.getActivity());
                    Activity activity = driveLoginFragment.getActivity();
                    int versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                    boolean possiblyUpdating = false;
                    // Status 18 always counts as possibly updating, and status 1 asks
                    // GooglePlayServicesUtilLight whether an update may be under way. Any other
                    // status keeps possiblyUpdating false.
                    if (statusCode == 18) {
                        possiblyUpdating = true;
                    } else if (statusCode == 1) {
                        possiblyUpdating = GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(activity, statusCode);
                    }
                    // Example: status 1 while an update may be running becomes 18, the same code
                    // the first branch uses; status 2 passes through unchanged.
                    int errorCode = true == possiblyUpdating ? 18 : statusCode;
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, errorCode, 10101023, null);
                    return;
                }
            }
            case 7: {
                SmbLoginFragment smbLoginFragment = (SmbLoginFragment) this.target;
                // isAnonymous starts true and any empty required field sets it to false. Every
                // field is checked, without stopping at the first failure, so all errors appear in
                // one pass.
                boolean isAnonymous = true;
                // Input is trimmed first, so a name of only spaces counts as empty. A filled field
                // has its error text cleared and its error area disabled.
                if (TextUtils.isEmpty(smbLoginFragment.nameLayout.getEditText().getText().toString().trim())) {
                    smbLoginFragment.nameLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                    isAnonymous = false;
                } else {
                    smbLoginFragment.nameLayout.setError(null);
                    smbLoginFragment.nameLayout.setErrorEnabled(false);
                }
                if (TextUtils.isEmpty(smbLoginFragment.hostLayout.getEditText().getText().toString().trim())) {
                    smbLoginFragment.hostLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                    isAnonymous = false;
                } else {
                    smbLoginFragment.hostLayout.setError(null);
                    smbLoginFragment.hostLayout.setErrorEnabled(false);
                }
                // Username and password are required only when the anonymous box is unchecked.
                // When it is checked, their earlier error states are left as they were.
                if (!smbLoginFragment.anonymousCheckBox.isChecked()) {
                    if (TextUtils.isEmpty(smbLoginFragment.usernameLayout.getEditText().getText().toString().trim())) {
                        smbLoginFragment.usernameLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                        isAnonymous = false;
                    } else {
                        smbLoginFragment.usernameLayout.setError(null);
                        smbLoginFragment.usernameLayout.setErrorEnabled(false);
                    }
                    if (TextUtils.isEmpty(smbLoginFragment.passwordLayout.getEditText().getText().toString().trim())) {
                        smbLoginFragment.passwordLayout.setError(smbLoginFragment.getString(R.string.cloud_login_field_not_empty));
                        isAnonymous = false;
                    } else {
                        smbLoginFragment.passwordLayout.setError(null);
                        smbLoginFragment.passwordLayout.setErrorEnabled(false);
                    }
                }
                // The dialog is made non-cancelable and the button is disabled and relabelled
                // before SmbLoginThread starts, so the button cannot start a second login while
                // one is running.
                if (isAnonymous) {
                    smbLoginFragment.setCancelable(false);
                    smbLoginFragment.createButton.setText(R.string.cloud_login_connecting);
                    smbLoginFragment.createButton.setIcon(null);
                    smbLoginFragment.createButton.setEnabled(false);
                    new SmbLoginThread(smbLoginFragment).start();
                    return;
                }
                return;
            }
            case 8: {
                PermissionRequestFragment permissionRequestFragment = (PermissionRequestFragment) this.target;
                int flag = PermissionRequestFragment.DEFAULT_FLAG;
                // The fragment is removed through its parent fragment manager. commit() schedules
                // the removal rather than running it at once, and the host activity then finishes
                // with its exit transition.
                androidx.fragment.app.FragmentManager fragmentManager = permissionRequestFragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(permissionRequestFragment);
                transaction.commit();
                permissionRequestFragment.getActivity().finishAfterTransition();
                return;
            }
            case 9: {
                BaseMenuFragment baseMenuFragment = (BaseMenuFragment) this.target;
                Objects.requireNonNull(baseMenuFragment);
                // Only the about and settings buttons do anything. Any other id returns early and
                // skips the updateSlideView() call below.
                final int id = view.getId();
                Intent intent;
                if (id != R.id.btn_menu_about) {
                    if (id != R.id.btn_menu_settings) {
                        return;
                    }
                    // A BaseActivity host opens settings through its resultLauncher. The
                    // ThemeChangeListener holds the theme, language and dynamic-color flag read
                    // before launch, so it can compare them with the values present when settings
                    // return. Other hosts use a plain startActivity with no result handling.
                    if (baseMenuFragment.getActivity() instanceof BaseActivity) {
                        final String theme = KuroReaderApp.getInstance().prefs.getTheme();
                        final String locale = KuroReaderApp.getInstance().prefs.getLanguage();
                        // Dynamic color counts only on API 31 and above. Below that the flag is
                        // false and the preference, whose default is true, is not read.
                        final boolean originalDynamicTheme = Build.VERSION.SDK_INT >= 31 && KuroReaderApp.getInstance().prefs.getBooleanPref("theme_dynamic_color", true);
                        ((BaseActivity) baseMenuFragment.getActivity()).resultLauncher.launch(new Intent(baseMenuFragment.getContext(), SettingsActivity.class), new ThemeChangeListener(baseMenuFragment, theme, locale, originalDynamicTheme));
                    } else {
                        intent = new Intent(baseMenuFragment.getContext(), SettingsActivity.class);
                        baseMenuFragment.startActivity(intent, null);
                    }
                } else {
                    intent = new Intent(baseMenuFragment.getContext(), AboutActivity.class);
                    baseMenuFragment.startActivity(intent, null);
                }
                baseMenuFragment.updateSlideView();
                return;
            }
            case 10: {
                FileInfoFragment fragment = (FileInfoFragment) this.target;
                // The exit callback is set before launch so that it applies to this launch's
                // shared-element exit.
                ViewerTransitionCallback dismissListener2 = new ViewerTransitionCallback();
                fragment.setExitSharedElementCallback(dismissListener2);
                Intent intent2 = new Intent(fragment.getContext(), ViewerActivity.class);
                // Image archives open in folder mode and also get the comic name as the title;
                // anything else opens in file mode with no title extra.
                if (fragment.comic.isImageArchive) {
                    intent2.putExtra("mode", ReaderMode.MODE_FOLDER);
                    intent2.putExtra("title", fragment.comic.name);
                } else {
                    intent2.putExtra("mode", ReaderMode.MODE_FILE);
                }
                intent2.putExtra("file_header", fragment.comic);
                // The cover extra is the absolute path of the thumbnail file that Utils derives
                // from the comic's serialized form.
                intent2.putExtra("cover", Utils.getThumbFile(fragment.comic.serialize()).getAbsolutePath());
                // fragment.context must be an Activity for this cast. The page_cover view is
                // shared with the viewer under the transition name cover_transit, so the
                // transition can animate from it.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                        (Activity) fragment.context,
                        fragment.getView().findViewById(R.id.page_cover),
                        "cover_transit");
                fragment.context.startActivity(intent2, options.toBundle());
                return;
            }
            case 11: {
                // Same launch as case 10, but without the shared-element transition and with
                // NoOpCallback. The sheet is closed through dismiss() afterward.
                FileInfoFragment.InfoBottomSheet resultListener2 = (FileInfoFragment.InfoBottomSheet) this.target;
                NoOpCallback dismissListener = new NoOpCallback();
                resultListener2.setExitSharedElementCallback(dismissListener);
                Intent intent3 = new Intent(resultListener2.getContext(), ViewerActivity.class);
                if (resultListener2.comic.isImageArchive) {
                    intent3.putExtra("mode", ReaderMode.MODE_FOLDER);
                    intent3.putExtra("title", resultListener2.comic.name);
                } else {
                    intent3.putExtra("mode", ReaderMode.MODE_FILE);
                }
                intent3.putExtra("file_header", resultListener2.comic);
                intent3.putExtra("cover", Utils.getThumbFile(resultListener2.comic.serialize()).getAbsolutePath());
                resultListener2.context.startActivity(intent3);
                resultListener2.dismiss();
                return;
            }
            case 12: {
                BatchCollectionDialog batchCollectionDialog = (BatchCollectionDialog) this.target;
                final int flags = BatchCollectionDialog.NO_FLAGS;
                batchCollectionDialog.dismiss();
                return;
            }
            case 13: {
                FileActionDialog fileActionDialog = (FileActionDialog) this.target;
                // isValid stays true only if the trimmed name is non-empty, differs from the first
                // file's name and contains none of the listed characters. Each failure puts its
                // own error message on renameInput.
                boolean isValid = true;
                if (TextUtils.isEmpty(fileActionDialog.renameInput.getEditText().getText().toString().trim())) {
                    fileActionDialog.renameInput.setError(fileActionDialog.getString(R.string.cloud_login_field_not_empty));
                    isValid = false;
                } else if (!fileActionDialog.renameInput.getEditText().getText().toString().trim().equals(fileActionDialog.files.get(0).name)) {
                    String name = fileActionDialog.renameInput.getEditText().getText().toString().trim();
                    String[] illegalChars = {"<", ">", ";", ":", "\"", "/", "\\", "|", "?", "*"};
                    boolean hasIllegalChar = false;
                    int length = illegalChars.length;
                    int index = 0;
                    // Linear scan that stops at the first match. Example: "a:b" passes indexes 0
                    // to 2 and hits ":" at index 3, while "ab" checks all ten characters and
                    // leaves hasIllegalChar false.
                    while (true) {
                        if (index >= length) {
                            break;
                        } else if (name.contains(illegalChars[index])) {
                            hasIllegalChar = true;
                            break;
                        } else {
                            index++;
                        }
                    }
                    if (hasIllegalChar) {
                        fileActionDialog.renameInput.setError(fileActionDialog.getString(R.string.error_file_invalid_name));
                        isValid = false;
                    } else {
                        fileActionDialog.renameInput.setError(null);
                        fileActionDialog.renameInput.setErrorEnabled(false);
                    }
                } else {
                    fileActionDialog.renameInput.setError(fileActionDialog.getString(R.string.error_file_invalid_name_same));
                    isValid = false;
                }
                // On success the dialog cannot be cancelled, the buttons give way to the progress
                // area and the input is disabled before RenameFilesThread starts.
                if (isValid) {
                    fileActionDialog.setCancelable(false);
                    fileActionDialog.rootView.findViewById(R.id.running_action_layout).setVisibility(View.VISIBLE);
                    fileActionDialog.rootView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
                    fileActionDialog.renameInput.setEnabled(false);
                    ((LinearProgressIndicator) fileActionDialog.rootView.findViewById(R.id.deletion_progress)).setMax(fileActionDialog.files.size());
                    new RenameFilesThread(fileActionDialog).start();
                    return;
                }
                return;
            }
            case 14: {
                SyncSetupDialog.SyncWorker worker = (SyncSetupDialog.SyncWorker) this.target;
                worker.dialog.dismiss();
                return;
            }
            case 15: {
                ActionItem actionItem = (ActionItem) this.target;
                // Pro-only actions show the upgrade dialog, tagged dialog_pro, instead of running.
                // In that case actionItem.fragment must be a ReaderFragment, whose parent manager
                // hosts the dialog. Other actions run with the clicked view.
                if (actionItem.getDefinition().proOnly) {
                    BeAProDialog.newInstance().show(((ReaderFragment) actionItem.fragment).getParentFragmentManager(), "dialog_pro");
                    return;
                } else {
                    actionItem.onAction(view);
                    return;
                }
            }
            case 16: {
                CheckboxRoundView checkboxRoundView = (CheckboxRoundView) this.target;
                int[] checkedStateSet = CheckboxRoundView.CHECKED_STATE_SET;
                // Each click flips the checked state, so two clicks return the view to where it
                // started.
                checkboxRoundView.toggle();
                return;
            }
        }
    }
}
