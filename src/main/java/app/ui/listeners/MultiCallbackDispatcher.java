/*
 * One object implements many callback interfaces. The target and kind set at construction decide
 * which object each call acts on, and each interface method casts target to the type it expects.
 * Only onActivityResult and onSelectionChanged branch on kind: activity-result kind 5 registers a
 * picked storage folder as a fast-access entry, kind 6 checks that a granted folder covers the
 * folder a permission screen needs, and any other kind forwards the result to a LauncherWrapper's
 * callback. The other methods open the setup screen, switch panels or close the drawer, schedule
 * library refreshes, mark a sync failure, or reload the library when the folder list changed.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.base.BaseDialogFragment;
import app.dialogs.FolderManagerDialog;
import app.dialogs.LanguageSelectorSheet;
import app.events.ChangeListener;
import app.filesystem.smb.SafFileSystem;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.FileListFragment;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import app.model.SourceType;
import app.ui.AlertToast;
import app.ui.list.ComicRollAdapter;
import app.ui.list.TableOfContentsAdapter;
import app.util.LauncherWrapper;
import app.util.PopupViews;
import app.util.StoragePaths;

import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;

import saf.PermissionRequestFragment;

// Shared callback object; "kind" selects which target and action a call is meant for.
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MultiCallbackDispatcher implements
        ActivityResultCallback,
        LanguageSelectorSheet.LanguageSelectionListener,
        VerticalTabLayout.TabSelectionListener,
        CheckableViewGroup.OnSelectionChangeListener,
        Preference.OnPreferenceClickListener,
        com.google.android.gms.tasks.OnFailureListener,
        LauncherWrapper.ResultCallback,
        BaseDialogFragment.DismissCallback,
        ChangeListener,
        FolderManagerDialog.DismissCallback,
        ComicRollAdapter.PageSelectionListener,
        TableOfContentsAdapter.PageSelectionListener
{
    // Its runtime type must match both the interface method called and the kind, or the cast in
    // that method throws ClassCastException.
    public final Object target;
    public final int kind;

    public MultiCallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 5: {
                SafFileSystem fileSystem = (SafFileSystem) target;
                ActivityResult activityResult = (ActivityResult) result;
                // -1 is Activity.RESULT_OK, and any other result code is ignored; with an OK
                // result the returned intent is read without a null check.
                if (activityResult.getResultCode() == -1) {
                    Uri data = activityResult.getData().getData();
                    if (data != null) {
                        // A null path means the tree URI could not be mapped to a folder path, and
                        // nothing is saved.
                        String path = StoragePaths.resolveTreePath(data, fileSystem.context);
                        if (path != null) {
                            Context context = fileSystem.context;
                            // Flag 3 is read plus write URI permission, and taking it as
                            // persistable keeps access to the tree after the app restarts.
                            context.grantUriPermission(context.getPackageName(), data, 3);
                            fileSystem.context.getContentResolver().takePersistableUriPermission(data, 3);
                            // The granted URI is recorded in the app preferences under its
                            // resolved path.
                            KuroReaderApp.getInstance().prefs.addGrantedUri(path, data.toString());
                            FileManagerHome.ProviderAccountDraft entry = new FileManagerHome.ProviderAccountDraft();
                            entry.providerType = SourceType.SAF;
                            entry.name = Utils.getFolderName(path);
                            // The fast_access row keeps the folder path in "path" (host) and the tree URI in "uri".
                            entry.host = path;
                            entry.path = data.toString();
                            KuroReaderApp.getInstance().database.insertFastAccess(entry);
                            // The fast-access list is shown again after the insert, so the new
                            // folder appears at once.
                            fileSystem.providerInfo.showFastAccess(fileSystem);
                        }
                    }
                }
                break;
            }
            case 6: {
                PermissionRequestFragment fragment = (PermissionRequestFragment) target;
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == -1) {
                    Uri data = activityResult.getData().getData();
                    if (data != null) {
                        Context context = fragment.requireContext();
                        // The granted folder must be the required folder or a prefix of it:
                        // granting "/storage/X/Comics" for "/storage/X/Comics/One" passes, while
                        // "/storage/X/Other" gets the wrong-storage toast.
                        String path = StoragePaths.resolveTreePath(data, context);
                        String requiredPath = fragment.folder;
                        if (path == null) {
                            AlertToast.showToastText(context, R.drawable.ic_warning, fragment.getString(R.string.permission_write_error), null);
                        } else if (!path.equals(requiredPath) && !requiredPath.startsWith(path)) {
                            AlertToast.showToastText(context, R.drawable.ic_warning, fragment.getString(R.string.permission_write_incorrect_storage),
                                    fragment.getString(R.string.permission_saf_folder_grant_access_error));
                        } else {
                            context.grantUriPermission(context.getPackageName(), data, 3);
                            context.getContentResolver().takePersistableUriPermission(data, 3);
                            AlertToast.showToastText(context, R.drawable.ic_folder_multiple, fragment.getString(R.string.permission_granted), null);
                            // fromLibrary selects between the recreate path and reloading the
                            // parent. A parent that is not a FileListFragment gets no call.
                            if (fragment.fromLibrary) {
                                // The permission fragment is removed before the activity is
                                // recreated.
                                fragment.getParentFragmentManager().beginTransaction().remove(fragment).commit();
                                fragment.requireActivity().recreate();
                            } else {
                                Fragment parent = fragment.getParentFragment();
                                if (parent instanceof FileListFragment) {
                                    ((FileListFragment) parent).reloadCurrentFolder();
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // Any kind other than 5 or 6 treats target as a LauncherWrapper, and a wrapper
                // without a callback drops the result.
                LauncherWrapper.ResultCallback callback = ((LauncherWrapper) target).callback;
                if (callback != null) {
                    callback.onResult(result);
                }
                break;
            }
        }
    }

    /**
     * LauncherWrapper results take the same kinds as onActivityResult.
     */
    @Override
    public final void onResult(Object result) {
        onActivityResult(result);
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.InterfaceSettingsFragment thatFragment = (SettingsActivity.InterfaceSettingsFragment) target;
        thatFragment.startActivity(new Intent(thatFragment.getActivity(), FirstSetupActivity.class), null);
        // Returning false reports the click as not handled, so the preference's default click
        // handling can still run.
        return false;
    }

    @Override
    public final void onSelectionChanged(int position) {
        switch (kind) {
            // Kind 1 closes the main activity's slide view on any selection. Other kinds treat
            // target as the permission screen, where position 0 shows the limited-access panel,
            // position 1 shows the full-access panel, and other positions change nothing.
            case 1:
                ((FlexMainActivity) target).slideView.close();
                break;
            default: {
                PermissionManagerActivity that = (PermissionManagerActivity) target;
                View limitedAccess = that.findViewById(R.id.limited_access);
                View fullAccess = that.findViewById(R.id.full_access);
                if (position == 0) {
                    PopupViews.expand(limitedAccess);
                    PopupViews.collapse(fullAccess);
                } else if (position == 1) {
                    PopupViews.collapse(limitedAccess);
                    PopupViews.expand(fullAccess);
                }
                break;
            }
        }
    }

    @Override
    public final void onChanged() {
        LibraryFragment2 fragment = (LibraryFragment2) target;
        // The refresh is posted to the comic list's message queue as a PostedUiRunnable of kind
        // 14, so it runs on the UI thread.
        fragment.comicList.post(new app.ui.listeners.PostedUiRunnable(fragment, 14));
    }

    @Override
    public final void onDismissed() {
        ComicCategoryFragment fragment = (ComicCategoryFragment) target;
        // The follow-up step, a UiStepRunnable of kind 9, runs through runOnUiThread, so it
        // reaches the UI thread whichever thread reports the dismissal.
        fragment.activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(fragment, 9));
    }

    @Override
    public final void onFailure(Exception exception) {
        SyncService service = (SyncService) target;
        // The exception message goes to the app's log broadcast before the sync state is set to
        // ERROR.
        KuroReaderApp.getInstance().broadcastLog(exception.getMessage());
        service.setStatus(SyncService.SyncState.ERROR);
    }

    @Override
    public final void onDismiss() {
        LibraryFragment fragment = (LibraryFragment) target;
        // reload the items when the folder list was changed
        if (!FolderEntry.sameEntries(fragment.app.mangaSources, FolderManager.getEntries())) {
            fragment.app.reloadItems();
            fragment.setupFilter();
        }
    }
}
