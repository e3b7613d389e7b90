package app.ui.listeners;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.PreferenceDialogListener;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;

import app.dialogs.BookmarksFragment;
import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.CoverEditTask2;
import app.library.ui.CoverSaveTask;
import app.library.ui.LibraryFragment2;
import reader.ReaderFragment;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import app.ui.list.ThumbnailAdapter;
import app.util.LauncherWrapper;
import app.util.StoragePaths;

/**
 * target, extra and kind take different meanings per callback. In onPageClick, kind 3 expects a
 * ComicCategoryFragment menu listener, kind 4 a LibraryFragment2 one, and any other kind a
 * ReaderFragment. In onPreferenceClick, kind 0 means interface settings and any other kind library settings.
 * onResult ignores kind and expects SAFMigrationAndroid11Activity with a path.
 */
public final class MultiActionListener implements Preference.OnPreferenceClickListener, LauncherWrapper.ResultCallback,
        ThumbnailAdapter.OnPageClickListener, BookmarksFragment.BookmarkActionListener {

    public final Object target;
    public final Object extra;
    public final int kind;

    @Override
    public void onPageClick(View view, int position) {
        switch(kind) {
            case 3:
                ComicCategoryFragment.ComicPopupMenu popupMenu =
                        (ComicCategoryFragment.ComicPopupMenu)target;
                PagesPreviewSheet sheet = (PagesPreviewSheet) extra;
                // Show loading
                LoadingDialog dialog = LoadingDialog.newInstance();
                // Kinds 3 and 4 differ only in the task class and popup type. Both use the same
                // fragment tag.
                LoadingDialog.LoadingCallback task = new CoverSaveTask(popupMenu, position);
                task.fragment = dialog;
                dialog.configure(R.string.comic_info_cover_edit_generating, task);
                dialog.show(popupMenu.fragment.getChildFragmentManager(), "generate_cover_fragment");
                // Finish
                sheet.dismiss();
                break;
            case 4:
                LibraryFragment2.ComicPopupMenu popupMenu2 = (LibraryFragment2.ComicPopupMenu)target;
                PagesPreviewSheet previewSheet = (PagesPreviewSheet) extra;
                // Show loading
                LoadingDialog dialog2 = LoadingDialog.newInstance();
                LoadingDialog.LoadingCallback task2 = new CoverEditTask2(popupMenu2, position);
                task2.fragment = dialog2;
                dialog2.configure(R.string.comic_info_cover_edit_generating, task2);
                dialog2.show(popupMenu2.fragment.getChildFragmentManager(), "generate_cover_fragment");
                // Finish
                previewSheet.dismiss();
                break;
            default:
                ReaderFragment reader = (ReaderFragment)target;
                // Thumbnail positions are 0-based single pages, while updatePage and
                // selectThumbnail take position + 1. For example, thumbnail 0 shows page 1.
                PagesPreviewSheet sheet3 = (PagesPreviewSheet) extra;
                // In double page mode we still display the single page thumbnails, so
                // now we need to move to the double page related to this page
                if(reader.doublePage) {
                    // In double page mode the single-page index is first converted to its
                    // double-page index.
                    position = reader.pageModel.findSpreadIndex(position);
                }
                // Display the page
                reader.updatePage(position + 1, false, false);
                // Scroll the thumbnail bar to the page
                reader.selectThumbnail(position + 1, false);
                // Dismiss sheet
                sheet3.dismiss();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch(kind) {
            case 0:
                SettingsActivity.InterfaceSettingsFragment.configureAppAuthPref((SettingsActivity.InterfaceSettingsFragment) target, (SwitchPreferenceCompat) extra, preference);
                break;
            default:
                SettingsActivity.LibrarySettingsFragment library = (SettingsActivity.LibrarySettingsFragment) target;
                SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) extra;
                int DEFAULT_VALUE = SettingsActivity.LibrarySettingsFragment.DEFAULT_VALUE;
                // The confirm dialog only opens when the switch is off. The switch is set on first, and
                // PreferenceDialogListener receives it to act on the answer.
                if(!switchPref.isChecked()) {
                    // Set the switch on
                    switchPref.setChecked(true);
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                    dialog.iconResId = R.drawable.ic_warning;
                    // 5 seconds
                    dialog.countdownMillis = 5000;
                    dialog.configure(R.string.set_library_adaptive_name, R.string.set_library_adaptive_name_disclaimer, true, true, new PreferenceDialogListener(switchPref));
                    // Show the dialog
                    dialog.show(library.getActivity().getSupportFragmentManager(), "adaptiveFilenamePref");
                }
                // This branch always returns true, while kind 0 returns false.
                return true;
        }
        return false;
    }

    @Override
    public void onResult(Object result) {
        SAFMigrationAndroid11Activity activity = (SAFMigrationAndroid11Activity)target;
        String folderPath = (String)extra;
        ActivityResult activityResult = (ActivityResult)result;
        // Make sure the user has selected a dir
        if(activityResult.getResultCode() == Activity.RESULT_OK) {
            Uri treeUri = activityResult.getData().getData();
            // If the user has selected no dir, treeUri will be null
            if(treeUri != null) {
                // The path check matches PermissionClickListener: an equal path or a prefix
                // passes, for example /storage/emulated/0 for /storage/emulated/0/Manga.
                String selectedPath = StoragePaths.resolveTreePath(treeUri, activity);
                // If selectedPath comes out as null it's translating to an unknown or inaccessable storage provider
                // so show the error
                if(selectedPath == null) {
                    AlertToast.showToastText(activity, R.drawable.ic_warning,
                            activity.getString(R.string.permission_write_error), null);
                }
                // Make sure that is an ancestor folder we are granting access to
                else if(selectedPath.equals(folderPath) || folderPath.startsWith(selectedPath)) {
                    // Grant and store the new Uri permission
                    activity.grantUriPermission(activity.getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ContentResolver cr = activity.getContentResolver();
                    // The permission is made persistable so access survives restarts of the app.
                    cr.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Refresh the folder list
                    activity.folderAdapter.notifyDataSetChanged();
                    // Continue to the main app
                    Intent mainIntent = new Intent(activity, FlexMainActivity.class);
                    // The main screen starts and this activity finishes before the toast is shown.
                    activity.startActivity(mainIntent);
                    activity.finish();
                    // Report to the user
                    String successMessage = activity.getString(R.string.permission_granted);
                    AlertToast.showToastText(activity, R.drawable.ic_folder_multiple, successMessage, null);
                } else {
                    // Error - no access to what we selected
                    String errorMessage = activity.getString(R.string.permission_write_incorrect_storage);
                    String errorDescription = activity.getString(R.string.permission_saf_folder_grant_access_error);
                    AlertToast.showToastText(activity, R.drawable.ic_warning, errorMessage, errorDescription);
                }
            }
        }

    }

    /**
     * The order is target, extra, then kind.
     */
    public MultiActionListener(Object a, Object b, int c) {
        kind = c;
        target = a;
        extra = b;
    }
}
