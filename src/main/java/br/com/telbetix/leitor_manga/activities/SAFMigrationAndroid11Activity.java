/*
 * Lists the saved library folders and helps re-grant storage access through the Storage Access
 * Framework. onCreate binds the folder manager's entries to a RecyclerView, and each row is
 * colored and made clickable when its path lies outside a permitted tree. requestFolderAccess
 * either shows an indefinite snackbar explaining the folder limits when the old folder is a
 * storage root, or launches the system folder picker through the current activity's result
 * launcher. Pressing back reopens the main activity and finishes this one.
 */
package br.com.telbetix.leitor_manga.activities;

import app.util.StringUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityTracker;
import app.base.BaseActivity;

import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.adapter.FolderViewHolder;

import app.ui.listeners.ButtonClickListener;
import app.ui.listeners.MultiActionListener;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.SwitchClickListener;
import app.ui.listeners2.DispatchingClickListener;

import saf.SafUriUtils;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;

public class SAFMigrationAndroid11Activity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saf_migration);

        findViewById(R.id.close_button).setOnClickListener(new ButtonClickListener(this, 3));

        folderList = findViewById(R.id.saved_folder_list);

        folderList.setLayoutManager(new LinearLayoutManager(this));

        FolderManager folderManager = new FolderManager();
        folderAdapter = new FolderAdapter();
        // The adapter holds the same list object as the manager; it must be set before the adapter
        // is attached, because getItemCount reads it.
        folderAdapter.folders = folderManager.entries;

        folderList.setAdapter(folderAdapter);
    }

    public RecyclerView folderList;

    public FolderAdapter folderAdapter;

    /**
     * When isInitialization is false and the old path is a storage root, only the explanatory
     * snackbar is shown and the method returns, with its action listener given the same path.
     * Otherwise the document-tree picker is launched.
     */
    public final void requestFolderAccess(String oldMainFolderPath, boolean isInitialization) {
        if (!isInitialization && SafUriUtils.isStorageRoot(oldMainFolderPath)) {
            View view = findViewById(R.id.snackbar_wrapper);

            String message = String.format("%s\n%s\n%s\n\n%s",
                    getString(R.string.permission_saf_folder_limitation),
                    getString(R.string.permission_saf_folder_limitation_folders_folders),
                    getString(R.string.permission_saf_folder_limitation_folders_root),
                    getString(R.string.permission_saf_folder_limitation_remove));

            // Walks up to a CoordinatorLayout, or else to the outermost FrameLayout up to the content frame
            ViewGroup parentGroup = null;
            // Example: with a wrapper FrameLayout inside a LinearLayout inside the content
            // FrameLayout, the wrapper is remembered, the LinearLayout is passed over, and the
            // loop stops at the content frame. If no snackbar_wrapper view exists, view starts
            // null, the loop exits at once and the exception below is thrown.
            while (true) {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        parentGroup = (ViewGroup) view;
                        break;
                    }
                    parentGroup = (ViewGroup) view;
                }
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        view = (View) parent;
                    } else {
                        view = null;
                    }
                }
                if (view == null) {
                    break;
                }
            }

            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }

            Context context = parentGroup.getContext();
            // Indefinite: the snackbar stays until its action runs or it is swiped away.
            final Snackbar mainSnackbar = Snackbar.make(parentGroup, message, Snackbar.LENGTH_INDEFINITE);
            ((SnackbarContentLayout) ((ViewGroup) mainSnackbar.getView()).getChildAt(0)).setMaxInlineActionWidth(50);

            SwitchClickListener requestAction = new SwitchClickListener(this, oldMainFolderPath, 2);

            CharSequence actionText = context.getText(R.string.permission_request);

            mainSnackbar.setAction(actionText, requestAction);

            mainSnackbar.show();

            return;
        }

        // These flags ask for read and write grants on the chosen tree.
        final int FLAG_PERMISSIONS = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(FLAG_PERMISSIONS);

        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        // EXTRA_INITIAL_URI exists from API 26, so older systems open the picker at its default
        // location; a null document string also leaves the start location unset.
        if (Build.VERSION.SDK_INT >= 26) {
            String documentString = SafUriUtils.toDocumentString(oldMainFolderPath);

            if (documentString != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                        Uri.parse(documentString));
            }
        }

        ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).resultLauncher.launch(intent, new MultiActionListener(this, oldMainFolderPath, 2));
    }

    /**
     * Returns to the main activity instead of the previous back-stack entry, then finishes so this
     * screen does not stay underneath.
     */
    @Override
    public final void onBackPressed() {
        startActivity(new Intent(this, FlexMainActivity.class));

        finish();
    }

    public final class FolderAdapter extends RecyclerView.Adapter {
        public final SAFMigrationAndroid11Activity activity = SAFMigrationAndroid11Activity.this;
        public ArrayList<FolderEntry> folders;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(StringUtils.inflate(parent, R.layout.library_folder_preference_item, parent, false));
        }

        @Override
        public final int getItemCount() {
            // Throws NullPointerException if folders was never assigned; onCreate sets it before
            // attaching the adapter.
            return folders.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            FolderViewHolder h = (FolderViewHolder) holder;

            int position = i;

            FolderEntry item = folders.get(position);

            if (item != null) {
                // Decides the row styling below: only paths outside a permitted tree get the
                // warning color and a click handler.
                boolean isInTree = SafUriUtils.isInPermittedTree(item.path);

                // The show/hide control goes with its word under it (the box that holds both).
                ((View) h.visibilityIcon.getParent()).setVisibility(View.GONE);
                h.removeButton.setOnClickListener(new MultiClickListener(this, item, 2));

                h.nameText.setText(Utils.getLastPathSegment(item.path));
                h.pathText.setText(Utils.getParentPath(item.path));

                // Both branches set the background and the click listener, because recycled
                // holders keep the values of the row they last showed; without the else branch a
                // permitted row could stay colored and clickable.
                if (!isInTree) {
                    h.root.setBackgroundColor(0xFFFF4444);

                    h.root.setOnClickListener(new DispatchingClickListener(this, item, 0));
                } else {
                    h.root.setBackgroundColor(Color.TRANSPARENT);

                    h.root.setOnClickListener(null);
                }
            }
        }
    }
}
