package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseDialogFragment;
import app.dialogs.BlacklistFragment;
import app.fastscroll.DragHelper;
import app.filesystem.smb.SmbFileSystem;
import app.folders.SyncSetupDialog;
import app.imagesave.ImageSaveHelper;
import app.imagesave.ImageSaveResultCallback;
import app.library.ui.FileManagerFragment;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import app.util.LauncherWrapper;
import app.widget.TouchDispatcher;
import app.widget.UiUtils;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;
import br.com.telbetix.leitor_manga.filesystem.FileProvider2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * Shared callback for several screens; the selector picks which target and behaviour apply.
 */
public final class DispatchListener implements LauncherWrapper.ResultCallback, z5.d, Preference.OnPreferenceClickListener,
	TouchDispatcher.DragCallback, SwipeRefreshLayout.OnRefreshListener, BaseDialogFragment.DismissCallback {
    /**
     * Chooses which branch each callback runs. Each branch casts x to the type it expects, so a
     * selector paired with the wrong target throws ClassCastException only when that callback
     * fires.
     */
    public final int selector;
    public final Object x;

    public DispatchListener(Object x, int selector) {
        this.x = x;
        this.selector = selector;
    }

    @Override
    public void onDismissed() {
        // Only selectors 5, 7, 8 and 10 are named here; every other value, including 0, treats x
        // as a LibraryFragment2.
        switch (selector) {
            case 5:
                ((ViewerActivity) x).finish();
                break;
            case 7:
                ((SmbFileSystem) x).providerInfo.refresh((FileProvider2) x);
                break;
            case 8:
                LibraryFragment f = (LibraryFragment) x;
                // runOnUiThread keeps the fragment work on the main thread, whichever thread
                // reports the dismissal.
                f.activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(f, 10));
                break;
            case 10:
                ((androidx.fragment.app.y_2) x).W();
                break;
            default:
                LibraryFragment2 f2 = (LibraryFragment2) x;
                f2.activity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(f2, 15));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Selector 6 refreshes the file picker; every other value assumes x is a
        // FileManagerFragment.
        switch (selector) {
            case 6:
                AdvancedFilePickerBrowser browser = (AdvancedFilePickerBrowser) x;
                browser.onRefresh();
                break;
            default:
                ((FileManagerFragment) x).refresh();
                break;
        }
    }

    @Override
    public void onResult(Object resultObject){
        switch(selector){
            case 0: // BackupRestoreActivity
                BackupRestoreActivity act = (BackupRestoreActivity) x;
                ActivityResult result = (ActivityResult) resultObject;
                // -1 is Activity.RESULT_OK. A cancelled pick, missing data or a null Uri returns
                // silently and leaves the preview unchanged.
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
                // The result object is not read, so the button is refreshed whatever the result
                // code is.
                PermissionManagerActivity a = (PermissionManagerActivity) x;
                a.refreshAllFilesButton();
                break;
            // Reached by selector 1 and by any other unnamed value.
            default: // ImageSaveResultCallback
                ImageSaveResultCallback callback = (ImageSaveResultCallback) x;
                ActivityResult r = (ActivityResult) resultObject;
                // On OK the save mode is resolved again and applied. Otherwise the saving flag is
                // cleared and the mkdir error is shown inside dialog_content.
                if (r.getResultCode() == -1) {
                    int mode = ImageSaveHelper.SaveDialog.resolveSaveMode(callback.dialog.fragment.activity);
                    callback.dialog.fragment.activity.applySaveMode(mode, true);
                } else {
                    callback.dialog.fragment.activity.setSaving(false, false);
                    UiUtils.make(
                            (ViewGroup) callback.dialog.fragment.activity.contentView.findViewById(R.id.dialog_content),
                            R.string.plugin_save_image_error,
                            R.string.plugin_save_image_error_mkdir,
                            0, null).show();
                }
                break;
        }
    }

    // Google sign-in succeeded: show the account and build the Drive client
    @Override
    public void l(Object o) {
        DriveAccountFragment fragment = (DriveAccountFragment) x;
        GoogleSignInAccount account = (GoogleSignInAccount) o;
        // Swaps the login page for the account page before filling in the account details.
        fragment.loginPage.setVisibility(View.GONE);
        fragment.infoPage.setVisibility(View.VISIBLE);
        fragment.loginButton.setEnabled(true);
        fragment.loginButton.setVisibility(View.GONE);
        fragment.setLoggedIn(true);
        fragment.userName.setVisibility(View.VISIBLE);
        fragment.userEmail.setVisibility(View.VISIBLE);
        fragment.logoutButton.setVisibility(View.VISIBLE);
        u3.g_2.j(fragment.o()).d(account.B1).e(fragment.userImage);
        fragment.userName.setText(account.A1);
        fragment.userEmail.setText(account.z1);
        fragment.loginButton.setText(R.string.menu_gd_login);

        // The result callback is optional and is skipped when null.
        if (fragment.resultCallback != null)
            fragment.resultCallback.onAction();

        // The credential asks only for the Drive app-data scope, so it can reach the app's own
        // hidden folder and nothing else in the user's Drive.
        l7.a_2 credential = l7.a_2.d(fragment.o(),
                Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        credential.c(account.a());

        x7.a_2.b_2 builder = new x7.a_2.b_2(new r7.f_2(), new u7.a_2(), credential);
        builder.f = fragment.B(R.string.app_name);
        new x7.a_2(builder);

        Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch(selector){
            case 3:
                SettingsActivity.InterfaceSettingsFragment f = (SettingsActivity.InterfaceSettingsFragment) x;
                f.startActivity(new Intent(f.k(), BackupRestoreActivity.class), null);
                return false;
            case 4: // LibrarySettingsFragment
                SettingsActivity.LibrarySettingsFragment f1 = (SettingsActivity.LibrarySettingsFragment) x;
                SyncSetupDialog.newInstance(2).
                        show(f1.f0().getSupportFragmentManager(), "lib_update_dialog");
                return true;
            default:
                Context context = (Context) x;
                BlacklistFragment blacklistFragment = new BlacklistFragment();
                blacklistFragment.setStyle(2, R.style.CurrentTheme_DesignDialog);
                blacklistFragment.show(((SettingsActivity) context).getSupportFragmentManager(), null);
                return true;
        }
    }

    // Fast-scroll touch handling; returns whether a drag is in progress
    @Override
    public boolean onDragTouch(Object o) {
        // This local shadows the field of the same name, so every x below is the DragHelper.
        DragHelper x = (DragHelper) this.x;
        MotionEvent dragEvent = (MotionEvent) o;
        // While disabled the event is not consumed, so it reaches the views underneath.
        if(!x.enabled) {return false;}
        float curX = dragEvent.getX();
        float curY = dragEvent.getY();
        Rect bounds = x.bounds();
        switch(dragEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The down point is always recorded, because a later MOVE uses it for the slop
                // check.
                x.downX = curX;
                x.downY = curY;
                // A drag starts at once only when the view is visible (alpha above 0) and the
                // touch lands on it.
                if(x.view.getAlpha() > 0 && x.hitTest(x.view, curX, curY)){
                    x.startY = curY;
                    x.startOffset = x.initialOffset;
                    x.setDragging(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Otherwise a drag starts only if the down point was on the handle and vertical
                // travel passes touchSlop, so small jitters do not grab the scrollbar.
                if(!x.dragging &&
                        x.hitTest(x.handle, x.downX, x.downY) &&
                        Math.abs(curY - x.downY) > x.touchSlop){
                    // A touch on the view continues from the previous event's position. A touch
                    // elsewhere centres the handle under the finger: curY 500, top 100 and
                    // handleHeight 40 give an offset of 380.
                    if(x.hitTest(x.view, x.downX, x.downY)){
                        x.startY = x.lastY;
                        x.startOffset = x.initialOffset;
                    } else{
                        x.startY = curY;
                        x.startOffset = (int) (curY - bounds.top - x.handleHeight / 2f);
                        x.moveTo(x.startOffset);
                    }
                    x.setDragging(true);
                }
                // The new offset is the starting offset plus vertical travel since startY.
                if(x.dragging) {x.moveTo(x.startOffset + (int) (curY - x.startY));}
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                x.setDragging(false);
                break;
        }
        // lastY is stored after every event so the MOVE branch can start a drag from the previous
        // position.
        x.lastY = curY;
        return x.dragging;
    }
}
