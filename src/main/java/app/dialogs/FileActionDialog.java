/*
 * Dialog that deletes or renames entries from the file list. onViewCreated shows the delete-files
 * texts for action 1, the delete-folder text for action 0 and the rename input for action 2, and
 * connects the accept button to a different listener in each case. startDeletion runs a worker
 * thread that walks files and deletes each entry, either through the FileListFragment's driver or
 * through the storage access framework. The worker posts progress and change notifications to the
 * UI thread and dismisses the dialog at the end. When a folder has no granted access,
 * findDocumentFile sets permissionPending and starts PermissionManagerActivity; the worker spins
 * until onActivityResult clears the flag.
 */
package app.dialogs;

import app.documentfile.DocumentFile;
import app.documentfile.TreeDocumentFile;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import app.base.BaseDialogFragment;
import app.library.ui.FileListFragment;
import app.ui.AlertToast;
import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.ButtonClickListener;
import app.util.ActivityTracker;

import java.util.ArrayList;

public class FileActionDialog extends BaseDialogFragment {
	
	/**
	 * Entries to act on, stored under the key "filepath". onCreate reloads them from saved state
	 * and then from arguments, so the arguments win.
	 */
	public ArrayList<FileItem> files = new ArrayList<>();
	
	/**
	 * Mode read in onViewCreated: 1 (the default) for deleting files, 0 for deleting a folder, 2
	 * for renaming. Any other value leaves the layout's defaults and attaches no accept listener.
	 */
	public int action = 1;
	
	public View rootView;
	
	/**
	 * Rename text field, shown only for action 2. RenameFilesThread reads its trimmed text as the
	 * new name.
	 */
	public TextInputLayout renameInput;
	
	/**
	 * The deletion_progress bar. startDeletion sets its maximum to the number of entries.
	 */
	public LinearProgressIndicator progressIndicator;
	
	/**
	 * Volatile flag shared between the main thread and worker threads. findDocumentFile sets it
	 * and a RESULT_OK result clears it. While it is true, the deletion and rename loops spin
	 * without advancing.
	 */
	public volatile boolean permissionPending = false;
	
	/**
	 * Read only by the deletion worker, inside its wait on permissionPending.
	 */
	private volatile boolean permissionDenied = false;
	
	public static final int DEFAULT_VALUE = 0;
	
	public static FileActionDialog newInstance(ArrayList<FileItem> files, int action) {
		final FileActionDialog frag = new FileActionDialog();
		frag.setStyle(FileActionDialog.DEFAULT_VALUE, R.style.CurrentTheme_DesignDialog);
		final Bundle arg = new Bundle();
		arg.putInt("action", action);
		arg.putParcelableArrayList("filepath", files);
		frag.setArguments(arg);
		return frag;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getParcelableArrayList("filepath") != null)
			files = savedInstanceState.getParcelableArrayList("filepath");
		if (getArguments() != null
				&& getArguments().getParcelableArrayList("filepath") != null)
			files = getArguments().getParcelableArrayList("filepath");
		// The action is read first from saved state and then from arguments, so the argument value
		// wins.
		if (savedInstanceState != null && savedInstanceState.getInt("action") != -1)
			action = savedInstanceState.getInt("action");
		if (getArguments() != null && getArguments().getInt("action") != -1)
			action = getArguments().getInt("action");
	}
	
	@Override
	public final boolean isFilePicker() {
		return false;
	}
	
	@Override
	public final void onInflateContent(LayoutInflater inflater, ViewGroup content) {
		inflater.inflate(R.layout.alert_dialog_file_action, content, true);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK clears permissionPending so the paused worker resumes. Any other result
		// shows a toast instead.
		if (requestCode == 1021)
			if (resultCode == Activity.RESULT_OK) {
				permissionPending = false;
			} else {
				// permissionPending stays true here, so the deletion worker's wait branch sees
				// permissionDenied and exits instead of trying the entry again.
				permissionDenied = true;
				AlertToast.showToastText(getContext(), R.drawable.ic_save_warning,
						getString(R.string.permission_write_error), null);
				
				dismiss();
			}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		if (files != null) {
			bundle.putParcelableArrayList("filepath", files);
		}
		
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public final void onViewCreated(View rootView2, Bundle savedInstanceState) {
		super.onViewCreated(rootView2, savedInstanceState);
		
		this.rootView = rootView2;
		
		renameInput = (TextInputLayout) rootView2.findViewById(R.id.file_rename_edit);
		
		rootView2.findViewById(R.id.btn_cancel_dialog)
				.setOnClickListener(new ActionClickListener2(this, 17));
		MaterialButton btn = (MaterialButton) rootView2.findViewById(R.id.btn_accept_dialog);
		
		progressIndicator = (LinearProgressIndicator) rootView.findViewById(R.id.deletion_progress);
		
		if (action == 1) {
			
			((TextView) rootView.findViewById(R.id.action_title)).setText(
					files.size() == 1
							? R.string.file_popup_delete_file
							: R.string.file_popup_delete_file_multiple);
			
			btn.setOnClickListener(new ButtonClickListener(this, 13));
			btn.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
			btn.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
			btn.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
			((TextView) rootView.findViewById(R.id.file_name))
					.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_file_outline, 0,
							0, 0);
			
			// When there is not exactly one entry, the text uses the file_count plural for the
			// entry count, so 3 entries give the plural form for 3. A single entry shows its own
			// name.
			if (files.size() != 1)
				((TextView) rootView.findViewById(R.id.file_name)).setText(getResources()
						.getQuantityString(R.plurals.file_count, files.size(), files.size()));
			else
				((TextView) rootView.findViewById(R.id.file_name))
						.setText(files.get(0).name);
			
		} else if (action == 0) {
			((TextView) rootView.findViewById(R.id.action_title)).setText(
					R.string.file_popup_delete_folder);
			
			btn.setOnClickListener(new ButtonActionListener(this, 12));
			btn.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
			btn.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
			btn.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
			
			if (files.size() != 1)
				((TextView) rootView
						.findViewById(R.id.file_name))
								.setText(getResources()
										.getQuantityString(R.plurals.file_count, files.size(),
												files.size()));
			else
				((TextView) rootView
						.findViewById(R.id.file_name))
								.setText(files.get(0).name);
			
		} else if (action == 2) {
			((TextView) rootView.findViewById(R.id.action_title)).setText(R.string.file_popup_rename);
			
			btn.setOnClickListener(new ActionClickListener(this, 13));
			btn.setText(R.string.file_popup_rename);
			btn.setIconResource(R.drawable.ic_pencil_outline);
			
			((View) rootView.findViewById(R.id.deletion_alert)).setVisibility(View.GONE);
			renameInput.setVisibility(View.VISIBLE);
			renameInput.getEditText().setText(files.get(0).name);
			renameInput.getEditText().requestFocus();
			
			((TextView) rootView.findViewById(R.id.file_name)).setText(files.get(0).name);
			((TextView) rootView.findViewById(R.id.running_action_title)).setText(R.string.file_popup_renaming);
			
			// Directories keep the layout's own icon; files get the file outline icon.
			if (!files.get(0).isDirectory) {
				((TextView) rootView.findViewById(R.id.file_name))
						.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_file_outline, 0,
								0, 0);
			}
		}
		
	}
	
	/**
	 * Switches the dialog to its running state and starts the worker. setCancelable(false) stops
	 * the user from closing the dialog while the thread still touches its views and files.
	 */
	public final void startDeletion() {
		
		setCancelable(false);
		rootView.findViewById(R.id.running_action_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		
		((LinearProgressIndicator) rootView.findViewById(R.id.deletion_progress)).setMax(files.size());
		
		new Thread() {
			public void run() {
				int length = files.size();
				int errorCount = 0;
				
				// Looked up once. When it is null, the driver branch is skipped, and storage
				// access framework deletions are skipped too because they also require flf.
				FileListFragment flf = findFileListFragment();
				
				int i = 0;
				while (true) {
					
					// waits while a storage permission request is pending
					if (permissionPending) {
						// Only a refused request ends the thread here. Otherwise the loop keeps
						// polling until onActivityResult clears permissionPending.
						if (permissionDenied)
							return;
						continue;
					}
					
					// Once every entry is handled, a toast reports the number of failures, if any,
					// and then the dialog closes.
					if (i == length) {
						final Activity act = getActivity();
						if (errorCount != 0 && act != null) {
							// Copied into a final local so the Runnable can capture it, since
							// errorCount itself keeps changing.
							final int count = errorCount;
							act.runOnUiThread(new Runnable() {
								public void run() {
									AlertToast.showToastText(act, R.drawable.ic_save_warning,
											String.format(act.getString(R.string.file_popup_delete_error), count), null);
								}
							});
						}
						
						dismiss();
						return;
					}
					
					FileItem fe = files.get(i);
					
					// Entries the driver reports as protected are deleted through the driver. A
					// false result counts as one error; an exception is only printed.
					if (flf != null && flf.fileManager.driver.isProtected(fe)) {
						
						try {
							
							// On success the fragment is told on the UI thread, with a null
							// replacement and change kind 0 for a directory or 1 for a file.
							if (flf.fileManager.driver.delete(fe))
								getActivity().runOnUiThread(() -> flf.onFileChanged(fe, null,
										fe.isDirectory ? 0 : 1));
							else {
								++errorCount;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else
						
						if (fe.type == 0) {
						
						try {
							
							// When findDocumentFile starts a permission request, df is null and
							// this entry is tried again once the loop resumes from permissionPending.
							if (!permissionPending) {
								
								DocumentFile df = FileActionDialog.findDocumentFile(FileActionDialog.this,
										fe.getFile().getAbsolutePath(),
										getContext());
								
								// Deletion needs a writable document and a FileListFragment to
								// notify. When either is missing, or deleteDocument returns false
								// or throws, the entry is passed over without adding to
								// errorCount.
								if (df != null && df.canWrite() && flf != null) {
									TreeDocumentFile tree = (TreeDocumentFile) df;
									boolean deleted = false;
									try {
										deleted = DocumentsContract.deleteDocument(tree.context.getContentResolver(), tree.uri);
									} catch (Exception ignored) {
										// a failed delete counts as not deleted
									}
									if (deleted)
										getActivity().runOnUiThread(() -> flf.onFileChanged(fe, null,
												fe.isDirectory ? 0 : 1));
								}
							}
							
						} catch (Exception e) {
							// Failures are printed and broadcast through the app log, and the loop
							// moves on to the next entry.
							e.printStackTrace();
							KuroReaderApp.getInstance()
									.broadcastLog(
											"FileActionsFragmentDialog -> delete() : " + e.getMessage()
											);
						}
						
					} else
					
					{
						++errorCount;
					}
					
					// an entry that started a permission request is tried again after it
					if (permissionPending)
						continue;
					
					// 1-based count of finished entries, handed to ProgressUpdate on the UI
					// thread.
					int progress = i + 1;
					FileActionDialog owner = FileActionDialog.this;
					
					try {
						// If getActivity() returns null, the call throws and the exception is
						// caught, so the loop still advances.
						getActivity().runOnUiThread(new ProgressUpdate(owner, progress));
					} catch (Exception e) {
						e.printStackTrace();
					}

					++i;
				}
			}
			
		}.start();
		
	}
	
	/**
	 * Uses getActivity(), or the tracked current activity when getActivity() is null. Returns null unless that
	 * activity is a FlexMainActivity hosting a FileListFragment.
	 */
	public final FileListFragment findFileListFragment() {
		AppCompatActivity vi = (AppCompatActivity) (getActivity() != null ? getActivity()
				: ActivityTracker.getInstance().getCurrentActivity());
		
		if (!(vi instanceof FlexMainActivity))
			return null;
		
		// Returns the first FileListFragment found in the support fragment manager's list.
		for (Fragment frag : vi.getSupportFragmentManager().getFragments())
			if (frag instanceof FileListFragment)
				return (FileListFragment) frag;
			
		return null;
	}
	
	/**
	 * Same lookup as in DeleteComicsDialog, but a missing URI sets permissionPending, which pauses
	 * the worker loops.
	 */
	public static DocumentFile findDocumentFile(FileActionDialog owner, final String filePath, Context context) {
		// The granted URI is resolved with owner.getContext(), while the context argument is used
		// to build the DocumentFile.
		Uri pathUri = KuroReaderApp.getInstance().prefs.resolveGrantedUri(owner.getContext(), filePath);
		DocumentFile df;
		if (pathUri == null) {
			owner.permissionPending = true;
			Intent i2 = new Intent(owner.getContext(), PermissionManagerActivity.class);
			i2.putExtra("path", filePath);
			// 1021 is the request code that onActivityResult checks.
			owner.startActivityForResult(i2, 1021);

			df = null;
		} else {
			df = DocumentFile.fromTreeUri(context,
					pathUri);

			// With prefix "/storage/emulated/0", the path "/storage/emulated/0/Comics/a.cbz"
			// becomes "Comics/a.cbz" once the leading slash is removed.
			String tPath = filePath.replace(KuroReaderApp.getInstance().prefs
					.findGrantedPrefix(filePath), "");
			if (tPath.startsWith("/"))
				tPath = tPath.substring(1);

			if (tPath.contains("/")) {
				String[] split = tPath.split("/");

				for (int j = 0; j < split.length; ++j) {

					DocumentFile aux = df.findFile(split[j]);

					if (aux == null) {
						if (j == split.length - 1)
							aux = df.createFile("*/*", split[j]);
						else
							aux = df.createDirectory(split[j]);

					}

					df = aux;
				}
			} else {
				DocumentFile existing = df.findFile(tPath);
				df = existing != null ? existing : df.createFile("*/*", tPath);
			}
		}
		return df;
	}
	
}
