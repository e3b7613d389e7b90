/*
 * Shows a screen that asks the user to grant access to a folder, with the folder path rewritten
 * under its storage volume's description. The fields folder, needsWrite and fromLibrary are filled
 * in onCreate, from saved state when present and otherwise from the arguments that newInstance
 * sets. onSaveInstanceState writes them back under the same keys. onViewCreated depends on
 * onCreate having set folder, because findStorageRoot reads it. The close and request buttons pass
 * this fragment to the listener classes with action codes 8 and 11.
 */
package saf;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ActionClickListener;
import app.util.StoragePaths;
import app.util.StoragePaths.StorageVolumeInfo;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.button.MaterialButton;

public class PermissionRequestFragment extends Fragment {

    private static final String BUNDLE_FOLDER_ID = "folder";
    private static final String BUNDLE_NEED_WRITE = "needsWrite";
    private static final String BUNDLE_FROM_LIBRARY = "fromLibrary";
    public static final int DEFAULT_FLAG = 0;
    public Context context;
    public String folder;
    public boolean needsWrite = false;
    public boolean fromLibrary = true;
    public ViewGroup rootView;
    public TextView folderTextView;
    public CircleButton closeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments;
        // Saved state wins over the original arguments, so a recreated fragment keeps the values
        // it saved rather than those it was created with.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getArguments();
            // With neither bundle, the fields keep their declared defaults: folder null,
            // needsWrite false, fromLibrary true.
            if (arguments == null) return;
        }
        folder = arguments.getString(BUNDLE_FOLDER_ID);
        needsWrite = arguments.getBoolean(BUNDLE_NEED_WRITE);
        // getBoolean returns false for a missing key, so a bundle without this key gives false,
        // not the field's default of true.
        fromLibrary = arguments.getBoolean(BUNDLE_FROM_LIBRARY);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_request_saf, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = (ViewGroup) view;
        context = view.getContext();

        LinearLayout folderTextLayout = view.findViewById(R.id.folder_path);

        folderTextView = view.findViewById(R.id.folder_textview);

        closeButton = view.findViewById(R.id.close_button);

        closeButton.setOnClickListener(new ActionClickListener(this, 8));

        // Shows the root of the matching FolderManager entry rather than the full folder path.
        String folderPathText = findStorageRoot();
        if (folderPathText != null) {
            for (StorageVolumeInfo vol : StoragePaths.getStorageVolumes(context)) {
                // The first volume whose path prefixes the text wins. With volume
                // "/storage/emulated/0", description "Internal" and root
                // "/storage/emulated/0/Manga", the text becomes "<b>Internal</b>: /Manga".
                if (folderPathText.startsWith(vol.path)) {
                    folderPathText = String.format("<b>%s</b>: %s", vol.description, folderPathText.replace(vol.path, ""));
                    break;
                }
            }
        }
        // When no volume matched, the plain path is shown without the bold label.
        folderTextView.setText(Html.fromHtml(folderPathText));

        // Outside the library the close button, title and general description are hidden, and the
        // library description is replaced by the per-file text.
        if (!fromLibrary) {
            closeButton.setVisibility(View.GONE);

            view.findViewById(R.id.title_tv).setVisibility(View.GONE);
            view.findViewById(R.id.storage_permission_description).setVisibility(View.GONE);

            TextView storage_permission_description_library_tv = view.findViewById(R.id.storage_permission_description_library);
            storage_permission_description_library_tv.setText(R.string.permission_saf_folder_grant_access_file);
        }

        MaterialButton bt = view.findViewById(R.id.request_permission);
        bt.setOnClickListener(new ActionClickListener2(this, 11));
    }

    /**
     * Returns the path of the last FolderManager entry that is a plain string prefix of folder, or
     * folder itself if none is. With entries "/a" and "/a/b" and folder "/a/b/c" it returns
     * "/a/b". The test is not segment-aware, so "/a/b" also matches "/a/bc".
     */
    public final String findStorageRoot() {
        String root = folder;
        for (FolderEntry root_opts : FolderManager.getEntries()) {
            if (folder.startsWith(root_opts.path)) {
                root = root_opts.path;
            }
        }
        return root;
    }


    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // When folder is null nothing is saved, and onCreate then reads getArguments again on
        // recreation.
        if (folder == null) return;
        outState.putString(BUNDLE_FOLDER_ID, folder);
        outState.putBoolean(BUNDLE_NEED_WRITE, needsWrite);
        outState.putBoolean(BUNDLE_FROM_LIBRARY, fromLibrary);
    }

    public static PermissionRequestFragment newInstance(String folder, boolean fromLibrary) {

        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_FOLDER_ID, folder);
        // needsWrite is always false for fragments built here.
        args.putBoolean(BUNDLE_NEED_WRITE, false);
        args.putBoolean(BUNDLE_FROM_LIBRARY, fromLibrary);
        fragment.setArguments(args);
        return fragment;
    }
}
