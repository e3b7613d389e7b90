/*
 * One class serves several callback interfaces, and each method casts target to the type its
 * caller expects. Only onDismissed reads kind; the other three assume it from the interface the
 * instance was registered for. A wrong target type therefore fails with ClassCastException at the
 * first cast.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.tasks.OnFailureListener;

import app.base.BaseDialogFragment;
import app.dialogs.FolderManagerDialog;
import app.library.ui.LibraryFragment2;
import app.toolbar.ActionItem;
import app.ui.AlertToast;
import app.ui.listeners.MetadataEditActivity;
import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import reader.ReaderFragment;

/**
 * Shared callback object; kind selects the target and the action (one of the project's hubs,
 * like app.ui.listeners.MultiCallbackDispatcher). The target must have the type its kind casts to.
 */
public final class SelectionChangeListener implements CheckableViewGroup.OnSelectionChangeListener,
        OnFailureListener, BaseDialogFragment.DismissCallback, Preference.OnPreferenceClickListener {

    public final Object target;
    public final int kind;

    public SelectionChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * kind 2: the save mode of the metadata editor. Index 0 writes a new file under the typed name,
     * 1 asks for a document, and 2 replaces the file, which is where the backup and re-sync
     * options apply.
     */
    @Override
    public final void onSelectionChanged(int position) {
        MetadataEditActivity activity = (MetadataEditActivity) target;
        // The name field is usable only for index 0, so switching to another mode disables it
        // without clearing what was typed.
        activity.findViewById(R.id.edit_comic_save_name).setEnabled(position == 0);
        // Both checkboxes are shown only for index 2 and are GONE otherwise, so they take no
        // layout space in the other modes.
        activity.backupCheckBox.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        activity.resyncCheckBox.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * kind 3: the Google sign-in of DriveAccountFragment failed. The login controls work again.
     */
    @Override
    public final void onFailure(@NonNull Exception e) {
        DriveAccountFragment fragment = (DriveAccountFragment) target;
        // The button and controls are restored before the context check, so they recover even if
        // the fragment is no longer attached.
        fragment.loginButton.setEnabled(true);
        fragment.loginButton.setText(R.string.menu_gd_login);
        fragment.setControlsEnabled(true);
        // getContext is null once the fragment is detached; the toast, and the getString call it
        // needs, are then skipped.
        if (fragment.getContext() != null) {
            AlertToast.showToastText(fragment.getContext(), R.drawable.ic_warning,
                    fragment.getString(R.string.menu_gd_login_cancelled), e.getMessage());
        }
    }

    @Override
    public final void onDismissed() {
        switch (kind) {
            case 5:
                // The batch collection dialog closed: multi-select ends.
                ((LibraryFragment2) target).setActionMode(false);
                return;
            // Every kind other than 5 takes this branch, so only kind 8 instances may reach it,
            // with a target that is an ActionItem whose fragment is a ReaderFragment.
            default: {
                // kind 8: the comic being read was removed, so the reader closes.
                ReaderFragment reader = (ReaderFragment) ((ActionItem) target).fragment;
                // A reader without an activity is left alone; otherwise finish is posted with
                // runOnUiThread so it runs on the main thread.
                if (reader.activity != null) {
                    reader.activity.runOnUiThread(reader.activity::finish);
                }
                return;
            }
        }
    }

    /**
     * kind 9: the library folders preference opens the folder manager.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // target must be a FragmentActivity, since the Context is cast to one to reach its support
        // fragment manager.
        Context context = (Context) target;
        FolderManagerDialog.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), null);
        return true;
    }
}
