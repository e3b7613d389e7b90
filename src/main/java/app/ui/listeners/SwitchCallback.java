/*
 * One callback class serves several unrelated screens by implementing activity-result,
 * dialog-dismiss, preference-click and Play services success callbacks. A mode number given at
 * construction picks the branch and the type that the untyped target is cast to. Activity results
 * either load a backup preview or turn a picked folder tree into a FileItem for a file picker.
 * Preference clicks open permission, viewer or status-bar setup screens, and dismissals finish
 * setup or post UI tasks. A Drive file listing decides which book-list files to download and
 * whether a snapshot thread is started.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.base.BaseActivity;
import app.base.BaseDialogFragment;
import app.documentfile.DocumentFile;
import app.documentfile.DocumentQueries;
import app.documentfile.TreeDocumentFile;
import app.dialogs.BookmarksFragment;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment2;
import app.ui.AlertToast;
import app.util.ActivityTracker;
import app.util.LauncherWrapper;
import app.util.StoragePaths;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.ViewerSetupActivity;
import br.com.telbetix.leitor_manga.cloud.google_drive.BookListSnapshotThread;
import br.com.telbetix.leitor_manga.cloud.google_drive.MetadataSyncTask;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.views.preferences.MiniStatusBarPreference;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import controller.SyncStateRunnable;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Each interface method reads the same mode, so an instance is meant for one use. The target must
 * be the type that the mode's branch casts to, or the cast throws ClassCastException. onSuccess
 * ignores the mode and always expects a SyncService.
 */
public final class SwitchCallback implements LauncherWrapper.ResultCallback, BaseDialogFragment.DismissCallback, Preference.OnPreferenceClickListener, OnSuccessListener, BookmarksFragment.BookmarkCallback {
    public final int mode;
    /**
     * The target is typed as Object so that one class can hold activities, fragments, a pager
     * adapter or the sync service.
     */
    public final Object target;

    /**
     * Mode 0 expects a BackupRestoreActivity target; every other mode expects an
     * AdvancedFilePickerBrowser.
     */
    @Override
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0: {
                BackupRestoreActivity backupRestoreActivity = (BackupRestoreActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                int i = BackupRestoreActivity.NONE;
                Objects.requireNonNull(backupRestoreActivity);
                // -1 is RESULT_OK; a cancelled picker, or one that returns no URI, leaves the
                // screen untouched.
                if (result.getResultCode() == -1) {
                    Intent intent = result.getData();
                    Uri data;
                    if (!(intent == null || (data = intent.getData()) == null)) {
                        backupRestoreActivity.loadBackupPreview(data);
                        AlertToast.showToast(backupRestoreActivity, R.drawable.ic_error_outline, R.string.backup_data_restore_message_accept_error, 0);
                        NestedScrollView nestedScrollView = (NestedScrollView) backupRestoreActivity.findViewById(R.id.backup_restore_data_view);
                        // The scroll is posted to run after the current UI work instead of running
                        // immediately.
                        nestedScrollView.post(new br.com.telbetix.leitor_manga.ScrollDownOnSetupRunnable(nestedScrollView));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                FileItem fileEntry;
                AdvancedFilePickerBrowser advancedFilePickerBrowser = (AdvancedFilePickerBrowser) this.target;
                ActivityResult result = (ActivityResult) obj;
                Objects.requireNonNull(advancedFilePickerBrowser);
                // Folder picker result: the chosen tree URI becomes a FileItem handed to the
                // selection listener.
                if (result.getResultCode() == -1) {
                    Intent intent2 = result.getData();
                    Uri data2;
                    if (!(intent2 == null || (data2 = intent2.getData()) == null)) {
                        // A null path means the tree could not be mapped to a storage path, so the
                        // pick is rejected with a write-permission warning before any permission
                        // is kept.
                        String resolveTreePath = StoragePaths.resolveTreePath(data2, advancedFilePickerBrowser.getContext());
                        if (resolveTreePath == null) {
                            AlertToast.showToastText(advancedFilePickerBrowser.getContext(), R.drawable.ic_warning, advancedFilePickerBrowser.getString(R.string.permission_write_error), null);
                            return;
                        }
                        // 3 is read plus write (1 | 2); taking the persistable grant keeps access
                        // to the tree across restarts.
                        KuroReaderApp.getInstance().getApplicationContext().grantUriPermission(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), data2, 3);
                        KuroReaderApp.getInstance().getApplicationContext().getContentResolver().takePersistableUriPermission(data2, 3);
                        FileItem fileEntry2 = new FileItem();
                        fileEntry2.type = 5;
                        String resolveTreePath2 = StoragePaths.resolveTreePath(data2, KuroReaderApp.getInstance().getApplicationContext());
                        DocumentFile documentFile = DocumentFile.fromTreeUri(KuroReaderApp.getInstance().getApplicationContext(), data2);
                        TreeDocumentFile document = (TreeDocumentFile) documentFile;
                        // Each field comes from a separate query of the document provider for the
                        // tree URI: display name, size (0 when missing), MIME type and
                        // last-modified time.
                        fileEntry2.name = DocumentQueries.queryString(document.context, document.uri, "_display_name");
                        fileEntry2.size = DocumentQueries.queryLong(document.context, document.uri, "_size", 0L);
                        // A directory is recognised by the provider's standard directory MIME
                        // type.
                        fileEntry2.isDirectory = "vnd.android.document/directory".equals(DocumentQueries.queryString(document.context, document.uri, "mime_type"));
                        // A missing name counts as hidden, as does any name that starts with a
                        // dot, such as ".nomedia".
                        fileEntry2.isHidden = fileEntry2.name == null || fileEntry2.name.startsWith(".");
                        Context documentContext = document.context;
                        Uri documentUri = document.uri;
                        // Readable when read permission is held and the provider reports a MIME type
                        fileEntry2.isSelectable = documentContext.checkCallingOrSelfUriPermission(documentUri, 1) == 0
                                && !TextUtils.isEmpty(DocumentQueries.queryString(documentContext, documentUri, "mime_type"));
                        fileEntry2.isProtected = documentFile.canWrite();
                        fileEntry2.lastModified = DocumentQueries.queryLong(document.context, document.uri, "last_modified", 0L);
                        fileEntry2.path = resolveTreePath2;
                        fileEntry2.uri = data2;
                        if (fileEntry2.name != null) {
                            // The extension is the text after the last dot, lowercased with
                            // Locale.ROOT so the result does not depend on the device language.
                            // "Comics.CBZ" gives "cbz", "Comics" gives null, and ".hidden" gives
                            // "hidden".
                            fileEntry2.extension = fileEntry2.name.lastIndexOf(".") == -1 ? null : fileEntry2.name.substring(fileEntry2.name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                        }
                        // Without a selection listener the permission is still persisted, but the
                        // FileItem is dropped.
                        if (advancedFilePickerBrowser.selectionListener != null) {
                            fileEntry = fileEntry2;
                            advancedFilePickerBrowser.selectionListener.onFileSelected(fileEntry);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Modes 2 and 3 expect settings fragments; any other mode expects a Context that is a
     * FragmentActivity.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.mode) {
            case 2:
                SettingsActivity.InterfaceSettingsFragment interfaceSettingsFragment = (SettingsActivity.InterfaceSettingsFragment) this.target;
                int i = SettingsActivity.InterfaceSettingsFragment.PRIVACY_FLAG;
                Objects.requireNonNull(interfaceSettingsFragment);
                // The current minimal_mode value is captured before the launch, defaulting to true
                // when unset, and handed to MinimalModeResultCallback together with the permission
                // screen's result.
                int i2 = KuroReaderApp.getInstance().prefs.getBooleanPref("minimal_mode", true) ? 1 : 0;
                ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).resultLauncher.launch(new Intent(interfaceSettingsFragment.getActivity(), PermissionManagerActivity.class), new MinimalModeResultCallback(interfaceSettingsFragment, i2 != 0));
                // Returning false lets the preference's default handling continue, unlike the
                // status-bar branch, which returns true to mark the click as consumed.
                return false;
            case 3:
                SettingsActivity.ReaderSettingsFragment readerSettingsFragment = (SettingsActivity.ReaderSettingsFragment) this.target;
                int i3 = SettingsActivity.ReaderSettingsFragment.DEFAULT_VALUE;
                Objects.requireNonNull(readerSettingsFragment);
                readerSettingsFragment.startActivity(new Intent(readerSettingsFragment.getActivity(), ViewerSetupActivity.class), null);
                return false;
            default:
                // The Context must be a FragmentActivity, because the dialog is shown through its
                // fragment manager.
                Context context = (Context) this.target;
                MiniStatusBarPreference.StatusBarSetupFragment statusBarSetupFragment = new MiniStatusBarPreference.StatusBarSetupFragment();
                // Style 0 is DialogFragment.STYLE_NORMAL, themed with the app's current theme.
                statusBarSetupFragment.setStyle(0, R.style.CurrentTheme);
                statusBarSetupFragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
                return true;
        }
    }

    /**
     * Mode 1 expects the setup pager adapter, mode 7 a ComicCategoryFragment, and any other mode a
     * LibraryFragment2.
     */
    @Override
    public final void onDismissed() {
        switch (this.mode) {
            case 1:
                FirstSetupActivity.WelcomePagerAdapter welcomePagerAdapter = (FirstSetupActivity.WelcomePagerAdapter) this.target;
                // These are the same finish-setup steps as in the click listeners, run here when
                // the dialog closes.
                welcomePagerAdapter.activity.settings2.setBooleanPref("first_time_app", false);
                welcomePagerAdapter.activity.startActivity(new Intent(welcomePagerAdapter.activity, FlexMainActivity.class));
                welcomePagerAdapter.activity.finish();
                return;
            case 7:
                ComicCategoryFragment comicCategoryFragment = (ComicCategoryFragment) this.target;
                // runOnUiThread makes the task run on the main thread, whichever thread reports
                // the dismissal.
                comicCategoryFragment.activity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(comicCategoryFragment, 12));
                return;
            default:
                LibraryFragment2 libraryFragment2 = (LibraryFragment2) this.target;
                libraryFragment2.mainActivity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(libraryFragment2, 13));
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        SyncService syncService = (SyncService) this.target;
        FileList fileList = (FileList) obj;
        Objects.requireNonNull(syncService);
        // The status view is checked as well as the controller, because the state update is posted
        // to that view's UI thread.
        if (!(SyncService.activeSyncController == null || SyncService.activeSyncController.statusView == null)) {
            SyncService.activeSyncController.statusView.post(new SyncStateRunnable(SyncService.activeSyncController, false));
        }
        List<File> files = fileList.getFiles();
        // Both pending lists are cleared first, so a repeated listing does not add duplicates.
        syncService.pendingFiles.clear();
        syncService.pendingNames.clear();
        for (File driveFile : files) {
            // Only files whose names start with the book-list prefix are queued, and one that also
            // contains this device's id is remembered as the remote file. With prefix "books_" and
            // id "abc", "books_abc" is queued and its id is kept, "books_xyz" is only queued, and
            // "notes" is skipped.
            if (driveFile.getName().startsWith(syncService.bookListPrefix)) {
                if (driveFile.getName().contains(syncService.deviceId)) {
                    syncService.pendingFiles.add(driveFile);
                    syncService.remoteFileId = driveFile.getId();
                } else {
                    syncService.pendingFiles.add(driveFile);
                }
            }
        }
        // Only a null remoteFileId starts a snapshot thread; the field is set above but never
        // cleared in this method, so an id kept from an earlier call also counts.
        if (syncService.remoteFileId == null) {
            Thread bookListSnapshotThread = new BookListSnapshotThread(syncService);
            bookListSnapshotThread.start();
        }
        // Any queued file, including this device's own, moves the service to DOWNLOADING and
        // starts a metadata sync thread; otherwise the service returns to WAITING with the tick
        // counter reset to 0.
        if (syncService.pendingFiles.size() != 0) {
            syncService.setStatus(SyncService.SyncState.DOWNLOADING);
            Thread metadataSyncTask = new MetadataSyncTask(syncService, syncService.pendingFiles);
            metadataSyncTask.start();
            return;
        }
        syncService.setStatus(SyncService.SyncState.WAITING);
        syncService.elapsedTicks = 0;
    }

    /**
     * No argument is checked here, so a wrong target type only shows up when the callback fires
     * and its branch casts.
     */
    public SwitchCallback(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }
}
