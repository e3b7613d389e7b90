/*
 * Provides a folder picker dialog and a small header fragment. AdvancedFilePicker ties itself to a
 * LayoutFragment, whose view shows an icon, a title and a subtitle. FilePickerDialog lists the
 * subfolders of one directory in a single-choice list, with a breadcrumb trail and buttons for the
 * storage volumes. navigateTo rebuilds that list for a folder, and confirmSelection stores the
 * chosen path and closes the dialog once the path is writable, asking PermissionManagerActivity
 * for access otherwise. rootView, listView and adapter are shared between these steps and exist
 * only after onViewCreated.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.BaseDialogFragment;

import filepicker.FolderClickListener;
import filepicker.FolderLongClickListener;

import saf.SafUriUtils;

import sorting.FileNameComparator;

import app.filesystem.smb.LocalFileSystem;

import app.ui.listeners2.DispatchingClickListener;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.ButtonClickListener;
import app.ui.listeners.MultiClickListener;

import app.util.StoragePaths;

import app.ui.AlertToast;

import app.xml.EpubParser;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdvancedFilePicker {
    /**
     * The fragment this picker was built from; the fragment points back through its picker field.
     */
    public LayoutFragment fragment;
    public Context context;

    public static class LayoutFragment extends Fragment {
        public ImageView iconView;
        public TextView subtitleView;
        public TextView titleView;
        public AdvancedFilePicker picker;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_advanced_file_selector, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            view.getContext();
            iconView = view.findViewById(R.id.selector_icon);
            titleView = view.findViewById(R.id.selector_title);
            subtitleView = view.findViewById(R.id.selector_subtitle);
            view.findViewById(R.id.selector_subtitle);
            view.setOnClickListener(new ActionClickListener2(this, 7));
        }
    }

    public static class FilePickerDialog extends BaseDialogFragment {

        /**
         * Recreated on every navigateTo once the view exists; null before the first listing.
         */
        public FileListAdapter adapter;
        /**
         * The path chosen by confirmSelection. It is set before the writability check, so it holds
         * the path even while permission is still being requested.
         */
        public String selectedPath;
        public View contentView;
        /**
         * The folder being listed. navigateTo may set it before the view exists, and onViewCreated
         * then opens it.
         */
        public File currentFile;
        public Button addButton;
        public BreadcrumbLayoutView breadcrumbLayout;
        public View rootView;
        public ListView listView;

        public FolderSelectionListener selectionListener;

        public static final int REQUEST_INDEX = 0;

        /**
         * The result is the checked row's path, or the listed folder when no row is checked. A
         * writable path, or one inside a granted storage access tree, closes the dialog. Otherwise
         * PermissionManagerActivity is started with the path under request code 812, and
         * onActivityResult decides what follows.
         */
        public final void confirmSelection() {
            String string;

            // Single choice mode is set in onViewCreated, so at most one row is checked.
            if (listView.getCheckedItemCount() == 0) {
                string = currentFile.getAbsolutePath();
            } else {
                ListView list = listView;
                string = ((FileItem) list.getItemAtPosition(list.getCheckedItemPosition())).path;
            }

            if (string != null) {
                selectedPath = string;

                if (new File(string).canWrite() || SafUriUtils.isInPermittedTree(string)) {
                    dismiss();
                } else {
                    Intent intent = new Intent(getContext(), PermissionManagerActivity.class);
                    intent.putExtra("path", string);
                    startActivityForResult(intent, 812);
                }
            }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only request 812, the permission request from confirmSelection, is handled here. On
            // success the dialog closes and keeps selectedPath; any other result shows an error
            // toast and leaves the dialog open for another choice.
            if (requestCode == 812) {
                if (resultCode == Activity.RESULT_OK) {
                    AlertToast.showToastText(getContext(), R.drawable.ic_save_loading, getString(R.string.permission_write_granted), null);
                    dismiss();
                    return;
                }

                AlertToast.showToastText(getContext(), R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);
            }
        }


        /**
         * Checks are cleared before the adapter is replaced so no old position stays checked. The
         * list is built only after onViewCreated has set rootView.
         */
        public final void navigateTo(File path) {
            currentFile = path;
            FileListAdapter fileListAdapter = adapter;

            if (fileListAdapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    listView.setItemChecked(i, false);
                }
            }

            View view = rootView;

            if (view != null) {
                // The breadcrumb trail is rebuilt from the new path so that its items can lead
                // back up the tree.
                breadcrumbLayout.setData(new LocalFileSystem().getBreadcrumb(FileItem.fromPath(path.getAbsolutePath())));
                adapter = new FileListAdapter(requireContext());
                // A fresh adapter is set on each navigation, so rows from the previous folder
                // never mix with the new ones.
                listView.setAdapter(adapter);
                adapter.clear();
                List<FileItem> folders = new ArrayList<>();
                // listFiles returns null when the folder can't be read, which leaves the list
                // empty; plain files are dropped and only subdirectories become rows.
                File[] files = path.listFiles();

                if (files != null && files.length != 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            folders.add(EpubParser.createFileEntry(file));
                        }

                    }

                }

                // Folders are sorted by name before they reach the adapter.
                Collections.sort(folders, new FileNameComparator(1, false, true));
                adapter.addAll(folders);
                ((TextView) rootView.findViewById(R.id.file_path)).setText(path.getAbsolutePath());
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog window is a PickerDialog bound to this fragment and its theme.
            return new PickerDialog(this, requireContext(), getTheme());
        }

        @Override
        public final void onInflateContent(LayoutInflater inflater, ViewGroup container) {
            inflater.inflate(R.layout.fragment_file_picker, container, true);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Back presses and outside touches can't close the dialog; it closes through explicit
            // dismiss calls such as those in confirmSelection and onActivityResult.
            setCancelable(false);
            rootView = view;
            view.setClipToOutline(true);
            view.findViewById(R.id.dialog_content).setClipToOutline(true);
            rootView.findViewById(R.id.file_add_btn).setOnClickListener(new ButtonClickListener(this, 6));
            rootView.findViewById(R.id.file_finish_btn).setOnClickListener(new ButtonActionListener(this, 4));
            addButton = (Button) rootView.findViewById(R.id.file_add_btn);
            // This listener replaces the ButtonClickListener set on the same button above, so only
            // ActionClickListener with code 4 runs for it.
            addButton.setOnClickListener(new ActionClickListener(this, 4));
            contentView = rootView.findViewById(R.id.dialog_content);
            listView = (ListView) rootView.findViewById(R.id.folder_add_list);
            contentView.setClipToOutline(true);
            // Mode 1 is ListView.CHOICE_MODE_SINGLE, which lets confirmSelection read one checked
            // position.
            listView.setChoiceMode(1);
            breadcrumbLayout = (BreadcrumbLayoutView) rootView.findViewById(R.id.filePickerBreadcrumb);
            breadcrumbLayout.setListener(new BreadcrumbLayoutView.OnItemClickListener() {
                @Override
                public final void onItemClick(Breadcrumb.Item item) {
                    // Tapping a breadcrumb item lists that folder; an exception is printed rather
                    // than thrown out of the click.
                    try {
                        FilePickerDialog dialog = FilePickerDialog.this;
                        File file = new File(item.path);
                        int requestIndex = FilePickerDialog.REQUEST_INDEX;
                        dialog.navigateTo(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The first volume is the default starting folder, so the list must hold at least one
            // entry. A second volume enables the external button; otherwise that button is hidden.
            List<StoragePaths.StorageVolumeInfo> volumes = StoragePaths.getStorageVolumes(requireContext());
            rootView.findViewById(R.id.btn_internal).setOnClickListener(new MultiClickListener(this, volumes, 3));

            if (volumes.size() >= 2) {
                rootView.findViewById(R.id.btn_external).setOnClickListener(new DispatchingClickListener(this, volumes, 1));

            } else {
                rootView.findViewById(R.id.btn_external).setVisibility(View.GONE);
            }

            // A folder recorded through navigateTo before the view existed takes precedence over
            // the first volume.
            File file = currentFile;

            if (file == null) {
                file = new File(volumes.get(0).path);
            }

            navigateTo(file);
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
        }


        /**
         * Built with resource id 0 because getView inflates its own row layout.
         */
        public final class FileListAdapter extends ArrayAdapter<FileItem> {
            public FileListAdapter(Context context) {
                super(context, 0);
            }

            /** The dialog this adapter lists folders for. */
            public final FilePickerDialog owner() {
                return FilePickerDialog.this;
            }

            @Override
            @SuppressLint("DefaultLocale")
            public final View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a reused convertView keeps its inflated layout, and only its
                // icon, name and listeners are reset.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_file_picker_list_item, parent, false);
                }

                FileItem item = getItem(position);
                ((ImageView) convertView.findViewById(R.id.folder_icon)).setImageResource(item != null && item.isSelectable ? R.drawable.ic_folder_outline : R.drawable.ic_folder_lock_outline);
                ((TextView) convertView.findViewById(R.id.comic_name)).setText(item.name);

                // Listeners are cleared on rows that can't be selected, because a recycled view
                // may still carry those of a selectable row shown earlier; locked folders show the
                // lock icon and react to no taps.
                if (item.isSelectable) {
                    convertView.setOnClickListener(new FolderClickListener(this, item, position));
                    convertView.setOnLongClickListener(new FolderLongClickListener(this, position, item));
                } else {
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                }

                return convertView;
            }


        }

        public interface FolderSelectionListener {
        }
    }

    /**
     * The context is read from the fragment at construction, so it is null if the fragment is not
     * yet attached.
     */
    public AdvancedFilePicker(LayoutFragment fragment) {
        context = fragment.getContext();
        this.fragment = fragment;
        fragment.picker = this;
    }


}
